package app.ui.handlers;

import android.os.Handler;
import android.view.View;

import com.raldevan.app.ui.ChangePasswordActivity;

import app.mall.ActionRunnable;
import app.runner.ActivityCallback;
import app.util.ToastHelper;

import java.util.concurrent.Executor;
import java.util.regex.Pattern;

public final class PasswordClickListener 
implements View.OnClickListener {
    public final ChangePasswordActivity activity;
    public final int index;

    public PasswordClickListener(ChangePasswordActivity activity, int dp) {
        this.index = dp;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ChangePasswordActivity activity = this.activity;
        switch (this.index) {
            // case 0: back
            case 0 -> {
                Pattern pattern = ChangePasswordActivity.PASSWORD_PATTERN;
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
            // case 1: applyAccountType(true)
            case 1 -> {
                Pattern pattern2 = ChangePasswordActivity.PASSWORD_PATTERN;
                activity.applyAccountType(true);
            }
            // case 2: applyAccountType(false)
            case 2 -> {
                Pattern pattern3 = ChangePasswordActivity.PASSWORD_PATTERN;
                activity.applyAccountType(false);
            }
            // case 3: validate the email or phone number, then run the request
            case 3 -> {
                // The account type flag picks between the email pattern and the phone pattern, and
                // a null value fails either check.
                boolean email = activity.isEmailAccount;
                Executor executor = activity.backgroundExecutor;
                if (email) {
                    String code = activity.email;
                    if (code != null && code.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                        // The button is disabled before the request is queued, so repeated taps
                        // cannot queue more requests.
                        activity.sendCodeButton.setEnabled(false);
                        String string = activity.email;
                        String string2 = activity.accountToken;
                        executor.execute(new ActionRunnable((Object) activity, string, (Object) string2, 19));
                    } else {
                        Handler mainHandler = ToastHelper.mainHandler;
                        ToastHelper.showToast(activity, activity.getString(2131886465), 0);
                    }
                } else {
                    String phone = activity.phoneNumber;
                    // A phone number must be exactly 11 digits starting with 1. "10000000000"
                    // passes, while "20000000000" and any 10-digit number fail.
                    if (phone != null && phone.matches("^1\\d{10}$")) {
                        activity.sendCodeButton.setEnabled(false);
                        String string3 = activity.phoneNumber;
                        executor.execute(new ActivityCallback(activity, 12, string3));
                    } else {
                        Handler mainHandler2 = ToastHelper.mainHandler;
                        ToastHelper.showToast(activity, activity.getString(2131886465), 0);
                    }
                }
            }
            // default: submitPasswordChange()
            default -> {
                Pattern pattern4 = ChangePasswordActivity.PASSWORD_PATTERN;
                activity.submitPasswordChange();
            }
        }
    }
}
