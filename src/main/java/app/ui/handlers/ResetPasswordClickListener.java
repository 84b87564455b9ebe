/*
 * Handles the three buttons of the password reset screen: code 0 closes the screen, code 1 checks
 * the account and starts a request for a verification code, and every other code submits the
 * reset.
 */
package app.ui.handlers;

import android.os.Handler;
import android.view.View;

import com.raldevan.app.ui.ResetPasswordActivity;

import app.account.PhoneEmailValidator;
import app.ui.BackgroundTask;
import app.util.ToastHelper;

import java.util.regex.Pattern;

public final class ResetPasswordClickListener implements View.OnClickListener {
    public final ResetPasswordActivity activity;
    public final int action;

    public ResetPasswordClickListener(ResetPasswordActivity resetPasswordActivity, int action) {
        this.action = action;
        this.activity = resetPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        ResetPasswordActivity activity = this.activity;
        switch (this.action) {
            case 0:
                Pattern pattern = ResetPasswordActivity.PASSWORD_PATTERN;
                activity.finish();
                return;
            case 1:
                String account = ResetPasswordActivity.getTrimmedText(activity.accountInput);
                // detectType classifies the trimmed account text. A result of 3, or of 1 while
                // phone accounts are not allowed, is folded into 4, so one check rejects it with a
                // toast.
                int detectType = PhoneEmailValidator.detectType(account);
                if (detectType == 3 || (!activity.phoneAllowed && detectType == 1)) {
                    detectType = 4;
                }
                if (detectType == 4) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131887863), 0);
                    return;
                } else if (detectType == 1 && !activity.phoneAllowed) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131887863), 0);
                    return;
                } else {
                    // The send button is disabled before the task starts so repeated taps don't
                    // queue duplicate requests.
                    activity.sendCodeButton.setEnabled(false);
                    // The task gets the detected type and the trimmed account and runs on the
                    // activity's executor, off the click handler.
                    BackgroundTask task = new BackgroundTask(activity, detectType, account, 14);
                    activity.executor.execute(task);
                    return;
                }
            default:
                Pattern pattern2 = ResetPasswordActivity.PASSWORD_PATTERN;
                activity.submitReset();
                return;
        }
    }
}
