/*
 * Applies the result of an enterprise-application request to its screen, with the action code
 * naming which request finished. Code 0 is a submission, code 1 is a request answered by a button
 * countdown, and anything else is a cancellation. A branch that has a busy flag or button releases
 * it first, and each branch then returns early if the activity is finishing. On failure it shows
 * the server message or a fallback string. On success it shows a string and, except for code 1,
 * reloads data. It changes views, so it must run on the UI thread.
 */
package app.ui.handlers;

import android.os.CountDownTimer;

import app.mall.ApiResult;
import app.ui.ButtonCountdownTimer;
import app.util.ToastHelper;
import com.raldevan.app.ui.EnterpriseApplyActivity;

import org.json.JSONObject;

public final class EnterpriseApplyCallback implements Runnable {

    public final int action;
    public final EnterpriseApplyActivity activity;
    public final ApiResult result;

    public EnterpriseApplyCallback(EnterpriseApplyActivity activity, ApiResult result, int action) {
        this.action = action;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // The flag and button are reset before the finishing check, so they are released
                // even when the screen is closing.
                activity.submitting.set(false);
                activity.submitButton.setEnabled(true);
                if (activity.isFinishing()) return;
                if (!result.success) {
                    String m = result.message;
                    ToastHelper.showToast(activity, m != null ? m : activity.getString(2131886818), 0);
                    return;
                }
                activity.forceForm = false;
                JSONObject json = result.json;
                // Auto approval is accepted in three forms: autoApproved as 1, autoApproved as
                // true, or status 2. For example, {"status":2} counts, {"status":1} does not, and
                // a null json never does.
                boolean auto = json != null && (
                        json.optInt("autoApproved", 0) == 1
                                || json.optBoolean("autoApproved", false)
                                || json.optInt("status", 0) == 2);
                int okMsg = auto ? 2131886821 : 2131886820;
                ToastHelper.showToast(activity, activity.getString(okMsg), 0);
                activity.loadData(false, false);
                return;
            case 1:
                    if (activity.isFinishing()) return;
                    if (!result.success) {
                        // The next button is re-enabled and relabelled only on failure; on success
                        // it is not touched here.
                        if (activity.nextButton != null) {
                            activity.nextButton.setEnabled(true);
                            activity.nextButton.setText(2131886809);
                        }
                        String m_3 = result.message;
                        ToastHelper.showToast(activity, m_3 != null ? m_3 : activity.getString(2131886742), 0);
                        return;
                    }
                    ToastHelper.showToast(activity, activity.getString(2131886743), 0);
                    CountDownTimer t = activity.countDownTimer;
                    // Any running timer is cancelled before it is replaced, so two countdowns
                    // never tick at once.
                    if (t != null) t.cancel();
                    activity.countDownTimer = new ButtonCountdownTimer(activity, 4);
                    activity.countDownTimer.start();
                    return;
            default:
                    activity.loading.set(false);
                    activity.cancelButton.setEnabled(true);
                    if (activity.isFinishing()) return;
                    if (!result.success) {
                        String m_2 = result.message;
                        ToastHelper.showToast(activity, m_2 != null ? m_2 : activity.getString(2131886719), 0);
                        return;
                    }
                    activity.forceForm = false;
                    // forceForm and currentApply are cleared before loadData, so the reload runs
                    // with no current application held.
                    activity.currentApply = null;
                    ToastHelper.showToast(activity, activity.getString(2131886720), 0);
                    activity.loadData(false, false);
                    return;
        }
    }
}
