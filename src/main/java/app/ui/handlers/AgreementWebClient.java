/*
 * Serves as the WebView client for the agreement viewer. After each page finishes, it injects a
 * style element that restyles the page. When a main-frame load fails with a network error or an
 * HTTP status of 400 or more, or a link is followed while offline, it replaces the page with HTML
 * from AgreementLoader.loadAgreementFromSource. The two error callbacks share the activity's
 * pageLoaded flag, so once either one has set it, later main-frame errors are ignored. The offline
 * path neither reads nor sets that flag.
 */
package app.ui.handlers;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AgreementLoader;

import com.raldevan.app.ui.AgreementViewerActivity;

public final class AgreementWebClient extends WebViewClient {
    public final AgreementViewerActivity activity;
    public final String agreementType;
    public final String defaultUrl;

    /**
     * defaultUrl stands in for the request URL when a failing request carries no URI.
     * agreementType selects which agreement the loader returns and which remote file name it
     * resolves.
     */
    public AgreementWebClient(AgreementViewerActivity activity, String agreementType, String defaultUrl) {
        this.activity = activity;
        this.agreementType = agreementType;
        this.defaultUrl = defaultUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        int flag = AgreementViewerActivity.ZERO_FLAG;
        // A null view leaves nothing to style. The injected script looks up its style element by a
        // fixed id and creates it only if it is missing, so repeated page-finished callbacks
        // replace the CSS text instead of stacking elements. Any script error is caught inside the
        // script.
        if (view == null) {
            return;
        }
        // Injects a stylesheet that makes the agreement text readable
        view.evaluateJavascript("(function(){try{"
                        + "var css='html,body{background:#FEF7F4!important;color:#1A1A1A!important;"
                        + "font-family:-apple-system,BlinkMacSystemFont,\\\"PingFang SC\\\",\\\"Hiragino Sans GB\\\","
                        + "\\\"Microsoft YaHei\\\",system-ui,sans-serif!important;line-height:1.8!important;"
                        + "-webkit-text-size-adjust:100%!important;}"
                        + "h1,h2,h3,h4,strong{color:#1A1A1A!important;font-weight:700!important;}"
                        + "h1{font-size:22px!important;text-align:center!important;margin:8px 0 16px!important;line-height:1.35!important;}"
                        + "h2{font-size:16px!important;margin:28px 0 12px!important;line-height:1.4!important;}"
                        + "p,li,td{color:#4A4543!important;font-size:15px!important;}"
                        + "p{margin:0 0 12px!important;text-align:justify!important;}"
                        + ".meta,.meta div,small{color:#867E7B!important;}"
                        + "a{color:#FB8008!important;}';"
                        + "var st=document.getElementById('raldevan-agreement-readable');"
                        + "if(!st){st=document.createElement('style');st.id='raldevan-agreement-readable';"
                        + "(document.head||document.documentElement).appendChild(st);}"
                        + "st.textContent=css;"
                        + "}catch(e){}})();",
                null);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures fall back, so a failed image or script leaves the page in
        // place. pageLoaded is set before the fallback loads, so a further main-frame error,
        // including one raised while the fallback loads, does not start a second fallback.
        if (request != null && request.isForMainFrame() && !activity.pageLoaded) {
            activity.pageLoaded = true;
            String requestUrl = request.getUrl() != null ? request.getUrl().toString() : defaultUrl;
            String html = AgreementLoader.loadAgreementFromSource(activity, agreementType, requestUrl);
            // loadDataWithBaseURL uses the URL from buildRemoteUrl as its base, so relative
            // references in the fallback HTML resolve against it. The fallback is not recorded as
            // a visited URL, because the history URL is null.
            view.loadDataWithBaseURL(AgreementLoader.buildRemoteUrl(agreementType, AgreementLoader.resolveFileName(agreementType, requestUrl)), html, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Follows the same fallback path as onReceivedError, but only for main-frame responses
        // whose status is 400 or above. For example, a 404 or 500 triggers it, while a 3xx status
        // does not.
        if (request != null && request.isForMainFrame() && errorResponse != null
                && errorResponse.getStatusCode() >= 400 && !activity.pageLoaded) {
            activity.pageLoaded = true;
            String requestUrl = request.getUrl() != null ? request.getUrl().toString() : defaultUrl;
            String html = AgreementLoader.loadAgreementFromSource(activity, agreementType, requestUrl);
            view.loadDataWithBaseURL(AgreementLoader.buildRemoteUrl(agreementType, AgreementLoader.resolveFileName(agreementType, requestUrl)), html, "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself. A request without a URI is never
        // intercepted.
        if (request == null || request.getUrl() == null) return false;
        String requestUrl = request.getUrl().toString();
        // When offline, the navigation is answered from AgreementLoader and true is returned so
        // the WebView cancels its own network load. When a network is available, the link loads
        // normally.
        if (!AgreementLoader.isNetworkAvailable(activity)) {
            String html = AgreementLoader.loadAgreementFromSource(activity, agreementType, requestUrl);
            view.loadDataWithBaseURL(AgreementLoader.buildRemoteUrl(agreementType, AgreementLoader.resolveFileName(agreementType, requestUrl)), html, "text/html", "utf-8", null);
            return true;
        }
        return false;
    }
}
