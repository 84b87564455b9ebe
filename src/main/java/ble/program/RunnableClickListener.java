/*
 * Click listener that runs the given DismissRunnable on every click; the stored mode takes one
 * path whatever its value.
 */
package ble.program;

import app.ui.DismissRunnable;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int mode;
    public final DismissRunnable task;

    public RunnableClickListener(DismissRunnable task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
            default: {
                this.task.run();
                break;
            }
        }
    }
}
