/*
 * Holder that bundles seven values, among them a RegionListUpdater, an ActionWrapper and a
 * BottomSheetDialog, so they travel as one object; it has final fields and no behaviour.
 */
package app.ui.handlers;

import app.bridge.ActionWrapper;


import java.util.ArrayList;
import java.util.List;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ScanData {
    public final int[] ids;
    public final int[] counts;
    public final ArrayList items;
    public final List entries;
    public final RegionListUpdater fileInfo;
    public final ActionWrapper callback;
    public final BottomSheetDialog settings;

    /**
     * Arrays and lists are stored as passed, not copied, so changes made through the caller's
     * references show through these fields.
     */
    public ScanData(int[] ids, int[] counts, ArrayList items, List entries, RegionListUpdater fileInfo, ActionWrapper callback, BottomSheetDialog settings) {
        this.ids = ids;
        this.counts = counts;
        this.items = items;
        this.entries = entries;
        this.fileInfo = fileInfo;
        this.callback = callback;
        this.settings = settings;
    }
}
