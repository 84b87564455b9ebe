/*
 * Connects WebView page-lifecycle, error and navigation callbacks to behavior specific to each
 * owner. For the two embedded web views it injects bridge scripts, syncs a project number into the
 * page and delivers one pending auth result. For the consent screen it applies a page style and
 * swaps in local agreement HTML when loading fails or the network is down. For the task runner it
 * reads an openid out of page localStorage. Mutable state sits in the owner's fields, which these
 * callbacks read, fill and clear, so their effects depend on the order in which WebView fires
 * them.
 */
package app.ui;

import app.mall.WebViewRunnable;
import app.mall.TaskRunner;
import app.account.SessionStore;
import app.account.AppUtils;
import app.util.AgreementLoader;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.device.DeviceHelper;
import app.webbridge.JsBridge;
import app.runner.StringUtils;
import app.ui.handlers.MultiTaskRunnable;
import app.ui.handlers.WebViewValueCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldevan.app.ui.PrivacyConsentActivity;

/**
 * One WebViewClient whose callbacks depend on mode. In mode 0 the owner is a WebPlayerView, in
 * mode 1 an EmbeddedWebView, in mode 2 a PrivacyConsentActivity with a base URL string as extra,
 * and in mode 3 a TaskRunner with a SessionStore as extra. owner and extra are cast inside each
 * callback, so a mismatched pair fails with ClassCastException only when that callback runs.
 */
public final class WebPageClient extends WebViewClient {
    public final int mode;
    public final Object owner;
    /**
     * In modes 0 and 1 extra is cast to Context when a main-frame error toast is shown.
     */
    public final Object extra;

    /**
     * Takes KeyEvent.Callback because Views and Activities both implement it, which lets one
     * constructor accept every owner type.
     */
    public WebPageClient(KeyEvent.Callback callback, Object extra, int mode) {
        super();
        this.mode = mode;
        this.owner = callback;
        this.extra = extra;
    }
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Modes 0 and 1 inject the bridge again at commit, so it is present as soon as content
        // becomes visible; modes 2 and 3 only call super.
        switch (mode) {
            case 0:
                super.onPageCommitVisible(view, url);
                AudioAppUtils.injectBridgeScript(view);
                break;
            case 1:
                super.onPageCommitVisible(view, url);
                AudioAppUtils.injectBridgeScript(view);
                break;
            default:
                super.onPageCommitVisible(view, url);
                break;
        }
    }
    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                {
                super.onPageFinished(view, url);
                AudioAppUtils.injectBridgeScript(view);
                WebPlayerView b = (WebPlayerView) owner;
                // Pushes whatever project number is already known before any resolution happens.
                WebPlayerView.injectProjectNo(b.webView, b.projectNo);
                String productNo = b.projectNo;
                // An empty number is resolved from params and the default shell, and stored back
                // only when non-empty, so later page loads reuse it.
                if (productNo == null || productNo.isEmpty()) {
                    productNo = DeviceHelper.resolveProductNo(b.getContext(), b.params, b.defaultShell);
                    if (!productNo.isEmpty()) b.projectNo = productNo;
                }
                if (!productNo.isEmpty()) {
                    JsBridge.sendEmbeddedProjectNo(b.webView, productNo);
                }
                // deviceId, deviceName and status hold a pending auth result. The fields are
                // cleared whether or not a URL is present, so each result reaches at most one page
                // load.
                String pendingLocalUrl = b.deviceId;
                String pendingLocalTitle = b.deviceName;
                int pendingLocalMode = b.status;
                b.deviceId = null;
                b.deviceName = null;
                if (pendingLocalUrl != null && !pendingLocalUrl.isEmpty()) {
                    JsBridge.sendAudioAuthDone(b.webView, pendingLocalMode, pendingLocalUrl, pendingLocalTitle);
                }
                if (view != null) {
                    // Posting to the view's queue runs the follow-up after this callback returns.
                    Runnable r = new WebViewActionTask(view, 1);
                    view.post(r);
                }
                }
                break;
            case 1:
                {
                super.onPageFinished(view, url);
                AudioAppUtils.injectBridgeScript(view);
                EmbeddedWebView b = (EmbeddedWebView) owner;
                if (b.webView != null) {
                    // Mode 1 also posts action 0 on the owner's web view before the project number
                    // is resolved.
                    Runnable r = new WebViewActionTask(b.webView, 0);
                    b.webView.post(r);
                }
                // In this owner, payUrl holds the product number, and it is read, resolved and
                // written back the same way as projectNo in mode 0.
                String productNo = b.payUrl;
                if (productNo == null || productNo.isEmpty()) {
                    productNo = DeviceHelper.resolveProductNo(b.getContext(), b.paramsJson, b.projectNo);
                    if (!productNo.isEmpty()) b.payUrl = productNo;
                }
                if (!productNo.isEmpty()) {
                    JsBridge.sendEmbeddedProjectNo(b.webView, productNo);
                }
                // Same pending-result handoff as mode 0, through callbackUrl and callbackTitle.
                String pendingLocalUrl = b.callbackUrl;
                String pendingLocalTitle = b.callbackTitle;
                int pendingLocalMode = b.status;
                b.callbackUrl = null;
                b.callbackTitle = null;
                if (pendingLocalUrl != null && !pendingLocalUrl.isEmpty()) {
                    JsBridge.sendAudioAuthDone(b.webView, pendingLocalMode, pendingLocalUrl, pendingLocalTitle);
                }
                if (view != null) {
                    Runnable r = new WebViewActionTask(view, 1);
                    view.post(r);
                }
                }
                break;
            case 2:
                {
                // 注入页面样式
                String script = "(function(){var s=document.createElement('style');s.type='text/css';s.appendChild(document.createTextNode('html{color:#fff;}.main{padding:0 !important;}'));document.head.appendChild(s);})();";
                // The style is injected on every finished load, including fallback HTML loaded
                // through loadDataWithBaseURL.
                view.evaluateJavascript(script, null);
                // 按能否后退切换各视图的显示
                PrivacyConsentActivity a = (PrivacyConsentActivity) owner;
                boolean hasHistory = view.canGoBack();
                // Views change only when canGoBack flips. For example, a linked page with history
                // sets agreed to true, which hides the content and title and shows the button
                // layout; returning to the first page reverses this. Nothing happens unless all
                // three views exist.
                if (hasHistory != a.agreed) {
                    a.agreed = hasHistory;
                    if (a.contentLayout != null && a.buttonLayout != null && a.titleView != null) {
                        if (a.agreed) {
                            a.contentLayout.setVisibility(View.GONE);
                            a.titleView.setVisibility(View.GONE);
                            a.buttonLayout.setVisibility(View.VISIBLE);
                        } else {
                            a.contentLayout.setVisibility(View.VISIBLE);
                            a.titleView.setVisibility(View.VISIBLE);
                            a.buttonLayout.setVisibility(View.GONE);
                        }
                    }
                }
                String baseUrl = (String) extra;
                Runnable r = new MultiTaskRunnable(this, view, baseUrl, 1);
                // The follow-up runs 500 ms later with the base URL, after the page has had time
                // to settle.
                view.postDelayed(r, 500);
                }
                break;
            default:
                {
                // 读取页面 localStorage 中的 user_openid
                SessionStore store = (SessionStore) extra;
                TaskRunner activity = (TaskRunner) owner;
                String js = "(function(){try{return localStorage.getItem('user_openid')||'';}catch(e){return ''}})()";
                // The callback receives the JSON-encoded string result, which is an empty string
                // when the key is missing or localStorage throws.
                view.evaluateJavascript(js, new WebViewValueCallback(store, 1, activity));
                }
                break;
        }
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
                {
                super.onPageStarted(view, url, favicon);
                AudioAppUtils.injectBridgeScript(view);
                WebPlayerView b = (WebPlayerView) owner;
                // Injects at start too, so the page can see the number before finish, even if it
                // is still null or empty.
                WebPlayerView.injectProjectNo(view, b.projectNo);
                }
                break;
            case 1:
                {
                super.onPageStarted(view, url, favicon);
                AudioAppUtils.injectBridgeScript(view);
                // 尽早把项目编号同步到页面
                EmbeddedWebView b = (EmbeddedWebView) owner;
                String productNo = b.payUrl;
                // Nothing is sent without a view, or while the number is empty; a number that
                // fails validation after normalizing is dropped.
                if (view == null || productNo == null || productNo.isEmpty()) break;
                String normalized = AppUtils.normalizeCode(productNo);
                if (!AppUtils.isValidCode(normalized)) break;
                // Backslashes are escaped before single quotes so the value cannot end the JS
                // string literal: a'b becomes a\'b. In the other order, the backslash just added
                // would be doubled.
                String escaped = normalized.replace("\\", "\\\\").replace("'", "\\'");
                // Stores the number in localStorage and in a pending global, then calls the page's
                // hooks only if they are defined.
                String js = StringUtils.concat("(function(){var p='", escaped, "';try{localStorage.setItem('current_project_no',p);}catch(e){}window.__raldevanPendingEmbeddedProjectNo=p;if(typeof window.__raldevanEmbeddedProjectNo==='function'){window.__raldevanEmbeddedProjectNo({projectNo:p});}if(typeof refreshProjectNoDependentViews==='function')refreshProjectNoDependentViews();})();");
                view.post(new WebViewRunnable(view, js, 2));
                }
                break;
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 0:
                super.onReceivedError(view, request, error);
                // Only main-frame failures show a toast; failed subresources stay silent.
                if (request != null && request.isForMainFrame()) {
                    ToastHelper.showToast((Context) extra, 2131886337);
                }
                break;
            case 1:
                super.onReceivedError(view, request, error);
                if (request != null && request.isForMainFrame()) {
                    ToastHelper.showToast((Context) extra, 2131886337);
                }
                break;
            case 2:
                // Mode 2 skips super. The first main-frame failure sets declined and loads local
                // agreement HTML, with the failed URL as the fallback source, and uses the remote
                // URL as the base so relative links still resolve.
                if (request != null && request.isForMainFrame()) {
                    PrivacyConsentActivity a = (PrivacyConsentActivity) owner;
                    if (!a.declined) {
                        a.declined = true;
                        String fallback = null;
                        if (request.getUrl() != null) {
                            fallback = request.getUrl().toString();
                        }
                        String baseUrl = (String) extra;
                        String html = AgreementLoader.loadAgreementFromSource(a, baseUrl, fallback);
                        String remoteUrl = AgreementLoader.buildRemoteUrl(baseUrl, AgreementLoader.resolveFileName(baseUrl, fallback));
                        view.loadDataWithBaseURL(remoteUrl, html, "text/html", "utf-8", null);
                    }
                }
                break;
            default:
                super.onReceivedError(view, request, error);
                break;
        }
    }
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        switch (mode) {
            case 2:
                // Main-frame status codes of 400 or above take the same fallback path, and the
                // shared declined flag means either error path loads the fallback only once.
                if (request != null && request.isForMainFrame() && errorResponse != null && errorResponse.getStatusCode() >= 400) {
                    PrivacyConsentActivity a = (PrivacyConsentActivity) owner;
                    if (!a.declined) {
                        a.declined = true;
                        String fallback = null;
                        if (request.getUrl() != null) {
                            fallback = request.getUrl().toString();
                        }
                        String baseUrl = (String) extra;
                        String html = AgreementLoader.loadAgreementFromSource(a, baseUrl, fallback);
                        String remoteUrl = AgreementLoader.buildRemoteUrl(baseUrl, AgreementLoader.resolveFileName(baseUrl, fallback));
                        view.loadDataWithBaseURL(remoteUrl, html, "text/html", "utf-8", null);
                    }
                }
                break;
            default:
                super.onReceivedHttpError(view, request, errorResponse);
                break;
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                {
                boolean handled = false;
                if (request != null && request.getUrl() != null) {
                    String ext = request.getUrl().toString();
                    // Returning true stops the WebView from loading a URL that the owner's scheme
                    // handler has taken.
                    handled = EmbeddedWebView.handleAlipayScheme((EmbeddedWebView) owner, ext);
                }
                return handled;
                }
            case 2:
                if (request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    PrivacyConsentActivity a = (PrivacyConsentActivity) owner;
                    // While offline, every navigation is replaced by local agreement HTML and
                    // consumed. Online, false lets the WebView load the URL normally.
                    if (!AgreementLoader.isNetworkAvailable(a)) {
                        String baseUrl = (String) extra;
                        String html = AgreementLoader.loadAgreementFromSource(a, baseUrl, url);
                        String remoteUrl = AgreementLoader.buildRemoteUrl(baseUrl, AgreementLoader.resolveFileName(baseUrl, url));
                        view.loadDataWithBaseURL(remoteUrl, html, "text/html", "utf-8", null);
                        return true;
                    }
                }
                return false;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }
    /**
     * Fixes mode 3 for the openid-reading path in onPageFinished.
     */
    public WebPageClient(SessionStore store, TaskRunner activity) {
        super();
        this.mode = 3;
        this.extra = store;
        this.owner = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 1:
                return EmbeddedWebView.handleAlipayScheme((EmbeddedWebView) owner, url);
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
