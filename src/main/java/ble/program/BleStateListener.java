/*
 * Forwards every rocker state change to the countdown overlay, which ignores it unless a countdown
 * is running.
 */
package ble.program;

import ui.rockerbar.RockerBarModel;
import ui.rockerbar.RockerStateListener;

public final class BleStateListener implements RockerStateListener {
    @Override
    public final void onRockerStateChanged(int oldCode, RockerBarModel oldCore,
                                           RockerBarModel newCore) {
        BleCountdownOverlay.onActionChanged();
    }
}
