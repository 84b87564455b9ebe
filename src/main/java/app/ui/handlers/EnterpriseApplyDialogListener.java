/*
 * Handles a dialog button on the enterprise application screen, with the action code choosing the
 * response. The choices are: submit the application, close the activity, return to the detail
 * view, or, for any other code, open the wallet screen.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.WalletActivity;

public final class EnterpriseApplyDialogListener implements DialogInterface.OnClickListener {
   public final int action;
   public final EnterpriseApplyActivity activity;

    public EnterpriseApplyDialogListener(EnterpriseApplyActivity activity, int action) {
      this.action = action;
        this.activity = activity;
    }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      EnterpriseApplyActivity outer = activity;
      switch (action) {
         case 0:
            // compareAndSet lets only the first click through while submitting is false. Later
            // clicks do nothing while it stays true.
            if (outer.submitting.compareAndSet(false, true)) {
               outer.submitApply();
            }
            return;
         case 1:
            outer.finish();
            return;
         case 2:
            outer.resetToDetail();
            return;
         default:
            WalletActivity.launch(outer);
      }
   }
}
