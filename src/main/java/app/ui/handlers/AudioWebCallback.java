package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.PermissionRequest;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.ui.PendingTask;

import com.raldevan.app.ui.AudioWebActivity;

/**
 * Callbacks of AudioWebActivity, chosen by kind: 0 pads the root by the system bars, 1 takes the
 * login result to the page, 2 answers the page's pending microphone request.
 */
public final class AudioWebCallback implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final AudioWebActivity activity;
    public final int kind;

    public AudioWebCallback(AudioWebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 1: {
                ActivityResult login = (ActivityResult) result;
                Intent data = login.getData();
                // A cancelled login leaves the page as it is.
                if (login.getResultCode() != Activity.RESULT_OK || data == null) {
                    return;
                }
                new PendingTask(activity, data.getStringExtra("result_token"),
                        data.getStringExtra("result_phone"), activity.pendingLoginCode).run();
                return;
            }
            default: {
                // The pending request is cleared first, so it is answered at most once.
                PermissionRequest request = activity.pendingPermissionRequest;
                activity.pendingPermissionRequest = null;
                if (request == null) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        }
    }
}
