package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import app.device.DrawableIds;

/**
 * Dialog dismiss handler for MiniProgramHomeFragment: restores the "more"
 * button or clears the matching "dialog is open" flag when a dialog closes.
 */
public final class PanelDismissListener implements DialogInterface.OnDismissListener {
    public final MiniProgramHomeFragment fragment;
    public final int mode;

    public PanelDismissListener(MiniProgramHomeFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Mode 0 puts the add button back to its "more" icon and drops the closed dialog. Mode 1
        // and every other value only clear their flag.
        switch (mode) {
            case 0: {
                fragment.addButton.setVisibility(View.VISIBLE);
                fragment.addButton.setImageResource(DrawableIds.more);
                fragment.activeDialog = null;
                return;
            }
            case 1: {
                fragment.settingsDialogShown = false;
                return;
            }
            default: {
                fragment.active = false;
                return;
            }
        }
    }
}
