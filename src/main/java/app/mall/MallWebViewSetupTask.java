package app.mall;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.webbridge.MallShootBridge;

/**
 * Builds the mall WebView that MallFeedManager keeps loaded in the background, so the mall opens
 * on a page that is already there. Its RaldevanNative bridge has no activity of its own and
 * serves whichever MallWebActivity takes the WebView over.
 */
public final class MallWebViewSetupTask implements Runnable {
    public final MallFeedManager manager;
    public final Activity activity;
    public final String url;
    public final int kind;

    public MallWebViewSetupTask(MallFeedManager manager, Activity activity, String url, int kind) {
        this.manager = manager;
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MallFeedManager manager = this.manager;
        if (activity.isFinishing() || activity.isDestroyed() || manager.webView != null) {
            manager.loading = false;
            return;
        }
        WebView webView = new WebView(activity);
        MallWalletHelper.configureWebView(webView);
        webView.addJavascriptInterface(new MallShootBridge(null, webView), "RaldevanNative");
        webView.setWebViewClient(new SwitchWebViewClient(0, manager));
        FrameLayout container = new FrameLayout(activity);
        container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        manager.webView = webView;
        manager.container = container;
        manager.currentUrl = url;
        manager.loading = false;
        webView.loadUrl(url);
        manager.prefetchFeed();
    }
}
