package app.ui.handlers;

import android.webkit.ValueCallback;

import com.raldevan.app.ui.MallWebActivity;

/** Takes the page's answer to a back press to the UI thread, where MallWebJsTask kind 1 acts on it. */
public final class PageNavigateCallback implements ValueCallback<String> {
    public final MallWebActivity activity;
    public final int kind;

    public PageNavigateCallback(MallWebActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String value) {
        activity.runOnUiThread(new MallWebJsTask(activity, value, 1));
    }
}
