package app.ui.handlers;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.account.SessionStore;

/**
 * Receives the user openid the audio page keeps in its local storage and stores it as the
 * material openid, so native screens use the same account as the page. An empty value is ignored.
 */
public final class UserIdCallback implements ValueCallback<String> {
    public final WebView webView;
    public final int kind;

    public UserIdCallback(WebView webView, int kind) {
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String value) {
        // evaluateJavascript answers with JSON, so the string arrives quoted.
        String openId = value != null ? value.replace("\"", "").trim() : "";
        if (openId.isEmpty() || "null".equals(openId)) {
            return;
        }
        SessionStore.getInstance(webView.getContext()).saveMaterialOpenId(openId);
    }
}
