/*
 * Handles a dialog button on the enterprise application screen. Depending on the flag fixed at
 * construction, a click either closes the activity or returns it to its detail view through
 * resetToDetail. The dialog and the pressed button are ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.raldevan.app.ui.EnterpriseApplyActivity;

public final class EnterpriseApplyCloseListener implements DialogInterface.OnClickListener {
    public final EnterpriseApplyActivity activity;
    public final boolean finishOnClick;

    public EnterpriseApplyCloseListener(EnterpriseApplyActivity activity, boolean finishOnClick) {
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EnterpriseApplyActivity outer = activity;
        boolean doFinish = finishOnClick;
        if (doFinish) {
            outer.finish();
        } else {
            outer.resetToDetail();
        }
    }
}
