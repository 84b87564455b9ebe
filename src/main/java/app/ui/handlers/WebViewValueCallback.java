/*
 * Receives two kinds of asynchronous values. Kind 0 takes a JavaScript check result for a
 * MallWebActivity WebView. When the page does not answer true, it adds the RaldevanNative bridge
 * again and reloads. Any other kind stores an openid in SessionStore and then runs a TaskRunner.
 */
package app.ui.handlers;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.account.SessionStore;
import app.mall.TaskRunner;
import app.webbridge.MallShootBridge;
import com.raldevan.app.ui.MallWebActivity;

public final class WebViewValueCallback implements ValueCallback {
    public final int kind;
    public final Object owner;
    public final Object target;

    public WebViewValueCallback(Object owner, int kind, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Object target = this.target;
        Object owner = this.owner;
        switch (this.kind) {
            case 0: {
                String result = (String) value;
                MallWebActivity activity = (MallWebActivity) owner;
                if (activity.isWebViewAlive()) {
                    WebView current = activity.webView;
                    WebView view = (WebView) target;
                    // Re-register the bridge when the page reports it missing
                    if (current == view && !"true".equalsIgnoreCase(result != null ? result.replace("\"", "").trim() : "")) {
                        try {
                            view.removeJavascriptInterface("RaldevanNative");
                            view.addJavascriptInterface(new MallShootBridge(activity, view), "RaldevanNative");
                            // An added JavaScript interface reaches the page only after a load,
                            // which is why the page is reloaded.
                            view.reload();
                        } catch (Exception e) {
                        }
                    }
                }
                return;
            }
            default: {
                SessionStore store = (SessionStore) owner;
                String openId = (String) value;

                // The TaskRunner runs even when saving fails, on the thread that delivered the
                // value.
                try {
                    store.saveMaterialOpenId(openId);
                    store.getMaterialOpenId();
                } catch (Exception e) {
                    e.getMessage();
                }

                ((TaskRunner) target).run();
                return;
            }
        }
    }
}
