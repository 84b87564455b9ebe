/*
 * UI-thread callback that reports a draft action's ApiResult on ProfileVideoDraftsActivity. On
 * success it sets RESULT_OK and finishes the screen.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.mall.ApiResult;

import com.raldevan.app.ui.ProfileVideoDraftsActivity;

public final class DraftResultRunnable implements Runnable {
    public final int kind;
    public final ProfileVideoDraftsActivity activity;
    public final ApiResult result;

    /**
     * Creates the task that reports the outcome of a draft action.
     */
    public DraftResultRunnable(ProfileVideoDraftsActivity activity, ApiResult result, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
    }

    /**
     * Shows the outcome and closes the screen with RESULT_OK on success.
     */
    @Override
    public final void run() {
        ApiResult result = this.result;
        ProfileVideoDraftsActivity activity = this.activity;
        // Kind 0 shows a toast for both outcomes: a success string resource, or the result message
        // with a resource fallback. Any other kind shows a toast only on failure, using the raw
        // message, and finishes silently on success.
        switch (this.kind) {
        case 0:
        String msg2;
            boolean andThen = result.success;
            if (andThen) {
                msg2 = activity.getString(2131887715);
            } else {
                String msg = result.message;
                if (msg == null) msg = activity.getString(2131887701);
                msg2 = msg;
            }
            // The 0 length is Toast.LENGTH_SHORT.
            Toast.makeText(activity, msg2, 0).show();
            if (andThen) {
                // Setting the result before finish lets the calling screen receive RESULT_OK when
                // this one closes.
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
            }
            return;
        default:
            if (!result.success) {
                Toast.makeText(activity, result.message, 0).show();
            } else {
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
            }
            return;
        }
    }
}
