/*
 * Handles three kinds of clicks on the account deletion verification screen, chosen by the kind
 * given at construction: 0 goes back through the back-pressed dispatcher, 1 sends a verification
 * code, and any other kind calls submitDeletion on the activity. Sending reads the activity's
 * submitting, useEmail, email, phone and regionCode fields. It sets submitting and disables
 * sendCodeButton before starting a named background thread, and the work itself runs in
 * AccountDeletionStep for email or ActionRunnable for phone.
 */
package app.ui.handlers;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.account.SessionStore;
import app.mall.ActionRunnable;
import app.util.ToastHelper;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;

public final class AccountDeletionClickListener implements View.OnClickListener {
    public final int kind;
    public final AccountDeletionVerifyActivity activity;

    public AccountDeletionClickListener(AccountDeletionVerifyActivity accountDeletionVerifyActivity, int i) {
        this.kind = i;
        this.activity = accountDeletionVerifyActivity;
    }

    @Override
    public final void onClick(View view) {
        AccountDeletionVerifyActivity accountDeletionVerifyActivity = this.activity;
        switch (this.kind) {
            case 0:
                accountDeletionVerifyActivity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                // Blocks a repeat tap while a send is underway: submitting is set true just before
                // a thread starts, and nothing in this listener sets it back to false.
                if (accountDeletionVerifyActivity.submitting) {
                    return;
                }
                // The email path needs both a non-empty email and a non-empty session key from
                // SessionStore. If either is missing, a toast is shown and submitting stays false,
                // so the user can tap again.
                if (accountDeletionVerifyActivity.useEmail) {
                    if (TextUtils.isEmpty(accountDeletionVerifyActivity.email)) {
                        Handler handler = ToastHelper.mainHandler;
                        ToastHelper.showToast(accountDeletionVerifyActivity, accountDeletionVerifyActivity.getString(2131886542), 0);
                        return;
                    }
                    String sessionKey = SessionStore.getInstance(accountDeletionVerifyActivity).getSessionKey();
                    if (TextUtils.isEmpty(sessionKey)) {
                        Handler handler2 = ToastHelper.mainHandler;
                        ToastHelper.showToast(accountDeletionVerifyActivity, accountDeletionVerifyActivity.getString(2131887583), 0);
                        return;
                    } else {
                        accountDeletionVerifyActivity.submitting = true;
                        accountDeletionVerifyActivity.sendCodeButton.setEnabled(false);
                        new Thread(new AccountDeletionStep(accountDeletionVerifyActivity, sessionKey, 1), "account-deletion-send-email").start();
                        return;
                    }
                }
                String str = accountDeletionVerifyActivity.phone;
                // The phone path accepts only an exactly 11-character string, and only its length
                // is checked, not whether it is digits. For example, a 10-character number shows
                // the toast and starts no thread.
                if (TextUtils.isEmpty(str) || str.length() != 11) {
                    Handler handler3 = ToastHelper.mainHandler;
                    ToastHelper.showToast(accountDeletionVerifyActivity, accountDeletionVerifyActivity.getString(2131886542), 0);
                    return;
                } else {
                    accountDeletionVerifyActivity.submitting = true;
                    accountDeletionVerifyActivity.sendCodeButton.setEnabled(false);
                    new Thread(new ActionRunnable((Object) accountDeletionVerifyActivity, str, (Object) accountDeletionVerifyActivity.regionCode, 16), "account-deletion-send-code").start();
                    return;
                }
            default:
                accountDeletionVerifyActivity.submitDeletion();
                break;
        }
    }
}
