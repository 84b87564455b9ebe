/*
 * Runs one of several follow-up steps for the audio OTA screen, picked by the action code given at
 * construction, so one Runnable type can be posted for each step. Actions 0 and 1 both end a scan.
 * Action 2 hides the progress view and shows a string-resource toast. Any other code fetches OTA
 * info from the activity's params and posts the result back through the activity's main handler.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.View;

import com.raldevan.app.ui.AudioOtaActivity;

import app.account.ApiResult;
import app.account.DialogUtil;
import app.ble.OtaParams;
import app.runner.ActivityCallback;
import app.util.ToastHelper;

public final class AudioOtaTask implements Runnable {
   public final int action;
   public final AudioOtaActivity activity;

    public AudioOtaTask(AudioOtaActivity activity, int action) {
      this.action = action;
        this.activity = activity;
    }

   @Override
   public final void run() {
      AudioOtaActivity outer = activity;
      switch (action) {
         case 0:
            outer.onScanFinished();
            return;
         case 1:
            outer.onScanFinished();
            return;
         case 2:
            View progressContainer = outer.progressContainer;
            int gone = 8;
            progressContainer.setVisibility(gone);
            Context context = outer;
            int stringResId = 2131886269;
            String msg = context.getString(stringResId);
            ToastHelper.showToast(context, msg, 0);
            return;
         default:
            OtaParams params = outer.params;
            ApiResult result = DialogUtil.fetchOtaInfo(params.programId, params.deviceName, params.firmwareVersion, params.firmwareUrl);
            // Wrapping the result in an ActivityCallback with code 6 hands it to the activity on
            // the handler's thread instead of the thread that ran the fetch.
            outer.mainHandler.post(new ActivityCallback(outer, 6, result));
      }
   }
}
