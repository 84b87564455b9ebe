/*
 * Lets page JavaScript in a WebView drive native features such as audio extraction and preview,
 * saving audio, page navigation, Bluetooth devices, firmware updates, accessories and login, and
 * lets native code send results back to the page. Each exposed method parses an optional JSON
 * payload, falling back to defaults when keys are missing or the JSON is malformed. It then queues
 * work either on the UI thread through the host activity or on a single background executor.
 * Results return through static send helpers, which post a script that calls a window callback and
 * fires a matching CustomEvent. A static list of weak references tracks live bridges so that
 * broadcast methods can reach every WebView.
 */
package app.webbridge;

import app.mall.WebViewRunnable;
import app.mall.TaskRunner;
import app.mall.ActionTask;

import app.ui.WebViewActionTask;
import app.ui.ActivityTask;
import app.ui.BackgroundTask;

import app.ui.handlers.UiTask;

import app.util.WebFileChooser;
import app.util.ActionRunnable;

import app.activity.ActivityActionTask;

import app.media.util.AppHelper;

import app.account.WebViewCallbacks;
import app.account.SessionStore;
import app.account.AppUtils;

import app.ble.BleListener;
import app.ble.OtaParams;
import app.ble.ScanResultRunnable;

import ble.BleManager;

import ble.BleLogger;

import app.core.ResultUiTask;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Holds its host and WebView only through weak references, so each entry point first checks
 * whether they are still alive and quietly does nothing, or reports failure, when they are gone.
 */
public final class JsBridge {
    /** 所有存活的桥接实例（弱引用）。 */
    public static final CopyOnWriteArrayList<WeakReference<JsBridge>> instances = new CopyOnWriteArrayList<>();
    public BleListener bleListener;
    /**
     * The current preview player; getPreviewAudioPositionMs reads it under playerLock, and
     * releasePreviewAudio stops, releases and clears it.
     */
    public MediaPlayer previewPlayer;
    /**
     * Temporary file that backs the preview player; releasePreviewAudio deletes it and clears the
     * field.
     */
    public File previewFile;
    /**
     * Volatile because JavaScript calls write it from the bridge thread, while other threads may
     * read it. An empty string means marked with no name, and null means cleared.
     */
    public volatile String featurePayPending;
    /**
     * A single worker thread, so extraction, preview loading and save jobs run one at a time, in
     * the order the page submitted them.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Object playerLock = new Object();
    /**
     * Incremented once per loadPreviewAudio call; the new value goes to the preview task as that
     * request's generation.
     */
    public final AtomicLong requestCounter = new AtomicLong(0L);
    public final WeakReference<WebViewCallbacks> hostRef;
    public final WeakReference<WebView> webViewRef;

    /**
     * Registers the new bridge in the static list, then prunes cleared entries so the list does
     * not keep growing as bridges are created and collected.
     */
    public JsBridge(WebViewCallbacks host, WebView webView) {
        hostRef = new WeakReference<>(host);
        webViewRef = new WeakReference<>(webView);
        instances.add(new WeakReference<>(this));
        pruneInstances();
    }

    /**
     * A plain substring test: any of four fixed host fragments found anywhere in the string makes
     * it return true.
     */
    public static boolean isAlipayHost(String url) {
        return url.contains("alipay.com") || url.contains("alipay.dev") || url.contains("alipayobjects.com")
                || url.contains("alipay.net");
    }

    /**
     * 页面准备就绪。
     */
    @JavascriptInterface
    public void pageReady(String projectNo) {
        // Skips the call when the host has been collected. The trimmed project number, with null
        // turned into an empty string, is handed to action 1 on the UI thread.
        WebViewCallbacks h = hostRef.get();
        if (h == null) return;
        Activity act = h.getActivity();
        final String pn = projectNo == null ? "" : projectNo.trim();
        act.runOnUiThread(new ActionRunnable(act, 1, pn));
    }

    /**
     * 向 WebView 投递一次延迟动作。
     */
    public static void dispatchDeferred(WebView wv) {
        // Posting to the WebView queues action 4 on the UI thread after any work already pending
        // there.
        if (wv == null) return;
        wv.post(new WebViewActionTask(wv, 4));
    }

    /**
     * 提取视频音频。
     * 结果经 {@link #sendExtractAudioDone} 回传 {@code __raldevanExtractAudioDone}。
     */
    @JavascriptInterface
    public void extractVideoAudio(String payloadJson) {
        // Missing or malformed JSON leaves requestId empty and maxSeconds at 30.
        WebView wv = webViewRef.get();
        WebViewCallbacks host = hostRef.get();
        String requestId = "";
        int maxSeconds = 30;
        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                JSONObject o = new JSONObject(payloadJson);
                requestId = o.optString("requestId", "").trim();
                maxSeconds = o.optInt("maxSeconds", 30);
            } catch (Exception ignored) {
            }
        }
        // A timestamp id such as ex_1700000000000 makes sure every reply carries a requestId the
        // page can match.
        if (requestId.isEmpty()) requestId = "ex_" + System.currentTimeMillis();
        // Reports a fixed error message. When the WebView itself is gone, sendExtractAudioDone
        // returns at once, so the page receives nothing.
        if (host == null || wv == null) {
            sendExtractAudioDone(wv, requestId, false, null, null, null, "\u539f\u751f\u6865\u63a5\u4e0d\u53ef\u7528");
            return;
        }
        Activity act = host.getActivity();
        // The URI of the chooser's pending pick is read now, before the job is queued, so the job
        // works on the pick that was pending at call time.
        final Uri ex = WebFileChooser.pendingUri;
        executor.execute(new UiTask(ex, wv, requestId, act, maxSeconds, 3));
    }

    /**
     * 本地试听。
     * 结果经 {@link #sendPreviewAudioLoaded} 回传 {@code __raldevanPreviewAudioLoaded}。
     *
     * @param payloadJson {@code {"requestId":"pv_0","base64":"...","mime":"audio/mpeg","preferLastPick":true}}
     */
    @JavascriptInterface
    public void loadPreviewAudio(String payloadJson) {
        // The preference flag is overwritten only when the key is present, so an absent
        // preferLastPick stays true.
        WebView wv = webViewRef.get();
        String requestId = "";
        String base64 = "";
        String mime = "audio/mpeg";
        boolean preferLastPick = true;
        long jsPickGen = 0L;
        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                JSONObject o = new JSONObject(payloadJson);
                requestId = o.optString("requestId", "").trim();
                base64 = o.optString("base64", "");
                mime = o.optString("mime", "audio/mpeg");
                if (o.has("preferLastPick")) preferLastPick = o.optBoolean("preferLastPick", true);
                jsPickGen = o.optLong("pickGeneration", 0L);
            } catch (Exception ignored) {
            }
        }
        // Without a requestId a timestamp id with the pv_ prefix is used.
        if (requestId.isEmpty()) requestId = "pv_" + System.currentTimeMillis();
        // The generation counter advances even when the request is later dropped because the
        // WebView is gone.
        final long gen = requestCounter.incrementAndGet();
        // An explicit positive pickGeneration from the page wins. Otherwise the chooser's current
        // counter is used when preferring the last pick, and 0 when not. For example,
        // pickGeneration 5 gives 5; no pickGeneration with the chooser counter at 7 gives 7;
        // preferLastPick false gives 0.
        final long pickGen = jsPickGen > 0 ? jsPickGen : (preferLastPick
            ? WebFileChooser.requestCounter.get() : 0L);
        if (wv == null) return;
        // With no last pick to fall back on, an empty base64 has nothing to play, so a failure
        // with duration 0 is reported.
        if (!preferLastPick && TextUtils.isEmpty(base64)) {
            sendPreviewAudioLoaded(wv, requestId, false, 0f, "\u8bd5\u542c\u6570\u636e\u4e3a\u7a7a");
            return;
        }
        // The preview task gets this bridge, the generation and the pick generation together with
        // the audio data.
        executor.execute(new PreviewTask(this, gen, mime, preferLastPick, pickGen, base64, wv, requestId));
    }

    /**
     * 控制本地试听播放（play 等动作及定位）。
     */
    @JavascriptInterface
    public void controlPreviewAudio(String payloadJson) {
        // On malformed JSON the action stays play and the position resets to 0.
        String action = "play";
        int positionMs = 0;
        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                JSONObject o = new JSONObject(payloadJson);
                action = o.optString("action", "play");
                positionMs = o.optInt("positionMs", 0);
            } catch (Exception ignored) {
                positionMs = 0;
            }
        }
        // Trimmed and lowercased with the default locale, so the task compares against a
        // normalized action name.
        final String act = action == null ? "" : action.trim().toLowerCase();
        // Negative positions are clamped, so -200 becomes 0.
        final int pos = Math.max(0, positionMs);
        // Posted to the main looper because media player control happens on the UI thread, not on
        // the bridge thread that JavaScript calls run on.
        new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, act, pos, 24));
    }

    /**
     * Reads the player under playerLock. It returns 0 when there is no player or when the player
     * throws, for example when it is in a state that does not allow position queries. A negative
     * position is clamped to 0.
     */
    @JavascriptInterface
    public int getPreviewAudioPositionMs() {
        synchronized (playerLock) {
            try {
                MediaPlayer player = previewPlayer;
                if (player == null) {
                    return 0;
                }
                return Math.max(0, player.getCurrentPosition());
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /** 停止并释放试听播放器，删除试听临时文件。 */
    public final void releasePreviewAudio() {
        // Stop and release sit in separate try blocks, so a failing stop still lets release run
        // and the field still gets cleared.
        MediaPlayer player = previewPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            try {
                previewPlayer.release();
            } catch (Exception ignored) {
            }
            previewPlayer = null;
        }
        // The temp file is deleted only if it still exists; the field is cleared either way.
        File file = previewFile;
        if (file != null && file.exists()) {
            previewFile.delete();
        }
        previewFile = null;
    }

    /**
     * True while the file chooser holds a pending URI from the user's last pick.
     */
    @JavascriptInterface
    public boolean hasLastPickedFile() {
        return WebFileChooser.pendingUri != null;
    }

    /**
     * The cached copy counts only when the file exists, is at least 64 bytes long, and the
     * chooser's pendingSize equals its current request counter.
     */
    @JavascriptInterface
    public boolean hasLastPickedCache() {
        File f = WebFileChooser.pendingFile;
        return f != null && f.exists() && f.length() >= 64
            && WebFileChooser.pendingSize == WebFileChooser.requestCounter.get();
    }

    /**
     * The page can pass this value back as pickGeneration to loadPreviewAudio to pin a preview to
     * a specific pick.
     */
    @JavascriptInterface
    public long getPickGeneration() {
        return WebFileChooser.requestCounter.get();
    }

    /**
     * Constant true, so the page can tell that this bridge supports audio extraction.
     */
    @JavascriptInterface
    public boolean canExtractVideoAudio() {
        return true;
    }

    /**
     * Constant true, so the page can tell that this bridge supports preview playback.
     */
    @JavascriptInterface
    public boolean canPlayPreviewAudio() {
        return true;
    }

    /**
     * Constant true, so the page can tell that this bridge supports saving audio.
     */
    @JavascriptInterface
    public boolean canSaveAudioToLocal() {
        return true;
    }

    /**
     * 保存音频到手机本地。
     * 结果经 {@link #sendSaveAudioDone} 回传 {@code __raldevanSaveAudioDone}。
     *
     * @param payloadJson {@code {"requestId":"sv_1","base64":"...","audioUrl":"https://...","fileName":"xxx.mp3","mime":"audio/mpeg"}}
     */
    @JavascriptInterface
    public void saveAudioToLocal(String payloadJson) {
        // Each field accepts two key spellings, tried in order: url then audioUrl, fileName then
        // filename, base64 then data, mime then mimeType. All values are trimmed.
        WebView wv = webViewRef.get();
        WebViewCallbacks host = hostRef.get();
        String requestId = "";
        String base64 = "";
        String audioUrl = "";
        String fileName = "";
        String mime = "audio/mpeg";
        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                JSONObject o = new JSONObject(payloadJson);
                requestId = o.optString("requestId", "").trim();
                audioUrl = o.optString("url", o.optString("audioUrl", "")).trim();
                fileName = o.optString("fileName", o.optString("filename", "")).trim();
                base64 = o.optString("base64", o.optString("data", "")).trim();
                mime = o.optString("mime", o.optString("mimeType", "audio/mpeg")).trim();
            } catch (Exception ignored) {
            }
        }
        // No reply is sent when the WebView or the host is gone.
        if (wv == null || host == null) return;
        // An explicit but blank mime falls back to audio/mpeg.
        if (mime.isEmpty()) mime = "audio/mpeg";
        Activity act = host.getActivity();
        // The background save job gets the application context plus the host, the WebView and the
        // request fields.
        Context appContext = act.getApplicationContext();
        final String rid = requestId;
        final String url = audioUrl;
        final String outName = fileName;
        final String b64 = base64;
        final String outMime = mime;
        final WebView targetWv = wv;
        final WebViewCallbacks hostRef2 = host;
        // The save job runs on the shared single-thread executor, after any extraction or preview
        // work already queued.
        executor.execute(new ResultDispatchTask(url, appContext, outName, b64, outMime, targetWv, rid, hostRef2));
    }

    /**
     * Constant true, so the page can check whether the native bridge is injected.
     */
    @JavascriptInterface
    public boolean isAvailable() {
        return true;
    }

    @JavascriptInterface
    public void openPayFormHtml(String html) {
        // Blank HTML is ignored. Both an activity and a live WebView are required before the open
        // task is queued.
        final String h = html == null ? "" : html.trim();
        if (h.isEmpty()) return;
        WebView wv = webViewRef.get();
        WebViewCallbacks host = hostRef.get();
        Activity act = host != null ? host.getActivity() : null;
        if (act == null || wv == null) return;
        act.runOnUiThread(new UrlOpenTask(this, h, wv, act));
    }

    /** 打开 URL。 */
    @JavascriptInterface
    public void openUrl(String url) {
        // Unlike openPayFormHtml, the task is queued even when the WebView has been collected;
        // only an activity is required.
        final String target = url == null ? "" : url.trim();
        if (target.isEmpty()) return;
        WebView wv = webViewRef.get();
        WebViewCallbacks host = hostRef.get();
        Activity act = host != null ? host.getActivity() : null;
        if (act != null) {
            act.runOnUiThread(new UrlOpenTask(this, target, act, wv));
        }
    }

    /**
     * Blank URLs are ignored; the trimmed target goes to action 3 on the UI thread.
     */
    @JavascriptInterface
    public void openExternalUrl(String url) {
        final String target = url == null ? "" : url.trim();
        if (target.isEmpty()) return;
        WebViewCallbacks host = hostRef.get();
        Activity act = host != null ? host.getActivity() : null;
        if (act != null) {
            act.runOnUiThread(new ActionRunnable(act, 3, target));
        }
    }

    /** 打开客服，可带预填文本（prefill 或订单号）。 */
    @JavascriptInterface
    public void openCustomerService(String arg) {
        // The argument is optional JSON, and its prefill text is chosen in order. An explicit
        // prefill comes first. Otherwise a non-empty orderNo is formatted into a string resource.
        // If neither applies, prefill stays null. For example, {"orderNo":"A1"} yields the
        // resource text filled with A1.
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        String prefill = null;
        try {
            if (arg != null && !arg.trim().isEmpty()) {
                JSONObject o = new JSONObject(arg);
                String text = o.optString("prefill", "").trim();
                if (text.isEmpty()) {
                    String orderNo = o.optString("orderNo", "").trim();
                    if (!orderNo.isEmpty()) {
                        text = act.getString(2131886199, orderNo);
                    }
                }
                if (!text.isEmpty()) {
                    prefill = text;
                }
            }
        } catch (Exception ignored) {
        }
        act.runOnUiThread(new ActionRunnable(act, 2, prefill));
    }

    /**
     * Queues activity task 9 on the UI thread when an activity is available.
     */
    @JavascriptInterface
    public void openEditProfile() {
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        act.runOnUiThread(new ActivityTask(act, 9));
    }

    /**
     * The argument is ignored; this overload queues the same task 9 as the no-argument form.
     */
    @JavascriptInterface
    public void openEditProfile(String arg) {
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        act.runOnUiThread(new ActivityTask(act, 9));
    }

    /**
     * Queues activity task 11 on the UI thread when an activity is available.
     */
    @JavascriptInterface
    public void openFeedback() {
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        act.runOnUiThread(new ActivityTask(act, 11));
    }

    /**
     * The argument is ignored; this overload queues the same task 11 as the no-argument form.
     */
    @JavascriptInterface
    public void openFeedback(String arg) {
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        act.runOnUiThread(new ActivityTask(act, 11));
    }

    /**
     * Queues activity task 13 on the UI thread when an activity is available.
     */
    @JavascriptInterface
    public void openMessageCenter() {
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        act.runOnUiThread(new ActivityTask(act, 13));
    }

    /**
     * Queues activity task 12 on the UI thread when an activity is available.
     */
    @JavascriptInterface
    public void openWallet() {
        WebViewCallbacks host = hostRef.get();
        final Activity act = host != null ? host.getActivity() : null;
        if (act == null) return;
        act.runOnUiThread(new ActivityTask(act, 12));
    }

    /** 关闭 WebView。 */
    @JavascriptInterface
    public void closeWebView() {
        // Only the host is checked; the activity it returns is used as is to queue task 6.
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new ActivityTask(act, 6));
    }

    /** 标记待支付的功能。 */
    @JavascriptInterface
    public void markFeaturePayPending(String feature) {
        // Null is stored as an empty string, so only clearFeaturePayPending returns the field to
        // null.
        featurePayPending = feature == null ? "" : feature.trim();
    }

    @JavascriptInterface
    public void clearFeaturePayPending() {
        featurePayPending = null;
    }

    /** Start a Bluetooth scan. */
    @JavascriptInterface
    public void startBluetoothScan() {
        // The WebView may already be null here; it is passed to the scan task unchecked.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new MiniProgramTask(act, wv, 1));
    }

    /**
     * Queues activity task 10 on the UI thread when the host is alive.
     */
    @JavascriptInterface
    public void stopBluetoothScan() {
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new ActivityTask(act, 10));
    }

    @JavascriptInterface
    public void connectBluetoothDevice(String payload) {
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        if (TextUtils.isEmpty(payload)) return;
        String deviceId = "";
        String deviceName = "";
        try {
            JSONObject o = new JSONObject(payload);
            deviceId = o.optString("deviceId", o.optString("id", "")).trim();
            deviceName = o.optString("deviceName", o.optString("name", "")).trim();
        } catch (Exception ignored) {
            return;
        }
        if (deviceId.isEmpty()) return;
        final Activity act = host.getActivity();
        final String fid = deviceId;
        final String fname = deviceName;
        act.runOnUiThread(new TaskRunner(act, wv, fid, fname, 24));
    }

    /** 请求连接 OTA 固件（{@code openid,dat_id,token}）。 */
    @JavascriptInterface
    public void startOta(String payloadJson) {
        // Any exception in parsing or setup is swallowed, so the page gets no error event from
        // this variant.
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        if (TextUtils.isEmpty(payloadJson)) return;
        final Activity act = host.getActivity();
        try {
            JSONObject o = new JSONObject(payloadJson);
            // Every field accepts a camel-case or snake-case key. A missing openid falls back to
            // the one held in the session store.
            String openid = o.optString("openid", o.optString("openId", ""));
            final String datId = o.optString("datId", o.optString("dat_id", ""));
            String token = o.optString("token", o.optString("auth_token", ""));
            String datUrl = o.optString("datUrl", o.optString("dat_url", ""));
            SessionStore store = SessionStore.getInstance(act);
            if (openid.isEmpty()) {
                String storedOpenid = store.getWechatOpenId();
                if (storedOpenid != null) openid = storedOpenid;
            }
            // 已保存的会话令牌优先于页面传入的令牌
            String storedToken = store.getSessionToken();
            String sessionToken = !TextUtils.isEmpty(storedToken) ? storedToken : token;
            // Whatever openid and token were chosen are saved before the task starts, with empty
            // values stored as null.
            store.saveLoginCredentials(openid.isEmpty() ? null : openid,
                sessionToken.isEmpty() ? null : sessionToken);
            final String fOpenid = openid;
            final String fToken = sessionToken;
            final String fDatUrl = TextUtils.isEmpty(datUrl) ? null : datUrl;
            // The OTA parameter string is derived from the whole payload, not only the fields read
            // above.
            final String params = OtaParams.fromJson(o);
            // This variant passes the host to the OTA task; the inline variant passes the WebView
            // instead.
            act.runOnUiThread(new ActionTask(fOpenid, datId, act, host, fToken, fDatUrl, params));
        } catch (Exception ignored) {
        }
    }

    /** 请求连接 OTA 固件，并内嵌显示进度。 */
    @JavascriptInterface
    public void startOtaInline(String payloadJson) {
        // Requires a live WebView, because progress and errors go to the page.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null || wv == null) return;
        if (TextUtils.isEmpty(payloadJson)) return;
        final Activity act = host.getActivity();
        try {
            JSONObject o = new JSONObject(payloadJson);
            String openid = o.optString("openid", o.optString("openId", ""));
            final String datId = o.optString("datId", o.optString("dat_id", ""));
            String token = o.optString("token", o.optString("auth_token", ""));
            String datUrl = o.optString("datUrl", o.optString("dat_url", ""));
            SessionStore store = SessionStore.getInstance(act);
            if (openid.isEmpty()) {
                String storedOpenid = store.getWechatOpenId();
                if (storedOpenid != null) openid = storedOpenid;
            }
            // 已保存的会话令牌优先于页面传入的令牌
            String storedToken = store.getSessionToken();
            String sessionToken = !TextUtils.isEmpty(storedToken) ? storedToken : token;
            store.saveLoginCredentials(openid.isEmpty() ? null : openid,
                sessionToken.isEmpty() ? null : sessionToken);
            final String fOpenid = openid;
            final String fToken = sessionToken;
            final String fDatUrl = TextUtils.isEmpty(datUrl) ? null : datUrl;
            final String params = OtaParams.fromJson(o);
            act.runOnUiThread(new ActionTask(fOpenid, datId, wv, act, fToken, fDatUrl, params));
        } catch (Exception ignored) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("message", "\u53c2\u6570\u65e0\u6548");
            } catch (Exception ignored2) {
            }
            sendOtaEvent(wv, "ota_error", payload);
        }
    }

    @JavascriptInterface
    public void cancelOtaInline() {
        // Queues activity task 7 on the UI thread when the host is alive.
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new ActivityTask(act, 7));
    }

    /**
     * H5「播放到设备」：由原生端播放指定曲目。
     */
    @JavascriptInterface
    public void playDeviceTrack(String payload) {
        // Both the host and the WebView are required; the WebView receives error events and is
        // passed to the play task.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null || wv == null) return;
        final Activity act = host.getActivity();
        int trackIndex = 0;
        String sceneName = "";
        long durationMs = 0;
        int playMode = 0;
        try {
            if (!TextUtils.isEmpty(payload)) {
                JSONObject o = new JSONObject(payload);
                // The track number is read from trackIndex, then track, then index, and defaults
                // to 0.
                trackIndex = o.optInt("trackIndex", o.optInt("track", o.optInt("index", 0)));
                sceneName = o.optString("sceneName", o.optString("title", "")).trim();
                durationMs = o.optLong("durationMs", o.optLong("duration", 0));
                // The slot key is carried through as playMode.
                playMode = o.optInt("slot", 0);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Tracks are counted from 1, so a missing index (default 0), a malformed payload, or 0 or
        // below produces a play_track_error event instead of playback. For example, {"index":3}
        // plays track 3, while {} reports the error.
        if (trackIndex < 1) {
            try {
                JSONObject err = new JSONObject();
                err.put("success", false);
                err.put("message", "\u64ad\u653e\u53c2\u6570\u65e0\u6548");
                sendBleEvent(wv, "play_track_error", err);
            } catch (Exception ignored) {
            }
            return;
        }
        final int ti = trackIndex;
        final String name = sceneName;
        final long dur = durationMs;
        final int pm = playMode;
        act.runOnUiThread(new MiniProgramPlayTask(this, act, wv, ti, name, dur, pm));
    }

    /** 停止设备端正在播放的音频。 */
    @JavascriptInterface
    public void stopDeviceTrack() {
        // Queues activity task 8 on the UI thread when the host is alive.
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new ActivityTask(act, 8));
    }

    /** Disconnect current BLE device. */
    @JavascriptInterface
    public void disconnectBluetoothDevice() {
        // Disconnect uses the same task class as scan start, selected by code 0; the WebView may
        // be null.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new MiniProgramTask(act, wv, 0));
    }

    /** Request current native Bluetooth state. */
    @JavascriptInterface
    public void requestBluetoothStatus() {
        // The status task gets code 2 and the possibly null WebView.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new MiniProgramTask(act, wv, 2));
    }

    @JavascriptInterface
    public void scanAccessoryQrCode() {
        // The QR scan task gets code 3 and the possibly null WebView.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new MiniProgramTask(act, wv, 3));
    }

    /** Start scanning for accessories. */
    @JavascriptInterface
    public void startAccessoryScan() {
        // Passes this bridge to the scan task along with the activity and the WebView.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new ActivityActionTask(this, act, wv, 10));
    }

    @JavascriptInterface
    public void stopAccessoryScan() {
        // The WebView is looked up but not needed; the stop task receives this bridge and the
        // activity.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        act.runOnUiThread(new ResultUiTask(this, 9, act));
    }

    /** Bind an accessory by its 6-digit pairing code. */
    @JavascriptInterface
    public void bindAccessory(String payload) {
        // Both the host and the WebView are required, since a failed validation is reported to the
        // page.
        final WebViewCallbacks host = hostRef.get();
        final WebView wv = webViewRef.get();
        if (host == null || wv == null) return;
        String bindCode = "";
        try {
            if (!TextUtils.isEmpty(payload)) {
                JSONObject p = new JSONObject(payload);
                // The code is taken from the first present key among bindCode, accCode,
                // pairingCode and triggerCode. If all are empty, it is extracted from raw or text
                // by AppHelper.toHexColorOrNull.
                bindCode = p.optString("bindCode", p.optString("accCode", p.optString("pairingCode", p.optString("triggerCode", "")))).trim();
                if (bindCode.isEmpty()) {
                    String raw = p.optString("raw", p.optString("text", ""));
                    String parsed = AppHelper.toHexColorOrNull(raw);
                    if (parsed != null) bindCode = parsed;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        final Activity act = host.getActivity();
        final String finalBindCode = bindCode;
        // Every code, including an empty one, must pass AppHelper.isHexColor. Anything else yields
        // accessory_bind_error with resultCode 6 and no bind attempt.
        if (!AppHelper.isHexColor(finalBindCode)) {
            try {
                JSONObject err = new JSONObject();
                err.put("success", false);
                err.put("resultCode", 6);
                err.put("message", "\u8bf7\u8f93\u5165 6 \u4f4d\u914d\u4ef6\u7801");
                sendBleEvent(wv, "accessory_bind_error", err);
            } catch (Exception ignored) {}
            return;
        }
        act.runOnUiThread(new ActivityActionTask(act, wv, finalBindCode, 11));
    }

    @JavascriptInterface
    public void setStatusBarColor(String cmd) {
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        final Activity act = host.getActivity();
        String c = cmd == null ? "" : cmd.trim();
        String main = c;
        String sub = null;
        int p = c.indexOf('|');
        if (p >= 0) {
            main = c.substring(0, p).trim();
            sub = c.substring(p + 1).trim();
        }
        final String fMain = main;
        final String fSub = sub;
        act.runOnUiThread(new ActivityActionTask(act, fMain, fSub, 12));
    }

    /** H5 请求登录。 */
    @JavascriptInterface
    public void requestLogin(String arg) {
        // Malformed JSON leaves step 0 and empty feature and message. This task receives the host,
        // not the activity.
        final WebViewCallbacks host = hostRef.get();
        if (host == null) return;
        int pendingStep = 0;
        String feature = "";
        String message = "";
        if (!TextUtils.isEmpty(arg)) {
            try {
                JSONObject o = new JSONObject(arg);
                pendingStep = o.optInt("pendingStep", 0);
                feature = o.optString("feature", "");
                message = o.optString("message", "");
            } catch (Exception ignored) {
            }
        }
        final Activity act = host.getActivity();
        final int step = pendingStep;
        final String ft = feature;
        final String msg = message;
        act.runOnUiThread(new ScanResultRunnable(host, step, ft, msg));
    }

    @JavascriptInterface
    public void syncMaterialOpenid(String openid) {
        // The WebView's context is preferred, with the host activity as fallback. With neither
        // available, the openid is dropped; otherwise it is stored as given, possibly null.
        WebView wv = webViewRef.get();
        Context context = wv != null ? wv.getContext() : null;
        if (context == null) {
            WebViewCallbacks host = hostRef.get();
            context = host != null ? host.getActivity() : null;
        }
        if (context == null) return;
        SessionStore.getInstance(context).setMaterialOpenid(openid);
    }

    /**
     * Optional fields are added only when non-null, so the page sees a base64, mime and name on
     * success and an error string on failure.
     */
    public static void sendExtractAudioDone(WebView wv, String requestId, boolean ok, String base64, String mime,
            String name, String error) {
        if (wv == null) return;
        try {
            JSONObject d = new JSONObject();
            d.put("requestId", requestId);
            d.put("ok", ok);
            if (base64 != null) d.put("base64", base64);
            if (mime != null) d.put("mime", mime);
            if (name != null) d.put("name", name);
            if (error != null) d.put("error", error);
            // The JSON text is spliced into the script as an object literal. The page is notified
            // both through the window function, if defined, and through a CustomEvent. Event
            // dispatch sits in its own try, so a failure there cannot break the callback.
            String js = "(function(){var d=" + d.toString()
                    + ";if(typeof window.__raldevanExtractAudioDone==='function'){window.__raldevanExtractAudioDone(d);}try{window.dispatchEvent(new CustomEvent('raldevan-extract-audio-done',{detail:d}));}catch(e){}})();";
            // Posted through a main-looper Handler, so the call works from executor threads.
            new Handler(Looper.getMainLooper()).post(new WebViewRunnable(wv, js, 5));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void sendAudioAuthDone(WebView wv, int pendingStep, String token, String phone) {
        // Without a token nothing is sent. The stored refresh token and the phone are added only
        // when non-empty.
        if (wv == null || TextUtils.isEmpty(token)) return;
        try {
            JSONObject d = new JSONObject();
            d.put("token", token);
            String refreshToken = SessionStore.getInstance(wv.getContext()).getRefreshToken();
            if (refreshToken != null && !refreshToken.isEmpty()) d.put("refreshToken", refreshToken);
            d.put("pendingStep", pendingStep);
            if (phone != null && !phone.isEmpty()) d.put("phone", phone);
            String js = "(function(){var d=" + d.toString()
                    + ";if(typeof window.__raldevanAudioAuthDone==='function'){window.__raldevanAudioAuthDone(d);}try{window.dispatchEvent(new CustomEvent('raldevan-audio-auth-done',{detail:d}));}catch(e){}})();";
            wv.post(new WebViewRunnable(wv, js, 7));
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the event as {type, payload} and delivers it through the window BLE callback and a
     * CustomEvent, posted to the WebView's own queue.
     */
    public static void sendBleEvent(WebView wv, String type, JSONObject payload) {
        if (wv == null) return;
        try {
            JSONObject d = new JSONObject();
            d.put("type", type);
            d.put("payload", payload);
            String js = "(function(){var d=" + d.toString()
                    + ";if(typeof window.__raldevanBleEvent==='function'){window.__raldevanBleEvent(d);}try{window.dispatchEvent(new CustomEvent('raldevan-ble-event',{detail:d}));}catch(e){}})();";
            wv.post(new WebViewRunnable(wv, js, 6));
        } catch (Exception ignored) {
        }
    }

    /**
     * The raw value is normalized first and dropped silently if AppUtils.isValidCode rejects the
     * result.
     */
    public static void sendEmbeddedProjectNo(WebView wv, String raw) {
        if (wv == null || TextUtils.isEmpty(raw)) return;
        String projectNo = AppUtils.normalizeCode(raw);
        if (!AppUtils.isValidCode(projectNo)) return;
        try {
            JSONObject d = new JSONObject();
            d.put("projectNo", projectNo);
            // Besides the callback and event, the script writes the number to localStorage, leaves
            // it in a global for later readers, and calls refreshProjectNoDependentViews when the
            // page defines it.
            String js = "(function(){var d=" + d.toString()
                    + ";var p=d.projectNo||'';try{if(p)localStorage.setItem('current_project_no',p);}catch(e){}if(p)window.__raldevanPendingEmbeddedProjectNo=p;if(typeof window.__raldevanEmbeddedProjectNo==='function'){window.__raldevanEmbeddedProjectNo(d);}if(typeof refreshProjectNoDependentViews==='function')refreshProjectNoDependentViews();try{window.dispatchEvent(new CustomEvent('raldevan-embedded-project-no',{detail:d}));}catch(e){}})();";
            wv.post(new WebViewRunnable(wv, js, 10));
        } catch (Exception ignored) {
        }
    }

    /**
     * Same {type, payload} envelope as BLE events, but delivered to the OTA callback and event
     * name.
     */
    public static void sendOtaEvent(WebView wv, String type, JSONObject payload) {
        if (wv == null) return;
        try {
            JSONObject d = new JSONObject();
            d.put("type", type);
            d.put("payload", payload);
            String js = "(function(){var d=" + d.toString()
                    + ";if(typeof window.__raldevanOtaEvent==='function'){window.__raldevanOtaEvent(d);}try{window.dispatchEvent(new CustomEvent('raldevan-ota-event',{detail:d}));}catch(e){}})();";
            wv.post(new WebViewRunnable(wv, js, 4));
        } catch (Exception ignored) {
        }
    }

    /**
     * Always includes duration, which is 0 on the failure paths in this class, and includes error
     * only when given.
     */
    public static void sendPreviewAudioLoaded(WebView wv, String requestId, boolean ok, float duration, String error) {
        try {
            JSONObject d = new JSONObject();
            d.put("requestId", requestId);
            d.put("ok", ok);
            d.put("duration", duration);
            if (error != null) d.put("error", error);
            String js = "(function(){var d=" + d.toString()
                    + ";if(typeof window.__raldevanPreviewAudioLoaded==='function'){window.__raldevanPreviewAudioLoaded(d);}try{window.dispatchEvent(new CustomEvent('raldevan-preview-audio-loaded',{detail:d}));}catch(e){}})();";
            new Handler(Looper.getMainLooper()).post(new WebViewRunnable(wv, js, 8));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A null requestId is sent as an empty string, so the page always sees the key.
     */
    public static void sendSaveAudioDone(WebView wv, String requestId, boolean ok, String fileName, String relativePath,
            String absolutePath, String error) {
        try {
            JSONObject d = new JSONObject();
            d.put("requestId", requestId == null ? "" : requestId);
            d.put("ok", ok);
            if (fileName != null) d.put("fileName", fileName);
            if (relativePath != null) d.put("relativePath", relativePath);
            if (absolutePath != null) d.put("absolutePath", absolutePath);
            if (error != null) d.put("error", error);
            String js = "(function(){var d=" + d.toString()
                    + ";if(typeof window.__raldevanSaveAudioDone==='function'){window.__raldevanSaveAudioDone(d);}try{window.dispatchEvent(new CustomEvent('raldevan-save-audio-done',{detail:d}));}catch(e){}})();";
            wv.post(new WebViewRunnable(wv, js, 9));
        } catch (Exception ignored) {
        }
    }

    /** 向所有存活桥接的 WebView 投递动作 3。 */
    public static void dispatchRefreshToAll() {
        // Cleared references are pruned first and again inside the loop. Bridges whose WebView has
        // been collected are skipped.
        pruneInstances();
        for (WeakReference<JsBridge> ref : instances) {
            JsBridge bridge = ref.get();
            if (bridge == null) {
                instances.remove(ref);
                continue;
            }
            WebView wv = bridge.webViewRef.get();
            if (wv == null) continue;
            wv.post(new WebViewActionTask(wv, 3));
        }
    }

    /** 对所有存活桥接在主线程执行任务 17，并向其 WebView 投递动作 2。 */
    public static void dispatchResetToAll() {
        // Task 17 is posted for every live bridge, even one whose WebView is gone. Action 2 is
        // posted only to live WebViews.
        pruneInstances();
        for (WeakReference<JsBridge> ref : instances) {
            JsBridge bridge = ref.get();
            if (bridge == null) {
                instances.remove(ref);
                continue;
            }
            new Handler(Looper.getMainLooper()).post(new app.core.TaskRunner(17, bridge));

            WebView wv = bridge.webViewRef.get();
            if (wv == null) continue;
            wv.post(new WebViewActionTask(wv, 2));
        }
    }

    /** 向所有存活桥接的 WebView 投递结果任务 10。 */
    public static void dispatchSyncToAll() {
        // Each live WebView receives result task 10 together with its owning bridge.
        pruneInstances();
        for (WeakReference<JsBridge> ref : instances) {
            JsBridge bridge = ref.get();
            if (bridge == null) {
                instances.remove(ref);
                continue;
            }
            WebView wv = bridge.webViewRef.get();
            if (wv == null) continue;
            wv.post(new ResultUiTask(wv, 10, bridge));
        }
    }

    /** 移除已被回收的桥接实例。 */
    public static void pruneInstances() {
        // Removing while iterating is allowed because the copy-on-write list iterates over a
        // snapshot.
        for (WeakReference<JsBridge> ref : instances) {
            if (ref.get() == null) {
                instances.remove(ref);
            }
        }
    }

    /**
     * Reports connected, address, name and state as a ble_status event. The state label is
     * lowercased with Locale.ROOT, so locale rules such as Turkish casing cannot change it. Any
     * failure is swallowed.
     */
    public static void sendBleStatus(Activity activity, WebView wv) {
        if (activity == null || wv == null) return;
        try {
            BleManager manager = BleManager.getInstance(activity);
            JSONObject d = new JSONObject();
            d.put("connected", manager.isConnected());
            String deviceId = manager.targetAddress;
            if (deviceId != null) d.put("deviceId", deviceId);
            String deviceName = manager.getDeviceName();
            if (deviceName != null) d.put("deviceName", deviceName);
            d.put("state", state.ConnectionStates.label(manager.connectionState).toLowerCase(Locale.ROOT));
            sendBleEvent(wv, "ble_status", d);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /** 读取整个文件（最大 16 MiB）；读到的字节少于文件长度时返回截短的数组。 */
    public static byte[] readFileBytes(File file) throws IOException {
        // Files that are empty or larger than 16777216 bytes (16 × 1024 × 1024) are rejected with
        // IllegalStateException rather than IOException.
        long length = file.length();
        if (length <= 0L || length > 16777216L) {
            throw new IllegalStateException("invalid extract size");
        }
        int size = (int) length;
        byte[] buffer = new byte[size];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            // A single read may return fewer bytes than requested, so the loop keeps reading until
            // the buffer is full or the stream ends.
            while (offset < size) {
                int read = in.read(buffer, offset, size - offset);
                if (read < 0) break;
                offset += read;
            }
            // If the file shrank after its length was taken, only the bytes actually read are
            // returned. For example, a length of 1000 with end of stream after 600 gives a
            // 600-byte array.
            if (offset != size) {
                byte[] trimmed = new byte[offset];
                System.arraycopy(buffer, 0, trimmed, 0, offset);
                return trimmed;
            }
            return buffer;
        }
    }
}
