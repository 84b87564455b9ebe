package app.ui.handlers;

import android.net.Uri;
import android.os.Handler;

import app.runner.ActivityCallback;
import app.util.ToastHelper;
import com.raldevan.app.ui.EnterpriseApplyActivity;

/**
 * Handles EnterpriseApplyActivity reloads in f and picked URIs in b.
 */
public final class EnterpriseApplyUriCallback implements c.b_2, Y1.j_2 {
   public final EnterpriseApplyActivity activity;

   @Override
   public final void f() {
      String[] types = EnterpriseApplyActivity.enterpriseTypes;
      this.activity.loadData(true, true);
   }

   @Override
   public final void b(Object result) {
      Uri uri = (Uri)result;
      EnterpriseApplyActivity activity = this.activity;
      // A null URI leaves the activity untouched.
      if (uri == null) {
         String[] types = EnterpriseApplyActivity.enterpriseTypes;
      } else {
         // Ignore the pick while a previous one is still being processed.
         if (!activity.saving.compareAndSet(false, true)) {
            return;
         }

         Handler handler = ToastHelper.mainHandler;
         ToastHelper.showToast(activity, activity.getString(2131886832), 0);
         // saving stays true after this returns. This class never clears it, so later picks are
         // dropped until something else resets it.
         ActivityCallback task = new ActivityCallback(activity, 18, uri);
         activity.executor.execute(task);
      }
   }

   public EnterpriseApplyUriCallback(EnterpriseApplyActivity activity) {
      this.activity = activity;
   }
}
