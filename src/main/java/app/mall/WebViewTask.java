/*
 * Runs one web view operation on a shared MallFeedManager, chosen by an action code. Action 0
 * destroys the view. Action 1 resumes it. Action 2 resets the feed and prefetches again. Action 3
 * pauses. Action 4 injects the cached feed. Any other code stops loading, asks the page to refresh
 * and destroys the view. Each branch checks the manager's webView for null before calling into it,
 * and each uses the manager's current fields at run time.
 */
package app.mall;

import app.webbridge.MallShootBridge;

import android.text.TextUtils;
import android.webkit.WebView;

public final class WebViewTask implements Runnable {
    public final int action;
    public final MallFeedManager host;

    public WebViewTask(MallFeedManager host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i == 0) {
            this.host.destroyWebView();
        } else if (i != 1) {
            if (i == 2) {
                this.host.feedData = null;
                // Clears the cached feed and the prefetch flag before destroying, so the following
                // prefetchFeed starts fresh instead of being skipped.
                this.host.prefetchStarted.set(false);
                this.host.destroyWebView();
                this.host.prefetchFeed();
            } else if (i != 3) {
                if (i == 4) {
                    // Injects only when a view exists and feed data is cached. An empty or null
                    // feed makes this a no-op.
                    if (this.host.webView != null && !TextUtils.isEmpty(this.host.feedData)) {
                        MallFeedManager.injectBootFeed(this.host.webView, this.host.feedData);
                        MallWalletHelper.enablePreloadMode(this.host.webView);
                    }
                } else {
                    // Resets the loading and prefetch state before the refresh call, so a later
                    // prefetch can start again. The refresh is attempted before the view is
                    // destroyed.
                    this.host.loading = false;
                    this.host.feedData = null;
                    this.host.prefetchStarted.set(false);
                    WebView webView = this.host.webView;
                    if (webView != null) {
                        try {
                            MallShootBridge.postRefreshView(webView);
                        } catch (Exception unused) {
                        }
                    }
                    this.host.destroyWebView();
                }
            } else {
                WebView pausedView = this.host.webView;
                if (pausedView != null) {
                    try {
                        // Preload mode is set before pausing. Errors from either call are
                        // swallowed.
                        MallWalletHelper.enablePreloadMode(pausedView);
                        this.host.webView.onPause();
                    } catch (Exception unused2) {
                    }
                }
            }
        } else {
            WebView resumedView = this.host.webView;
            if (resumedView != null) {
                try {
                    // Resumes first, then sets preload mode. Any exception is ignored.
                    resumedView.onResume();
                    MallWalletHelper.enablePreloadMode(this.host.webView);
                } catch (Exception unused3) {
                }
            }
        }
    }
}
