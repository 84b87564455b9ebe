package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.camera.preview.ViewDragUtils;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.CustomerServiceActivity;

/**
 * A page request run on the UI thread, chosen by kind: 0 marks a clipboard share text as handled,
 * 1 a page reporting it is ready, 2 opens customer service with an optional prefill, 3 opens a URL
 * outside the app, 4 shows a failure message.
 */
public final class ActionRunnable implements Runnable {
    public final Activity activity;
    public final int kind;
    public final String text;

    public ActionRunnable(Activity activity, int kind, String text) {
        this.activity = activity;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The same clipboard text is not offered again, and the next share text may be.
                activity.getApplicationContext()
                        .getSharedPreferences("raldevan_share_clipboard", Context.MODE_PRIVATE)
                        .edit().putString("last_handled", text).apply();
                ViewDragUtils.sessionActive = false;
                return;
            case 1:
                // A ready page ends the loading phase of the audio page at once.
                if (activity instanceof AudioWebActivity) {
                    ((AudioWebActivity) activity).startLoadingRetry();
                }
                return;
            case 2:
                CustomerServiceActivity.startWithPrefill(activity, text);
                return;
            case 3:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                } catch (Exception e) {
                    ToastHelper.showToast(activity, activity.getString(R.string.cannot_open_url), 0);
                }
                return;
            default:
                ToastHelper.showToast(activity, text, 0);
        }
    }
}
