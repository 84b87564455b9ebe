/*
 * Handles button clicks on the feedback screen's dialogs. Kind 0 cancels an upload in progress;
 * any other kind closes the screen. Cancelling goes through the activity's upload task holder: it
 * sets the holder's cancel flag, disconnects the open connection, and then disables the cancel
 * button and updates the progress text.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.mall.LazyDiskCacheHolder;

import com.raldevan.app.ui.FeedbackActivity;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * kind=0: 取消进行中的上传请求,并更新按钮与进度文字;
 * 其他: 关闭页面。
 */
public final class FeedbackDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FeedbackActivity activity;

    public FeedbackDialogClickListener(FeedbackActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                FeedbackActivity host = activity;
                LazyDiskCacheHolder task = host.uploadTask;
                if (task != null) {
                    ((AtomicBoolean) task.flag).set(true);
                    HttpURLConnection conn = (HttpURLConnection) task.value;
                    if (conn != null) {
                        // Failures from disconnect are ignored because the cancel flag is already
                        // set.
                        try {
                            conn.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Either view may be null. Disabling the button stops a second cancel, and both
                // views show the same string resource.
                if (host.cancelButton != null) {
                    host.cancelButton.setEnabled(false);
                    host.cancelButton.setText(2131887056);
                }
                if (host.progressText != null) {
                    host.progressText.setText(2131887056);
                }
                break;
            }
            default: {
                FeedbackActivity host = activity;
                host.finish();
                break;
            }
        }
    }
}
