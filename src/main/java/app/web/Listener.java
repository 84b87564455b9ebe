package app.web;

import android.webkit.WebView;

import app.mall.DimensionCallback;
import app.mall.WebViewRunnable;

/**
 * Upload progress for a web page. Kind 20 hands the percentage sent to the page's
 * window.__raldevanNativeUploadProgress, when the page defines it, as the upload's
 * __raldevanNativeUploadDone gets the result.
 */
public final class Listener implements DimensionCallback {
    public final int kind;
    public final WebView webView;

    public Listener(int kind, WebView webView) {
        this.kind = kind;
        this.webView = webView;
    }

    @Override
    public void onResize(int sent, int total) {
        if (webView == null || total <= 0) {
            return;
        }
        int percent = (int) Math.min(100L, sent * 100L / total);
        webView.post(new WebViewRunnable(webView, "(function(){if(typeof window.__raldevanNativeUploadProgress==='function'){"
                + "window.__raldevanNativeUploadProgress(" + percent + ");}})();", kind));
    }
}
