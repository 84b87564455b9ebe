/*
 * Re-enables a view and then shows a message built from one string resource through
 * ShareDialogs.showMessage, anchored at anchor, with false as the flag argument.
 */
package app.mall;

import android.app.Activity;
import android.view.View;

public final class ButtonEnableTask implements Runnable {
    public final int action;
    public final View button;
    public final Activity activity;
    public final View anchor;

    /**
     * variant is stored as action and only selects a switch branch.
     */
    public ButtonEnableTask(View button, Activity activity, View anchor, int variant) {
        this.action = variant;
        this.button = button;
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        // Every action value, including ones outside 0 to 2, runs the same two steps, so variant
        // does not change the outcome.
        switch (this.action) {
            case 0:
                this.button.setEnabled(true);
                ShareDialogs.showMessage(this.activity, this.anchor, false, this.activity.getString(2131888099));
                break;
            case 1:
                this.button.setEnabled(true);
                ShareDialogs.showMessage(this.activity, this.anchor, false, this.activity.getString(2131888099));
                break;

            case 2:
                this.button.setEnabled(true);
                ShareDialogs.showMessage(this.activity, this.anchor, false, this.activity.getString(2131888099));
                break;

            default:
                this.button.setEnabled(true);
                ShareDialogs.showMessage(this.activity, this.anchor, false, this.activity.getString(2131888099));
                break;
        }
    }
}
