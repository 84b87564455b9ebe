/*
 * Handles the buttons on the feedback-success screen: kinds 0 and 1 close it, and any other kind
 * opens the feedback history, sending a user who isn't logged in to the login screen instead.
 */
package app.ui.handlers;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.account.SessionStore;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;
import com.raldevan.app.ui.FeedbackSuccessActivity;

public final class FeedbackSuccessClickListener implements View.OnClickListener {
    public final int kind;
    public final FeedbackSuccessActivity activity;

    public FeedbackSuccessClickListener(FeedbackSuccessActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FeedbackSuccessActivity activity = this.activity;
        switch (kind) {
        case 0:
            activity.finish();
            return;
        case 1:
            activity.finish();
            return;
        default:
            SessionStore store = SessionStore.getInstance(activity);
            // hasUserJson is the login test. Without it, a login toast shows and the stored phone
            // is passed to the login screen, with an empty phone sent as null; getPhone's result
            // is used without a null check.
            if (!store.hasUserJson()) {
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(activity, activity.getString(R.string.action_login), 0);
                String phone = store.getPhone();
                activity.startActivity(AudioLoginActivity.createStartIntent(activity, phone.isEmpty() ? null : phone));
                return;
            }
            activity.startActivity(new Intent(activity, FeedbackHistoryActivity.class));
            return;
        }
    }
}
