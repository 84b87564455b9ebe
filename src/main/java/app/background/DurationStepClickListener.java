/*
 * Click handler for a row's step buttons: mode 0 lowers the duration by one 0.1 s step, and any
 * other mode raises it.
 */
package app.background;

import android.view.View;

public final class DurationStepClickListener implements View.OnClickListener {
    public final int mode;
    public final ActionViewHolder holder;

    public DurationStepClickListener(ActionViewHolder actionViewHolder, int mode) {
        this.mode = mode;
        this.holder = actionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.holder.adjustDuration(-1);
                return;
            default:
                this.holder.adjustDuration(1);
                return;
        }
    }
}
