package app.task;

import ble.program.BleCountdownOverlay;

/** Kind 1: the record countdown's tick; it refreshes the banner while recording runs. */
public final class ModeTask implements Runnable {
    public final int kind;

    public ModeTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && BleCountdownOverlay.state == BleCountdownOverlay.STATE_RUNNING
                && BleCountdownOverlay.tickTask == this) {
            BleCountdownOverlay.updateCountdownText();
            BleCountdownOverlay.mainHandler.postDelayed(this, 250L);
        }
    }
}
