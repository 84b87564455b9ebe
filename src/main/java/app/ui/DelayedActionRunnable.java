/*
 * Runnable that sends a ProgrammingButton's text command only while the button is still executing.
 * Action 0 sends once; any other action also posts Action(13, owner) on the owner's handler 500 ms
 * later.
 */
package app.ui;

import app.bridge.Action;

public final class DelayedActionRunnable implements Runnable {
    public final int action;
    public final ProgrammingButton owner;
    public final String text;

    public DelayedActionRunnable(ProgrammingButton owner, String str, int i) {
        this.action = i;
        this.owner = owner;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                ProgrammingButton owner = this.owner;
                // Checked when the runnable runs, so nothing is sent once execution has stopped.
                if (owner.executing)
                    owner.sendCommand(this.text);
            }
            default -> {
                ProgrammingButton owner = this.owner;
                if (owner.executing) {
                    owner.sendCommand(this.text);
                    owner.handler.postDelayed(new Action(13, owner), 500L);
                }
            }
        }
    }
}
