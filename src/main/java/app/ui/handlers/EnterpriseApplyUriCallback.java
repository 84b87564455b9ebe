/*
 * One listener object serves both the pull-to-refresh gesture and the result of a content pick for
 * the same activity. The pick path uses the activity's atomic saving flag as a one-at-a-time gate
 * before handing work to its executor.
 */
package app.ui.handlers;

import android.net.Uri;
import android.os.Handler;

import app.runner.ActivityCallback;
import app.util.ToastHelper;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Handles EnterpriseApplyActivity reloads in onRefresh and picked URIs in onActivityResult.
 */
public final class EnterpriseApplyUriCallback implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {
   public final EnterpriseApplyActivity activity;

   @Override
   public final void onRefresh() {
      String[] types = EnterpriseApplyActivity.enterpriseTypes;
      this.activity.loadData(true, true);
   }

   @Override
   public final void onActivityResult(Object result) {
      Uri uri = (Uri)result;
      EnterpriseApplyActivity activity = this.activity;
      // A null URI means the pick was dismissed, and nothing further happens.
      if (uri == null) {
         String[] types = EnterpriseApplyActivity.enterpriseTypes;
      } else {
         // Ignore the pick while a previous one is still being processed.
         if (!activity.saving.compareAndSet(false, true)) {
            return;
         }

         // The toast is shown before the task is queued, so it appears even while the task is
         // still waiting on the executor.
         Handler handler = ToastHelper.mainHandler;
         ToastHelper.showToast(activity, activity.getString(2131886832), 0);
         // The task gets the integer 18 and the picked uri; the work on the file happens in that
         // task, not in this callback.
         ActivityCallback task = new ActivityCallback(activity, 18, uri);
         activity.executor.execute(task);
      }
   }

   public EnterpriseApplyUriCallback(EnterpriseApplyActivity activity) {
      this.activity = activity;
   }
}
