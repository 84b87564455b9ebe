/*
 * Routes WebView callbacks for several screens through one client, choosing behaviour by the
 * integer mode given at construction and casting the owner to the screen type that mode expects.
 * Mode 0 expects a MallFeedManager, mode 1 an AudioWebActivity, mode 2 a MallWebActivity and mode
 * 3 a WalletActivity; a mode with no case in a callback gets the stock WebViewClient behaviour. In
 * mode 1, the page start, finish and error callbacks read and set the owner's loadFailed,
 * userCancelled and visibility state so that error pages stay hidden. Mode 2 adds video request
 * interception, hands external links to the activity and posts delayed work after each load.
 */
package app.mall;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.TaskRunnable3;
import app.ui.MultiTaskRunnable;
import app.ui.WebViewActionTask;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.util.VideoCacheHandler;

import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.WalletActivity;

public final class SwitchWebViewClient extends WebViewClient {
    /**
     * Selects the branch taken in every overridden callback; values without a matching case fall
     * through to the superclass.
     */
    public final int mode;
    /**
     * Cast to a different type in each mode with unchecked casts, so a mismatched owner fails with
     * ClassCastException only when the first callback for that mode runs.
     */
    public final Object owner;

    public SwitchWebViewClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // In mode 1 the bridge script is injected here, on page start and on page finish, so it is
        // present as soon as the new page's content is about to be drawn.
        switch (this.mode) {
            case 1: {
                super.onPageCommitVisible(view, url);
                AudioAppUtils.injectBridgeScript(view);
                break;
            }
            default: {
                super.onPageCommitVisible(view, url);
                break;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (this.mode) {
            // Mode 0 does not call super; preload mode is enabled on the callback's view whether
            // or not a feed is injected.
            case 0: {
                MallWalletHelper.enablePreloadMode(view);
                MallFeedManager jsb = (MallFeedManager) owner;
                // Feed injection needs both the manager's own WebView and non-empty feed data; the
                // feed goes into that WebView, which may differ from the callback's view.
                if (jsb.webView != null && !TextUtils.isEmpty(jsb.feedData)) {
                    MallFeedManager.injectBootFeed(jsb.webView, jsb.feedData);
                    MallWalletHelper.enablePreloadMode(jsb.webView);
                }
                MallWalletHelper.enablePreloadMode(view);
                break;
            }
            case 1: {
                super.onPageFinished(view, url);
                AudioWebActivity activity = (AudioWebActivity) owner;
                // Loads that already failed, are waiting for a retry or ended on a blank URL keep
                // the WebView hidden and skip injection and retries.
                if (activity.loadFailed || activity.pendingRetry || AudioWebActivity.isBlankUrl(url)) {
                    activity.setWebViewVisible(false);
                    return;
                }
                String logUrl = url != null ? url.trim().toLowerCase() : "";
                if (logUrl.startsWith("chrome-error://") || logUrl.startsWith("chrome://") || logUrl.contains("net::err_")) {
                    activity.setWebViewVisible(false);
                    return;
                }
                AudioAppUtils.injectBridgeScript(view);
                if (view != null) {
                    // Posted rather than run directly, so action 1 executes after this callback
                    // returns.
                    view.post(new WebViewActionTask(view, 1));
                }
                // The orders page gets one task after 1200 ms that captures the loadAttempt
                // current at this moment; every other page starts the activity's loading retry
                // instead.
                if ("orders".equals(activity.h5Page)) {
                    activity.mainHandler.postDelayed(new TaskRunnable3(activity.loadAttempt, 6, this), 1200L);

                } else {
                    activity.startLoadingRetry();
                }
                break;
            }
            case 2: {
                super.onPageFinished(view, url);
                MallWebActivity browser = (MallWebActivity) owner;
                // Only runs with a live WebView and a non-empty play URL, and then only while a
                // shoot is in progress or the finished URL contains "video/preview".
                if (browser.isWebViewAlive() && !TextUtils.isEmpty(browser.shootPlayUrl) && (browser.shootInProgress || (url != null && url.contains("video/preview")))) {
                    // The counter is incremented and its new value captured, so each qualifying
                    // load gives its runnable a distinct number, e.g. the third such load passes
                    // 3.
                    int delayCount = ++browser.teardownCount;
                    String playUrl = browser.shootPlayUrl;
                    // Null paths become empty strings before they are handed to the runnable.
                    String vPath = browser.shootVideoPath != null ? browser.shootVideoPath : "";
                    String cPath = browser.shootCachePath != null ? browser.shootCachePath : "";
                    String mode = String.valueOf(browser.shootMode);
                    MultiTaskRunnable countdownRunnable = new MultiTaskRunnable(browser, delayCount, playUrl, vPath, cPath, mode, 3);
                    // The same runnable instance runs now and again at 0.4, 1.2, 2.5, 5, 8 and 12
                    // seconds, seven runs in all, each using the values captured here rather than
                    // later field values.
                    browser.webView.post(countdownRunnable);
                    browser.uiHandler.postDelayed(countdownRunnable, 400L);
                    browser.uiHandler.postDelayed(countdownRunnable, 1200L);
                    browser.uiHandler.postDelayed(countdownRunnable, 2500L);
                    browser.uiHandler.postDelayed(countdownRunnable, 5000L);
                    browser.uiHandler.postDelayed(countdownRunnable, 8000L);
                    browser.uiHandler.postDelayed(countdownRunnable, 12000L);
                }
                // After the optional video block, every mode-2 finish schedules delayed tasks,
                // consumes any pending preload for this view, sends the mall entry script and runs
                // a script that calls the page's remeasure and resume functions only if they
                // exist, swallowing any exception inside the page.
                MallWebActivity inject = (MallWebActivity) owner;
                // Scheduled three times, at 0, 450 and 1200 ms, on every mode-2 page finish.
                inject.postDelayedTask(0L);
                inject.postDelayedTask(450L);
                inject.postDelayedTask(1200L);
                ((MallWebActivity) owner).consumePendingPreload(view);
                ((MallWebActivity) owner).sendMallEntryScript(true);
                ((MallWebActivity) owner).runScript("(function(){try{if(typeof window.__raldevanRemeasureMallViewport==='function')window.__raldevanRemeasureMallViewport();if(typeof window.__raldevanResumeMallFeed==='function')window.__raldevanResumeMallFeed();}catch(e){}})();");
             break;
            }
            default: {
                super.onPageFinished(view, url);
                break;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.mode) {
            case 1: {
                super.onPageStarted(view, url, favicon);
                AudioWebActivity activity = (AudioWebActivity) owner;
                // A failed load or blank URL leaves the loading view and visibility untouched and
                // skips injection.
                if (activity.loadFailed || AudioWebActivity.isBlankUrl(url)) {
                    return;
                }
                if (activity.loadingView != null) {
                    // 8 is View.GONE, so the loading view is removed from layout once a real page
                    // starts.
                    activity.loadingView.setVisibility(8);
                }
                // The WebView is hidden while the page loads unless the user cancelled.
                if (!activity.userCancelled) {
                    activity.setWebViewVisible(false);
                }
                AudioAppUtils.injectBridgeScript(view);
                break;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                break;
            }
        }
    }

    /**
     * Legacy error callback, which the WebView API calls only for main-frame failures.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 1: {
                AudioWebActivity activity = (AudioWebActivity) owner;
                // Errors arriving after a recorded failure or after the user cancelled are not
                // reported again.
                if (activity.loadFailed || activity.userCancelled) {
                    return;
                }
                String desc = description != null ? description.toLowerCase() : "";
                // Code -10 and descriptions mentioning aborted or cancelled loads are not treated
                // as failures, e.g. "net::ERR_ABORTED" lower-cases to contain "err_aborted" and
                // returns without reporting.
                if (errorCode == -10 || desc.contains("err_aborted") || desc.contains("cancelled") || desc.contains("canceled")) {
                    return;
                }
                AudioWebActivity.onPageError(activity, errorCode, desc);
                return;
            }
            default: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        switch (this.mode) {
            case 1: {
                // Only main-frame responses count: a 404 on an image is ignored, while a 404 on
                // the page itself is reported as code -1 with description "http_404".
                if (request == null || !request.isForMainFrame() || errorResponse == null) {
                    return;
                }
                AudioWebActivity activity = (AudioWebActivity) owner;
                if (activity.loadFailed || activity.userCancelled) {
                    return;
                }
                int status = errorResponse.getStatusCode();
                if (status >= 400) {
                    AudioWebActivity.onPageError(activity, -1, "http_" + status);
                }
                break;
            }
            case 2: {
                super.onReceivedHttpError(view, request, errorResponse);
                // Mode 2 only shows a toast with the status code formatted into a string resource,
                // for main-frame responses of 400 or above.
                if (request != null && request.isForMainFrame() && errorResponse != null && errorResponse.getStatusCode() >= 400) {
                    Object[] arg = new Object[]{errorResponse.getStatusCode()};
                    ToastHelper.showToast((MallWebActivity) owner, ((MallWebActivity) owner).getString(2131887199, arg), 1);
                }
                break;
            }
            default: {
                super.onReceivedHttpError(view, request, errorResponse);
                break;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.mode) {
            case 1: {
                // The load is cancelled, then reported as code -11 with description "ssl"; unlike
                // the other mode-1 error paths, no loadFailed or userCancelled check comes first.
                handler.cancel();
                AudioWebActivity.onPageError((AudioWebActivity) owner, -11, "ssl");
                break;
            }
            default: {
                super.onReceivedSslError(view, handler, error);
                break;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 2: {
                // VideoCacheHandler receives the URL and request headers; a null result lets the
                // WebView fetch the resource itself.
                WebResourceResponse interceptPreviewVideo = request != null && request.getUrl() != null
                        ? VideoCacheHandler.handleRequest(request.getUrl(), request.getRequestHeaders())
                        : null;
                if (interceptPreviewVideo != null) {
                    return interceptPreviewVideo;
                }
                return super.shouldInterceptRequest(view, request);
            }
            default: {
                return super.shouldInterceptRequest(view, request);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.mode) {
            case 1: {
                // A request without a URL is left for the WebView to load.
                if (request == null || request.getUrl() == null) {
                    return false;
                }
                AudioWebActivity activity = (AudioWebActivity) owner;
                String nt = request.getUrl().toString();
                // The result decides whether loading is stopped: true means the activity took the
                // URL.
                return AudioWebActivity.tryOpenAlipayUrl(activity, nt);
            }
            case 2: {
                if (request == null || request.getUrl() == null) {
                    return false;
                }
                MallWebActivity activity = (MallWebActivity) owner;
                String nt = request.getUrl().toString();
                // Non-external URLs load in the WebView; external ones are handed to
                // openExternalUrl and always consumed, whatever that call returns.
                if (!MallWebActivity.isExternalUrl(nt)) {
                    return false;
                }
                activity.openExternalUrl(nt);
                return true;
            }
            case 3: {
                // A null URL becomes an empty string before it is passed to the wallet.
                String nt = request.getUrl() != null ? request.getUrl().toString() : "";
                return WalletActivity.tryOpenAlipay((WalletActivity) owner, nt);
            }
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (this.mode) {
            case 1: {
                if (request == null || !request.isForMainFrame()) {
                    return;
                }
                AudioWebActivity activity = (AudioWebActivity) owner;
                if (activity.loadFailed || activity.userCancelled) {
                    return;
                }
                // A missing error object gives code -1 and an empty description, which is still
                // reported because neither matches the cancel checks.
                int code = error != null ? error.getErrorCode() : -1;
                CharSequence desc = error != null ? error.getDescription() : null;
                String lower = desc != null ? desc.toString().toLowerCase() : "";
                if (code == -10 || lower.contains("err_aborted") || lower.contains("cancelled") || lower.contains("canceled")) {
                    return;
                }
                AudioWebActivity.onPageError(activity, code, lower);
                break;
            }
            case 2: {
                MallWebActivity activity = (MallWebActivity) owner;
                // A main-frame failure on an external URL that openExternalUrl accepts is
                // swallowed: the WebView steps back if it can and no toast is shown.
                if (request != null && request.isForMainFrame() && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if (MallWebActivity.isExternalUrl(url) && activity.openExternalUrl(url)) {
                        if (view != null && view.canGoBack()) {
                            view.goBack();
                        }
                        return;
                    }
                }
                super.onReceivedError(view, request, error);
                // Any other main-frame error shows a toast after the default handling;
                // sub-resource errors get only the default handling.
                if (request != null && request.isForMainFrame()) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131886337), 0);
                }
                break;
            }
            default: {
                super.onReceivedError(view, request, error);
                break;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.mode) {
            case 2: {
                // Legacy variant passes no headers; an empty URL is never parsed and goes straight
                // to the default.
                WebResourceResponse interceptOldApi = !TextUtils.isEmpty(url) ? VideoCacheHandler.handleRequest(Uri.parse(url), null) : null;
                if (interceptOldApi != null) {
                    return interceptOldApi;
                }
                return super.shouldInterceptRequest(view, url);
            }
            default: {
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Mirrors the request-based variant mode by mode, working on the raw URL string.
        switch (this.mode) {
            case 1: {
                AudioWebActivity activity = (AudioWebActivity) owner;
                return AudioWebActivity.tryOpenAlipayUrl(activity, url);
            }
            case 2: {
                MallWebActivity activity = (MallWebActivity) owner;
                if (!MallWebActivity.isExternalUrl(url)) {
                    return false;
                }
                activity.openExternalUrl(url);
                return true;
            }
            case 3: {
                return WalletActivity.tryOpenAlipay((WalletActivity) owner, url);
            }
            default: {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
