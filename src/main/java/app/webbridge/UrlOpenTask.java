/*
 * Opens a URL for the page or loads a payment form, choosing the action by mode, which is fixed by
 * the constructor used: the (activity, webView) order gives mode 0 and the (webView, activity)
 * order gives mode 1. Mode 0 sends non-web schemes, and web URLs when there is no WebView, to an
 * external app through ACTION_VIEW, and loads other web URLs into the WebView. Mode 1 treats url
 * as HTML markup and loads it into the WebView. In either mode a failure is shown as a cannot-open
 * toast.
 */
package app.webbridge;

import app.util.ToastHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.raldevan.app.R;

import org.json.JSONObject;

/** Opens a URL externally or in the WebView, or loads a payment form page into the WebView. */
public final class UrlOpenTask implements Runnable {
    /**
     * 0 opens a URL, 1 loads HTML form markup; set only by the constructors.
     */
    public final int mode;
    public final JsBridge host;
    public final String url;
    public final Activity activity;
    public final WebView webView;

    /**
     * Mode 0: url is an address to open.
     */
    public UrlOpenTask(JsBridge host, String url, Activity activity, WebView webView) {
        this.mode = 0;
        this.host = host;
        this.url = url;
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Mode 1: url holds HTML markup; only the argument order differs from the other constructor.
     */
    public UrlOpenTask(JsBridge host, String url, WebView webView, Activity activity) {
        this.mode = 1;
        this.host = host;
        this.url = url;
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                JsBridge bridge = host;
                try {
                    // Scheme checks use a lower-cased copy, while the original url is what gets
                    // opened.
                    String u = url.toLowerCase();
                    // These two custom schemes always go to an external app.
                    if (u.startsWith("alipays://") || u.startsWith("alipay://")) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (u.startsWith("http://") || u.startsWith("https://")) {
                        if (webView == null) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else if (url.length() > 1800 || JsBridge.isAlipayHost(u)) {
                            String title = activity.getString(R.string.alipay_pay_loading);
                            // JSONObject.quote turns the URL into a JSON string, which is also a
                            // valid JavaScript string literal inside location.replace.
                            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                                    + "<title>" + title + "</title></head><body>"
                                    + "<p style=\"font-family:sans-serif;padding:24px;\">" + title + "</p>"
                                    + "<script>location.replace(" + JSONObject.quote(url) + ");</script></body></html>";
                            // featurePayPending, when non-empty, becomes the history URL of the
                            // loaded page; otherwise a resolved default mobile address is used.
                            String base = bridge.featurePayPending;
                            if (base == null || base.isEmpty()) {
                                base = app.net.UrlConnections.resolve("https://sonora.example/mobile/");
                            }
                            webView.loadDataWithBaseURL(app.net.UrlConnections.resolve("https://sonora.example/"), html,
                                    "text/html", "UTF-8", base);
                        } else {
                            webView.loadUrl(url);
                        }
                    } else {
                        // Any other scheme, such as tel:, goes to an external app.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    // Failures, including no app to handle the intent, end in a toast instead of
                    // propagating.
                    ToastHelper.showToast(activity, activity.getString(R.string.cannot_open_url), Toast.LENGTH_SHORT);
                }
                return;
            }
            case 1: {
            JsBridge bridge = host;
            try {
                String u = url;
                String lower = u.toLowerCase();
                String html;
                // Markup that already accesses forms or calls submit is loaded as given; otherwise
                // a script that submits the first form, if there is one, is appended, so a bare
                // form is submitted on load.
                if (lower.contains("document.forms") || lower.contains(".submit(")) {
                    html = u;
                } else {
                    html = u + "<script>try{var f=document.forms[0];if(f){f.submit();}}catch(e){}</script>";
                }
                String base = bridge.featurePayPending;
                if (base == null || base.isEmpty()) {
                    base = app.net.UrlConnections.resolve("https://sonora.example/mobile/");
                }
                // A fixed gateway origin is the base URL, so relative form actions resolve against
                // it; the history URL is chosen the same way as in mode 0.
                webView.loadDataWithBaseURL("https://openapi.alipay.com/", html,
                        "text/html", "UTF-8", base);
            } catch (Exception e) {
                ToastHelper.showToast(activity, activity.getString(R.string.cannot_open_url), Toast.LENGTH_SHORT);
            }
                return;
            }
        }
    }
}
