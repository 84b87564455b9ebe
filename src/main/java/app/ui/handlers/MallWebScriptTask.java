package app.ui.handlers;

import com.raldevan.app.ui.MallWebActivity;

/**
 * Hands a recorded clip to the mall page. Kinds 0 and 1 run a storage script in the page, whose
 * answer comes back through MallWebValueCallback; kind 2 takes the answer of a kind 0 script: "ok"
 * reloads the page at url, which then enters the preview, and anything else ends the delivery.
 */
public final class MallWebScriptTask implements Runnable {
    public final MallWebActivity activity;
    public final String text;
    public final String url;
    public final int kind;

    public MallWebScriptTask(MallWebActivity activity, String text, String url, int kind) {
        this.activity = activity;
        this.text = text;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MallWebActivity activity = this.activity;
        switch (kind) {
            case 0:
            case 1:
                if (!activity.isWebViewAlive()) {
                    activity.shootInProgress = false;
                    return;
                }
                activity.webView.evaluateJavascript(text, new MallWebValueCallback(activity, url, kind));
                return;
            default: {
                // evaluateJavascript answers with JSON, so the string arrives quoted.
                String result = text != null ? text.replace("\"", "").trim() : "";
                if ("ok".equals(result)) {
                    new MallWebJsTask(activity, url, 2).run();
                } else {
                    activity.shootInProgress = false;
                    activity.loadMyPage();
                }
            }
        }
    }
}
