package app.ui;

import android.app.Dialog;
import android.view.WindowManager;

/**
 * Shows the dialog only if it is not already showing and the owner allows it. The mode label is
 * accepted but not stored.
 */
public final class DialogShowTask implements Runnable {
    public final int mode;
    public final GyroControlView owner;
    public final Dialog dialog;

    public DialogShowTask(GyroControlView owner, Dialog dialog, String modeLabel, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Every mode value takes the same show path.
        if (mode != 0) {
            if (!dialog.isShowing() && owner.isActivityAlive()) {
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException | IllegalStateException ignored) {
                    // The host activity may already be going away; showing is best-effort.
                }
            }
        } else {
            if (!dialog.isShowing() && owner.isActivityAlive()) {
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException | IllegalStateException ignored) {
                    // The host activity may already be going away; showing is best-effort.
                }
            }
        }
    }
}
