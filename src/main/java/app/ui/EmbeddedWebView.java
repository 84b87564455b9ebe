/*
 * Builds a full-size dark WebView container with a draggable exit button and loads a page from
 * configJson's url plus project, session and phone query parameters. The constructor either stays
 * GONE when deferred or calls hide(), which makes the view visible. hide() loads at once when
 * DeviceHelper resolves a product number and otherwise hands the work to a HostActionTask thread.
 * ShellChromeClient and JsBridge get the WebViewCallbacks listener, while WebPageClient gets this
 * container. The listener also hears attach and detach. payUrl and the callback fields are
 * volatile so writes on one thread are seen on others, and this class starts threads that receive
 * the instance.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

import app.account.AppUtils;
import app.account.SessionStore;
import app.account.WebViewCallbacks;
import app.device.DeviceHelper;
import app.mall.MallWalletHelper;
import app.mall.MultiTaskRunnable;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.webbridge.JsBridge;

import com.raldevan.app.R;

// 可嵌入的 WebView 容器：按配置中的 url 加载页面，并附带项目号与登录会话参数。
public final class EmbeddedWebView extends FrameLayout implements WebContainer {

    public final JSONObject configJson;
    public final JSONObject paramsJson;
    public final String projectNo;
    public final WebViewCallbacks listener;
    public final WebView webView;

    public volatile String payUrl;
    public volatile String callbackUrl;
    public volatile String callbackTitle;
    /**
     * status starts at 3 and is overwritten with the code passed to onError, alongside the url and
     * message.
     */
    public volatile int status = 3;

    public EmbeddedWebView(Context context, JSONObject configJson, String url,
                            JSONObject paramsJson, String projectNo,
                            WebViewCallbacks listener, boolean deferred) {
        super(context);
        this.listener = listener;
        this.configJson = configJson;
        this.paramsJson = paramsJson;
        this.projectNo = projectNo != null ? projectNo : "";
        String normalized;
        // url must be non-null. An empty url leaves payUrl null; otherwise the normalized code is
        // kept when valid, and the raw trimmed url is used when it is not.
        if (url.isEmpty()) {
            normalized = null;
        } else {
            normalized = AppUtils.normalizeCode(url);
            if (!AppUtils.isValidCode(normalized)) {
                normalized = url.trim();
            }
        }
        this.payUrl = normalized;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFF0F1419);

        webView = new WebView(context);
        MallWalletHelper.configureWebView(webView);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (listener != null) {
            // The bridge is exposed to page scripts as AudioNative only when a listener exists;
            // without one, pages get no native interface.
            webView.addJavascriptInterface(new JsBridge(listener, webView), "AudioNative");
        }

        webView.setWebChromeClient(new ShellChromeClient(listener, 1));
        webView.setWebViewClient(new WebPageClient(this, context, 1));
        addView(webView);

        FrameLayout exitButton = AudioAppUtils.createExitButton(context);
        addView(exitButton);
        // Touches on the exit button go through bindDraggableTouch, with HostActionTask mode 2 as
        // its action.
        AudioAppUtils.bindDraggableTouch(this, exitButton, new HostActionTask(this, 2));

        // 延迟模式下先隐藏，等外部再调用加载。
        if (deferred) {
            setVisibility(GONE);
            return;
        }
        // Containers that are not deferred start loading right away through hide(), which also
        // makes them visible.
        hide();
    }

    public static boolean handleAlipayScheme(EmbeddedWebView view, String url) {
        if (url == null || url.isEmpty()) return false;
        String lower = url.toLowerCase();
        if (lower.startsWith("alipays://") || lower.startsWith("alipay://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the intent start even when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                ToastHelper.showToast(view.getContext(), R.string.alipay_not_installed);
            }
            return true;
        }
        return false;
    }

    // 未登录时回主线程处理，已登录时在后台线程处理会话。
    @Override
    public void show() {
        SessionStore store = SessionStore.getInstance(getContext());
        // Without an access token, HostActionTask mode 0 is posted to the UI thread and no session
        // thread is started.
        if (!store.hasAccessToken()) {
            post(new HostActionTask(this, 0));
            return;
        }
        new Thread(new MultiTaskRunnable(this, store, false, 13)).start();
    }

    // 显示并加载页面：能直接解析出项目号时立即加载，否则在后台线程获取。
    @Override
    public void hide() {
        setVisibility(VISIBLE);
        String resolvedProductNo = DeviceHelper.resolveProductNo(getContext(), paramsJson, projectNo);
        // The resolved number overwrites payUrl before loading, replacing the value chosen in the
        // constructor.
        if (!resolvedProductNo.isEmpty()) {
            payUrl = resolvedProductNo;
            loadPayPage(payUrl, configJson);
            return;
        }
        new Thread(new HostActionTask(this, 1)).start();
    }

    @Override
    public void reload() {
        // Posting through webView runs the reload on the UI thread, so callers on any thread can
        // use it.
        webView.post(new HostActionTask(this, 3));
    }

    @Override
    public void onError(int code, String url, String msg) {
        callbackUrl = url;
        callbackTitle = msg;
        status = code;
    }

    public void loadPayPage(String code, JSONObject configJson) {
        String pageUrl;
        // A missing config or an empty url gives a null page address, which is passed to
        // AppUtils.parseUri unchanged.
        if (configJson == null || (pageUrl = configJson.optString("url", "")).isEmpty()) {
            pageUrl = null;
        }
        SessionStore store = SessionStore.getInstance(getContext());
        // The token is read only when the store reports one, and phone is appended only together
        // with a non-blank token.
        String sessionKey = store.hasAccessToken() ? store.getAccessToken() : null;
        String mobile = store.getPhone();
        Uri.Builder builder = AppUtils.parseUri(pageUrl)
                .buildUpon()
                .appendQueryParameter("raldevan", "1")
                .appendQueryParameter("step", String.valueOf(3))
                .appendQueryParameter("shell", "product-dat")
                .appendQueryParameter("lang", com.bumptech.glide.d_2.k(null))
                .appendQueryParameter("_wv", "202610081700");
        String normalizedCode = AppUtils.normalizeCode(code);
        // projectNo is added only when the normalized code passes validation; an invalid code
        // still loads the page without it.
        if (AppUtils.isValidCode(normalizedCode)) {
            builder.appendQueryParameter("projectNo", normalizedCode);
        }
        if (sessionKey != null && !sessionKey.trim().isEmpty()) {
            builder.appendQueryParameter("token", sessionKey.trim());
            if (!mobile.trim().isEmpty()) {
                builder.appendQueryParameter("phone", mobile.trim());
            }
        }
        String finalUrl = builder.build().toString();
        webView.loadUrl(finalUrl);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.handleAction(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The listener is notified first, while webView is still a child of this container and not
        // yet destroyed.
        if (listener != null) {
            listener.handleResult(this);
        }
        removeView(webView);
        webView.destroy();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reloads only on a real change to a non-zero size; the first layout from 0x0 to 1080x1920
        // counts and reloads once.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            reload();
        }
    }

    @Override
    public void setEmbeddedVisibility(int visibility) {
        setVisibility(visibility);
    }
}
