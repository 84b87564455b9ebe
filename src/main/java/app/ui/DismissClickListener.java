/*
 * Forwards each click on the view it is attached to into its DismissRunnable, whatever the stored
 * mode value is.
 */
package app.ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final DismissRunnable runnable;

    public DismissClickListener(DismissRunnable runnable, int mode) {
        this.mode = mode;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.runnable.run();
                return;
            default:
                this.runnable.run();
                return;
        }

    }
}
