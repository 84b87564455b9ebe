/*
 * Handles clicks on MessageNotifyListActivity: code 0 closes the screen, and any other code starts
 * a refresh.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.MessageNotifyListActivity;

import app.runner.UiTaskRunnable;

public final class MessageNotifyClickListener implements View.OnClickListener {
    public final MessageNotifyListActivity activity;

    public final int action;

    public MessageNotifyClickListener(MessageNotifyListActivity messageNotifyListActivity, int action) {
        this.action = action;
        this.activity = messageNotifyListActivity;
    }

    @Override
    public final void onClick(View view) {
        MessageNotifyListActivity messageNotifyListActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = MessageNotifyListActivity.DEFAULT_FLAG;
                messageNotifyListActivity.finish();
                return;
            default:
                // The refresh button is disabled before UiTaskRunnable with code 15 is queued on
                // the executor, so further taps are ignored while it is pending; this listener
                // never re-enables it.
                messageNotifyListActivity.refreshButton.setEnabled(false);
                messageNotifyListActivity.executor.execute(new UiTaskRunnable(15, messageNotifyListActivity));
                return;
        }
    }
}
