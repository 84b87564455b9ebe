/*
 * Applies a StringResult to ChangePasswordActivity, doing nothing once the activity is finishing.
 * On success it shows a confirmation toast and swaps any existing countDownTimer for a new
 * ButtonCountdownTimer built with 3, then starts it; on failure it re-enables sendCodeButton and
 * toasts the result's message. Mode 0 and every other mode follow these same steps.
 */
package app.ui.handlers;

import android.os.CountDownTimer;

import app.mall.StringResult;
import app.ui.ButtonCountdownTimer;
import app.util.ToastHelper;

import com.raldevan.app.ui.ChangePasswordActivity;

public final class PasswordResultTask implements Runnable {
    public final ChangePasswordActivity activity;
    public final StringResult result;
    public final int mode;

    public PasswordResultTask(ChangePasswordActivity activity, StringResult result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        StringResult result = this.result;
        ChangePasswordActivity activity = this.activity;
        switch (this.mode) {
            default: {
                if (!activity.isFinishing()) {
                    if (result.success) {

                        ToastHelper.showToast(activity, activity.getString(2131886197), 0);

                        CountDownTimer countDownTimer2 = activity.countDownTimer;
                        // Cancelling first stops the old timer before its reference is overwritten
                        // and lost.
                        if (countDownTimer2 != null) countDownTimer2.cancel();
                        activity.countDownTimer = new ButtonCountdownTimer(activity, 3);
                        activity.countDownTimer.start();
                    } else {
                        activity.sendCodeButton.setEnabled(true);

                        String r = result.message;
                        // A null message selects the fallback string resource; any non-null
                        // message, even an empty one, is shown as it is.
                        int res = r == null ? 2131886326 : 0;

                        ToastHelper.showToast(activity, res != 0 ? activity.getString(2131886326) : result.message, 0);
                    }
                }
                break;
            }
            case 0: {
                if (!activity.isFinishing()) {
                    if (result.success)
                    {
                        ToastHelper.showToast(activity, activity.getString(2131886197), 0);

                        if (activity.countDownTimer != null) {
                            activity.countDownTimer.cancel();
                        }
                        activity.countDownTimer = new ButtonCountdownTimer(activity, 3);
                        activity.countDownTimer.start();
                    } else {
                        activity.sendCodeButton.setEnabled(true);

                        final String msg = result.message;

                        // A null message shows the fallback string resource, otherwise the message
                        // itself is toasted.
                        ToastHelper.showToast(activity, msg == null ? activity.getString(2131886326) : msg, 0);
                    }
                }
                break;
            }
        }
    }
}
