/*
 * Keeps one shared WebView for the mall video feed page and prefetches the feed's first page in
 * the background so the page can start with data. initWebView records the application context and
 * posts the WebView setup to the main thread. prefetchFeed reads that context to attach session
 * and country details, stores the result in feedData, and pushes it into the page if a WebView
 * already exists. releaseOnMainThread and releaseWebView stop page media and tear the WebView down
 * while keeping the container. destroyWebView also drops the container.
 */
package app.mall;

import app.account.SessionStore;
import app.net.UrlConnections;
import app.ui.handlers.MainTabResultListener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例管理商城视频 Feed WebView 及 feed 数据的后台预取。
 */
public final class MallFeedManager {
    public static final MallFeedManager INSTANCE = new MallFeedManager();

    public WebView webView;
    public FrameLayout container;
    public String currentUrl;
    public boolean loading;
    public volatile Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards prefetchFeed so that only the first caller starts a fetch, even if several threads
     * call it at once.
     */
    public final AtomicBoolean prefetchStarted = new AtomicBoolean(false);
    /** 后台预取的 feed JSON，null = 不可用。 */
    public volatile String feedData;
    /**
     * Becomes true only when the fetch finished without throwing, even if it produced no data;
     * after an exception it stays false.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public volatile MainTabResultListener listener;

    /** 在主线程释放 WebView；从其他线程调用时最多等待 2 秒。 */
    public final void releaseOnMainThread() {
        // Already on the main thread, so the release runs directly; waiting on the latch here
        // would deadlock, because the posted task could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseWebView();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            mainHandler.post(() -> {
                releaseWebView();
                latch.countDown();
            });
            try {
                // The wait is bounded, so on timeout this returns while the release may still run
                // later on the main thread.
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** 停止页面中的视频与媒体流后销毁 WebView，容器引用保留。 */
    public final void releaseWebView() {
        WebView wv = webView;
        // The fields are cleared before teardown, so the manager counts as released even if one of
        // the WebView calls below throws.
        if (wv != null) {
            webView = null;
            currentUrl = null;
            loading = false;
            try {
                // Stops every track on video elements that have a srcObject and on a page-global
                // media stream before the page is blanked, so camera or audio capture does not
                // outlive the view.
                wv.evaluateJavascript("(function(){try{document.querySelectorAll('video').forEach(function(v){if(v&&v.srcObject){v.srcObject.getTracks().forEach(function(t){try{t.stop()}catch(e){}});v.srcObject=null}});if(window.__higogoMediaStream){window.__higogoMediaStream.getTracks().forEach(function(t){try{t.stop()}catch(e){}});window.__higogoMediaStream=null}}catch(e){}})();",
                        null);
                wv.onPause();
                wv.pauseTimers();
                wv.stopLoading();
                wv.loadUrl("about:blank");
                wv.clearHistory();
                wv.removeAllViews();
                wv.destroy();
            } catch (Exception ignored) {}
            // Unlike destroyWebView, the container reference is kept and only emptied, so a later
            // setup can reuse it.
            ViewGroup host = container;
            if (host != null) {
                host.removeAllViews();
            }
        }
    }

    /**
     * Tears down the WebView without running the media-stopping script, and also forgets the
     * container.
     */
    public final void destroyWebView() {
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.destroy();
            } catch (Exception ignored) {}
            webView = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        currentUrl = null;
        loading = false;
    }

    /** 在后台预取 feed JSON，只执行一次。 */
    public final void prefetchFeed() {
        if (!prefetchStarted.compareAndSet(false, true)) return;
        // The context is captured at call time. If initWebView has not run yet it is null, and the
        // request goes out with no session key or country code.
        final Context ctx = appContext;
        Thread thread = new Thread(() -> {
            try {
                feedData = fetchFeedJson(ctx);
                initialized.set(true);
                if (feedData != null) {
                    mainHandler.post(() -> {
                        // Runs on the main thread because WebView calls must happen there. If no
                        // WebView exists yet, the data stays in feedData for later use.
                        if (webView != null) {
                            injectBootFeed(webView, feedData);
                        }
                    });
                }
            } catch (Exception ignored) {}
        }, "mall-feed-prefetch");
        thread.start();
    }

    /** 请求 feed 第一页；成功时返回 data 对象的 JSON 文本，否则返回 null。 */
    public static String fetchFeedJson(Context context) throws IOException, JSONException {
        // Posts for page 1 with page size 1, using a 4 s connect and 6 s read timeout.
        HttpURLConnection connection = (HttpURLConnection) UrlConnections.open("https://www.mall.example/mall/mini/video/feed");
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(6000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        if (context != null) {
            try {
                String sessionKey = SessionTokenCache.getSessionToken(context);
                if (sessionKey != null && !sessionKey.isEmpty()) {
                    connection.setRequestProperty("SessionKey", sessionKey);
                }
            } catch (Exception ignored) {}
        }
        byte[] body;
        try {
            JSONObject params = new JSONObject();
            params.put("pageNum", 1);
            params.put("pageSize", 1);
            if (context != null) {
                try {
                    String countryCode = SessionStore.getInstance(context).getSelectedCountryCode();
                    if (countryCode != null && !countryCode.isEmpty()) {
                        params.put("countryCode", countryCode);
                    }
                } catch (Exception ignored) {}
            }
            body = params.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // If building the JSON fails, a fixed body without a country code is sent instead.
            body = "{\"pageNum\":1,\"pageSize\":1}".getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body);
        }

        int code = connection.getResponseCode();
        // For a non-2xx status the error body is still read and the connection closed, but the
        // method then returns null.
        InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            connection.disconnect();
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            // The lines are joined without newlines, which is harmless for JSON.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            connection.disconnect();
        }

        if (code >= 200 && code < 300) {
            JSONObject root = new JSONObject(sb.toString());
            int retCode = root.optInt("code", -1);
            // Accepts a numeric or string code of 0. For example, {"code":0,"data":{...}} returns
            // the data text, while a missing code or a missing data object yields null.
            if (retCode == 0 || "0".equals(root.optString("code", ""))) {
                JSONObject data = root.optJSONObject("data");
                return data != null ? data.toString() : null;
            }
        }
        return null;
    }

    /**
     * url must be non-null. Only the part from the first '#' is checked: "…/#/" and "…/#/?tab=1"
     * match, as does "…/#/pages/index/index?x=1", but "…/#/pages/cart" and URLs without '#' do
     * not.
     */
    public static boolean isFeedPageUrl(String url) {
        String trimmed = url.trim();
        int hashIndex = trimmed.indexOf('#');
        if (hashIndex < 0) {
            return false;
        }
        String fragment = trimmed.substring(hashIndex);
        return "#/".equals(fragment)
                || fragment.startsWith("#/?")
                || "#/pages/index/index".equals(fragment)
                || fragment.startsWith("#/pages/index/index?");
    }

    public static void injectBootFeed(WebView wv, String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            // json is spliced in as a JavaScript expression, so it must be valid JSON text. The
            // page receives it through a window global and a custom event, and any script error is
            // swallowed inside the page.
            String script = "(function(){try{window.__raldevanBootFeed=" + json
                    + ";window.dispatchEvent(new Event('raldevan-boot-feed'));}catch(e){}})();";
            wv.evaluateJavascript(script, null);
        } catch (Exception ignored) {}
    }

    public final void initWebView(Activity activity) {
        // Prevents a second setup while one is in flight or a WebView already exists; loading is
        // reset when the WebView is released or destroyed.
        if (loading || webView != null) return;
        loading = true;
        // Must be set before prefetchFeed runs for the prefetch to carry the session key and
        // country code.
        appContext = activity.getApplicationContext();
        final String feedUrl = MallApi.buildHomeUrl();
        mainHandler.post(new MallWebViewSetupTask(this, activity, feedUrl, 0));
    }
}
