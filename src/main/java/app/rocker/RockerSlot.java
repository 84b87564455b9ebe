/*
 * Immutable pairing of a frame layout with an index; each rocker view registers one with
 * PlayerState.
 */
package app.rocker;

import android.widget.FrameLayout;

public final class RockerSlot {

    public final FrameLayout layout;
    public final int index;

    public RockerSlot(FrameLayout frameLayout, int i) {
        this.index = i;
        this.layout = frameLayout;
    }
}
