/*
 * Delivers a StringResult to the reset-password screen: kind 0 handles the answer to a send-code
 * request and any other kind handles the answer to the reset itself. Both report the outcome by
 * toast, using the server message or a fixed string resource when that message is null.
 */
package app.ui.handlers;

import android.os.CountDownTimer;
import android.os.Handler;

import app.mall.StringResult;
import app.ui.ButtonCountdownTimer;
import app.util.ToastHelper;

import com.raldevan.app.ui.ResetPasswordActivity;

import java.util.regex.Pattern;

public final class ResetPasswordRunnable implements Runnable {

    public final int kind;
    public final ResetPasswordActivity activity;
    public final StringResult result;

    public ResetPasswordRunnable(ResetPasswordActivity resetPasswordActivity, StringResult result, int kind) {
        this.kind = kind;
        this.activity = resetPasswordActivity;
        this.result = result;
    }

    @Override
    public final void run() {
        StringResult result = this.result;
        ResetPasswordActivity activity = this.activity;
        switch (kind) {
            case 0:
                Pattern pattern = ResetPasswordActivity.PASSWORD_PATTERN;
                // On success the send button is not re-enabled here, and a fresh countdown is
                // started instead.
                if (result.success) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131886197), 0);
                    CountDownTimer countDownTimer = activity.countDownTimer;
                    // Cancelling the previous timer first keeps two countdowns from driving the
                    // same button after repeated sends.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    ButtonCountdownTimer countdownTimer = new ButtonCountdownTimer(activity, 5);
                    activity.countDownTimer = countdownTimer;
                    countdownTimer.start();
                    return;
                }
                // Failure re-enables the button so the user can ask for a code again.
                activity.sendCodeButton.setEnabled(true);
                String sendMessage = result.message;
                if (sendMessage == null) {
                    sendMessage = activity.getString(2131886326);
                }
                ToastHelper.showToast(activity, sendMessage, 0);
                return;
            default:
                // Re-enabled before the success check so a failed reset can be retried; on success
                // the screen closes anyway.
                activity.resetButton.setEnabled(true);
                if (result.success) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131887866), 0);
                    activity.finish();
                    return;
                }
                String resetMessage = result.message;
                if (resetMessage == null) {
                    resetMessage = activity.getString(2131887861);
                }
                ToastHelper.showToast(activity, resetMessage, 0);
        }
    }
}
