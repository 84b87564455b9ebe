/*
 * Click handler that stores a choice in a shared one-element array and then runs a task. Mode 0
 * writes 1 and any other mode writes 2. The slot is written before run() is called, so the task
 * can already read the new choice.
 */
package ble.program;

import android.view.View;

import app.mall.TaskRunner;

public final class ModeClickListener implements View.OnClickListener {
    public final TaskRunner action;
    public final int mode;
    public final int[] selectedMode;

    public ModeClickListener(int[] selectedMode, TaskRunner action, int mode) {
        this.mode = mode;
        this.selectedMode = selectedMode;
        this.action = action;
    }

    @Override
    // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.selectedMode[0] = 1;
                this.action.run();
                break;
            }
            default: {
                this.selectedMode[0] = 2;
                this.action.run();
                break;
            }
        }
    }
}
