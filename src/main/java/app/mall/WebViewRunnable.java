/*
 * Runs one WebView call, either loading script as a URL when kind is 0 or evaluating it as
 * JavaScript with no result callback.
 */
package app.mall;

import android.webkit.WebView;

public final class WebViewRunnable implements Runnable {

    public final int kind;

    public final WebView webView;

    public final String script;



    /**
     * 0=loadUrl，其余 evaluateJavascript。
     */
    public WebViewRunnable(WebView webView, String script, int kind) {
        this.kind = kind;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        // Only the URL load swallows exceptions.
        if(kind==0){
            try {
                webView.loadUrl(script);
            } catch (Exception ignored) {}
        }
        else
        {
            webView.evaluateJavascript(script, null);

        }
    }
}
