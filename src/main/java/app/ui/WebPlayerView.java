/*
 * Full-screen container that hosts a WebView and a draggable exit button. It resolves a project
 * number, builds a page URL from the config, the session token and the phone, and loads it. Attach
 * and detach are reported to the optional WebViewCallbacks. Detach also destroys the WebView, and
 * any real size change reloads. The status, device id and name fields are volatile because onError
 * and the helper tasks may run on other threads.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.regex.Pattern;

import org.json.JSONObject;

import app.account.AppUtils;
import app.account.SessionStore;
import app.account.WebViewCallbacks;
import app.device.DeviceHelper;
import app.mall.MallWalletHelper;
import app.mall.MultiTaskRunnable;
import app.mall.WebViewRunnable;
import app.runner.StringUtils;
import app.util.AudioAppUtils;
import app.webbridge.JsBridge;

public final class WebPlayerView extends FrameLayout implements WebContainer {
    public final WebViewCallbacks listener;
    public final WebView webView;
    public final JSONObject config;
    public final JSONObject params;
    public volatile String projectNo;
    public final String defaultShell;
    public volatile int status = 4;
    public volatile String deviceId;
    public volatile String deviceName;

    /**
     * rawProjectNo must not be null because isEmpty is called on it directly. An empty value
     * leaves projectNo null. Otherwise the normalized code is used, and if that fails validation
     * the trimmed raw text is used instead.
     */
    public WebPlayerView(Context context, JSONObject config, String rawProjectNo, JSONObject params, String shell, WebViewCallbacks callback, boolean hidden) {
        super(context);
        this.listener = callback;
        this.config = config;
        this.params = params;
        // defaultShell is never null, so later lookups can pass it without checks.
        this.defaultShell = shell != null ? shell : "";
        String code;
        if (rawProjectNo.isEmpty()) {
            code = null;
        } else {
            code = AppUtils.normalizeCode(rawProjectNo);
            if (!AppUtils.isValidCode(code)) {
                code = rawProjectNo.trim();
            }
        }
        this.projectNo = code;
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setBackgroundColor(-15789031);
        this.webView = new WebView(context);
        MallWalletHelper.configureWebView(this.webView);
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The "AudioNative" JavaScript bridge is only registered when a callback exists, so pages
        // loaded without one cannot reach native code.
        if (this.listener != null) {
            this.webView.addJavascriptInterface(new JsBridge(this.listener, this.webView), "AudioNative");
        }
        this.webView.setWebChromeClient(new ShellChromeClient(this.listener, 0));
        this.webView.setWebViewClient(new WebPageClient(this, context, 0));
        addView(this.webView);
        FrameLayout slot = AudioAppUtils.createExitButton(context);
        addView(slot);
        Runnable onTap = new ShellTask(this, 1);
        // Touch on the exit button is bound to drag this whole view, and a tap runs ShellTask
        // action 1.
        AudioAppUtils.bindDraggableTouch(this, slot, onTap);
        // With hidden false, hide() runs, which sets the view VISIBLE and starts loading the page.
        if (hidden) {
            setVisibility(View.GONE);
        } else {
            hide();
        }
    }

    /** Stores the project number in the page's local storage and notifies the page's handlers. */
    public static void injectProjectNo(WebView view, String rawProjectNo) {
        // Null, empty and invalid numbers are ignored with no error.
        if (view != null && rawProjectNo != null && !rawProjectNo.isEmpty()) {
            String code = AppUtils.normalizeCode(rawProjectNo);
            if (AppUtils.isValidCode(code)) {
                // Backslashes are escaped before quotes so the added quote escapes are not
                // doubled; for example a'b becomes a\'b inside the JS string literal.
                String escaped = code.replace("\\", "\\\\").replace("'", "\\'");
                String js = StringUtils.concat("(function(){var p='", escaped, "';try{localStorage.setItem('current_project_no',p);}catch(e){}window.__raldevanPendingEmbeddedProjectNo=p;if(typeof window.__raldevanEmbeddedProjectNo==='function'){window.__raldevanEmbeddedProjectNo({projectNo:p});}if(typeof refreshProjectNoDependentViews==='function')refreshProjectNoDependentViews();})();");
                // Posted so that the script runs on the WebView's thread even when called from
                // elsewhere.
                view.post(new WebViewRunnable(view, js, 1));
            }
        }
    }

    @Override
    public final void show() {
        SessionStore store = SessionStore.getInstance(this.getContext());
        // Without stored user JSON the work goes to the UI thread through ShellTask 3. Otherwise
        // MultiTaskRunnable 11 runs on a new background thread.
        if (!store.hasUserJson()) {
            this.post(new ShellTask(this, 3));
            return;
        }
        Thread t = new Thread(new MultiTaskRunnable(this, store, false, 11));
        t.start();
    }

    @Override
    public final void hide() {
        this.setVisibility(View.VISIBLE);
        // resolveProductNo must return non-null. A non-empty result is loaded at once, and an
        // empty one hands off to ShellTask 2 on a background thread.
        String code = DeviceHelper.resolveProductNo(this.getContext(), this.params, this.defaultShell);
        if (!code.isEmpty()) {
            this.projectNo = code;
            JSONObject selected = this.config;
            this.loadPage(this.projectNo, selected);
            return;
        }
        Thread t = new Thread(new ShellTask(this, 2));
        t.start();
    }

    @Override
    public final void reload() {
        // Posted to the WebView's queue, so calls from any thread run on its thread.
        this.webView.post(new ShellTask(this, 0));
    }

    @Override
    public final void onError(int code, String id, String name) {
        this.deviceId = id;
        this.deviceName = name;
        this.status = code;
    }

    public final void loadPage(String code, JSONObject config) {
        // A missing or empty "url" passes null as the base to parseUri.
        String url = config != null ? config.optString("url", "") : "";
        String baseUrl = url.isEmpty() ? null : url;
        SessionStore store = SessionStore.getInstance(this.getContext());
        String accessToken = store.hasUserJson() ? store.getAccessToken() : null;
        String phone = store.getPhone();
        int step = 4;
        String shell = "audio-device";
        if (config != null) {
            Pattern pattern = AppUtils.CODE_PATTERN;
            // step stays 4 unless the key is present, and optInt also falls back to 4 when the
            // value is not an int.
            if (config.has("step")) {
                step = config.optInt("step", 4);
            }
            String rawShell = config.optString("shell", "").trim();
            if (!rawShell.isEmpty()) {
                shell = rawShell;
            }
        }
        Uri base = AppUtils.parseUri(baseUrl);
        // Example: config {"step":2} with no session gives step=2, shell=audio-device, no token
        // and no phone.
        Uri.Builder builder = base.buildUpon().appendQueryParameter("raldevan", "1").appendQueryParameter("step", String.valueOf(step)).appendQueryParameter("_wv", "202610081700").appendQueryParameter("lang", com.bumptech.glide.d_2.k(null));
        if (!shell.isEmpty()) {
            builder.appendQueryParameter("shell", shell);
        }
        String normalized = AppUtils.normalizeCode(code);
        // The projectNo parameter is added only when the normalized code is valid; otherwise the
        // page loads without it.
        if (AppUtils.isValidCode(normalized)) {
            builder.appendQueryParameter("projectNo", normalized);
        }
        // phone is sent only with a non-blank token, and getPhone must not return null since trim
        // is called on it.
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            builder.appendQueryParameter("token", accessToken.trim());
            if (!phone.trim().isEmpty()) {
                builder.appendQueryParameter("phone", phone.trim());
            }
        }
        String result = builder.build().toString();
        this.webView.loadUrl(result);
    }

    @Override
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.listener != null) {
            this.listener.handleAction(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The listener hears of the detach while the WebView still exists; after destroy() it must
        // not be used again.
        if (this.listener != null) {
            this.listener.handleResult(this);
        }
        this.removeView(this.webView);
        this.webView.destroy();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a positive size that differs from the old one reloads, so the first layout from 0x0
        // to 1080x1920 reloads, while a repeat of the same size or a collapse to zero does not.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            this.reload();
        }
    }

    @Override
    public void setEmbeddedVisibility(int visibility) {
        this.setVisibility(visibility);
    }
}
