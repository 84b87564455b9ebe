/*
 * Dispatches one of many unrelated jobs, chosen by an integer kind, and reads its inputs from two
 * untyped slots, target and argument. Several kinds do blocking network, storage or sleep work.
 * They hand results to the UI by posting to a view, to a Handler on the main looper or to the
 * view's own handler. Other kinds call view methods directly, which Android permits only on the
 * thread that owns the view. run only reads the fields and never changes them, so one instance can
 * be run more than once with the same inputs.
 */
package app.mall;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.api.ApiClient;
import app.ble.OtaParams;
import app.pay.Listener;
import app.remote.ProgramApi;
import app.remote.StatsReporter;
import app.ui.AudioSceneView;
import app.ui.EmbeddedWebView;
import app.ui.SpeedBarView;
import app.ui.WebPlayerView;
import app.ui.WifiTransCallback;
import app.util.MediaSaver;
import app.util.ToastHelper;
import app.webbridge.MallShootBridge;
import catalog.CatalogViewModel;
import miniprogram.download.MiniProgramManager;
import ui.rockerbar.RockerBarModel;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldevan.app.R;
import com.raldevan.app.ui.MiniProgramActivity;
import com.ixrovik.sdk.WifiTransClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable serves many unrelated jobs. `kind` picks the branch, and each branch casts `target`
 * and `argument` to the types it expects, so a mismatched pair fails with ClassCastException only
 * when run. The CameraX code that the minified build merged here runs from the library itself.
 */
public final class MultiTaskRunnable implements Runnable {

    public final Object argument;
    public final Object target;
    /**
     * Only values that have a case below do anything. For example, 2, 23 and 5 through 9 make run
     * return without any effect.
     */
    public final int kind;

    /**
     * The boolean is never read. Argument comes first here but last in the other constructor, and
     * both slots are Object, so a swapped call still compiles.
     */
    public MultiTaskRunnable(Object argument, Object target, boolean ignored, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    public MultiTaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds without their own case do nothing.
        switch (this.kind) {
                case 0: {
                    // Sends profile edits to the server with the session token. On success it
                    // stores the returned user JSON and then merges the profile into the local
                    // user info.
                    JSONObject profile = (JSONObject) this.argument;
                    SessionStore store = (SessionStore) this.target;
                    String token = store.getToken();
                    // Without a token no request is sent and nothing is stored.
                    if (token == null || token.isEmpty()) {
                        return;
                    }
                    try {
                        JSONObject params = new JSONObject();
                        String nick = AvatarUtils.getNickname(profile);
                        if (nick != null && !nick.isEmpty()) {
                            params.put("userName", nick);
                        }
                        // Gender is sent only when the key exists and is not JSON null. optInt
                        // turns a non-numeric value into 0.
                        if (profile.has("gender") && !profile.isNull("gender")) {
                            params.put("gender", profile.optInt("gender"));
                        }
                        // Birthday is put even when it is missing, as an empty string, and
                        // surrounding whitespace is trimmed.
                        params.put("birthday", profile.optString("birthday", "").trim());
                        // The timestamp, derived from the profile and the stored avatar version,
                        // is an input to the avatar URL lookup.
                        long stamp = MallApi.resolveTimestamp(profile, store.getAvatarVersion());
                        String avatarUrl = AvatarUtils.resolveAvatarUrl(
                            profile, AvatarUtils.sessionKeyOf(store), stamp);
                        // Inline data: URIs are left out. Only a non-empty URL with some other
                        // scheme is sent.
                        if (avatarUrl != null && !avatarUrl.isEmpty() && !avatarUrl.startsWith("data:")) {
                            params.put("avatarUrl", avatarUrl);
                        }
                        if (params.length() == 0) {
                            return;
                        }
                        ApiResult ok;
                        if (token.isEmpty()) {
                            ok = ApiResult.failureOrEmpty("未登录");
                        } else {
                            try {
                                // A network or parse failure becomes a failed ApiResult carrying
                                // the exception message, so the outer catch only sees errors from
                                // the puts or the store writes.
                                JSONObject url = ApiClient.postJson("/audio/audioUser/updateUserProfile", token, params);
                                ok = ApiClient.parseResponse(url);
                            } catch (Exception ex) {
                                ok = ApiResult.failureOrEmpty(ex.getMessage());
                            }
                        }
                        // Local state changes only when the call succeeded and returned a body.
                        // saveUserJson runs before mergeUserInfo.
                        if (ok.success && ok.json != null) {
                            store.saveUserJson(ok.json);
                            store.mergeUserInfo(profile);
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                }
                case 1: {
                    // The latch is counted down only after the WebView is released, so a thread
                    // waiting on it resumes after the release. If releaseWebView throws, the count
                    // is never decremented.
                    MallFeedManager manager = (MallFeedManager) this.target;
                    manager.releaseWebView();
                    ((CountDownLatch) this.argument).countDown();
                    return;
                }
                case 3: {
                    // Target must be an Activity and argument the View that showMessage takes,
                    // shown with the dialog_share text.
                    Activity act = (Activity) this.target;
                    String text = act.getString(R.string.dialog_share);
                    ShareDialogs.showMessage(act, (View) this.argument, false, text);
                    return;
                }
                case 4: {
                    // Success shows the fixed dialog_message toast. On failure the server message
                    // is shown, and dialog_share_failed is used only when that message is null. An
                    // empty non-null message is shown as it is.
                    ApiResult result = (ApiResult) this.target;
                    if (result.success) {
                        ToastHelper.showToast((Activity) this.argument, R.string.dialog_message);
                    } else {
                        String msg = result.message;
                        if (msg == null) {
                            msg = ((Activity) this.argument).getString(R.string.dialog_share_failed);
                        }
                        ToastHelper.showToast((Activity) this.argument, msg, 0);
                    }
                    return;
                }
                case 10: {
                    // Refreshes the stored program list only when the network is available. An
                    // empty response leaves the store and the outdated markers unchanged.
                    MiniProgramManager manager = (MiniProgramManager) this.target;
                    Runnable r = (Runnable) this.argument;
                    try {
                        if (manager.isNetworkAvailable()) {
                            JSONArray items = ProgramApi.fetchProgramList();
                            if (items.length() > 0) {
                                manager.store.savePrograms(items);
                                manager.updateOutdated(items);
                            }
                        }
                    } catch (Exception e) {
                        // failures are ignored; the callback still runs
                    } finally {
                        // The callback is posted to the main thread after success, failure or an
                        // offline skip alike, so callers can rely on it arriving once for each
                        // run.
                        new Handler(Looper.getMainLooper()).post(r);
                    }
                    return;
                }
                case 11: {
                    WebPlayerView view = (WebPlayerView) this.argument;
                    // Syncs user info first. Only a device number that is non-empty and not a
                    // placeholder leads to posting ActionRunnable kind 6, together with the
                    // session phone; otherwise nothing is posted.
                    SessionStore session = (SessionStore) this.target;
                    ResultInfo handlerRef = DialogUtil.syncUserInfo(session);
                    if (handlerRef.hasMessage) {
                        String deviceNo = handlerRef.message;
                        if (deviceNo != null && !deviceNo.isEmpty() && !MallApi.isPlaceholderValue(deviceNo)) {
                            String deviceId = session.getPhone();
                            view.post(new ActionRunnable(view, deviceNo, deviceId, 6));
                        }
                    }
                    return;
                }
                case 12: {
                    WebPlayerView view = (WebPlayerView) this.target;
                    String productId = (String) this.argument;
                    // An empty productId keeps the previous projectNo, so the page reloads what
                    // was set before. A null argument throws NullPointerException here.
                    if (!productId.isEmpty()) {
                        view.projectNo = productId;
                    }
                    view.loadPage(view.projectNo, view.config);
                    return;
                }
                case 13: {
                    EmbeddedWebView view = (EmbeddedWebView) this.argument;
                    // Same flow as kind 11, but for an EmbeddedWebView, and it posts
                    // ActionRunnable kind 7.
                    SessionStore holder = (SessionStore) this.target;
                    ResultInfo target = DialogUtil.syncUserInfo(holder);
                    if (target.hasMessage) {
                        String deviceNo = target.message;
                        if (deviceNo != null && !deviceNo.isEmpty() && !MallApi.isPlaceholderValue(deviceNo)) {
                            String deviceId = holder.getPhone();
                            view.post(new ActionRunnable(view, deviceNo, deviceId, 7));
                        }
                    }
                    return;
                }
                case 14: {
                    EmbeddedWebView view = (EmbeddedWebView) this.target;
                    String payUrl = (String) this.argument;
                    // An empty payUrl reloads the stored payUrl with configJson. A null argument
                    // throws NullPointerException here.
                    if (!payUrl.isEmpty()) {
                        view.payUrl = payUrl;
                    }
                    view.loadPayPage(view.payUrl, view.configJson);
                    return;
                }
                case 15: {
                    TextView r = (TextView) this.target;
                    String deviceNo = (String) this.argument;
                    r.setText(deviceNo);
                    return;
                }
                case 16: {
                    AudioSceneView view = (AudioSceneView) this.target;
                    JSONObject patch = (JSONObject) this.argument;
                    JSONObject first;
                    try {
                        // Serializing and reparsing gives saveDeviceConfig its own copy, so
                        // changes it makes to that object never reach patch. If parsing fails, the
                        // original object is used.
                        String s = patch.toString();
                        first = new JSONObject(s);
                    } catch (Exception e) {
                        first = patch;
                    }
                    boolean ok = view.saveDeviceConfig(first);
                    // A failed save is retried once after 1.5 s with another fresh copy. The sleep
                    // blocks whichever thread runs this task.
                    if (!ok) {
                        try {
                            Thread.sleep(1500L);
                        } catch (InterruptedException ignored) {
                            // Restores the interrupt flag for the thread's owner. The retry still
                            // happens right away.
                            Thread.currentThread().interrupt();
                        }
                        try {
                            String s = patch.toString();
                            patch = new JSONObject(s);
                        } catch (Exception ignored) {
                        }
                        ok = view.saveDeviceConfig(patch);
                    }
                    boolean success = ok;
                    // Whatever the first try or the retry returned is reported on the view's main
                    // handler through ActionRunnable2 kind 1.
                    view.mainHandler.post(new ActionRunnable2(view, success, 1));
                    return;
                }
                case 17: {
                    AudioSceneView view = (AudioSceneView) this.target;
                    // Only the list's size is used: it is formatted into the download progress
                    // text that goes to updateProgress.
                    int size = ((ArrayList) this.argument).size();
                    view.updateProgress(8, view.getFormattedString(R.string.audio_download_progress, size));
                    return;
                }
                case 18: {
                    AudioSceneView view = (AudioSceneView) this.target;
                    // The progress text is set before the activity is checked. If the activity is
                    // not a MiniProgramActivity, the unsupported message is shown after it and no
                    // OTA starts.
                    view.updateProgress(18, view.getResString(R.string.audio_firmware_downloading));
                    Activity activity = view.findActivity();
                    if (activity instanceof MiniProgramActivity) {
                        ((MiniProgramActivity) activity).startAudioOta(null, (OtaParams) this.argument);
                    } else {
                        view.showStatus(view.getResString(R.string.audio_ota_unsupported));
                    }
                    return;
                }
                case 19: {
                    AudioSceneView view = (AudioSceneView) this.target;
                    // Clears the materials and resets paging, firmware version and pending URL
                    // before rebuilding the views, so the rebuild starts from an empty state.
                    view.materials.clear();
                    view.canPlayAudio = true;
                    view.loadingMore = false;
                    view.pageSize = 0;
                    view.firmwareVersion = null;
                    view.pendingUrl = null;
                    view.rebuildViews();
                    // A null follow-up is allowed and is skipped.
                    Runnable then = (Runnable) this.argument;
                    if (then != null) {
                        then.run();
                    }
                    return;
                }
                case 20: {
                    SpeedBarView view = (SpeedBarView) this.target;
                    RockerBarModel state = (RockerBarModel) this.argument;
                    view.applyState(state);
                    return;
                }
                case 21: {
                    WifiTransCallback bridge = (WifiTransCallback) this.target;
                    WifiTransClient.ConnectionState state = (WifiTransClient.ConnectionState) this.argument;
                    // Events that arrive after the view detaches its callback are dropped.
                    if (bridge.view.callbackAttached) {
                        bridge.view.onConnectionStateChanged(state);
                    }
                    return;
                }
                case 22: {
                    WifiTransCallback bridge = (WifiTransCallback) this.target;
                    String sid = (String) this.argument;
                    // Drops the event if the view has already detached its callback, like kind 21.
                    if (bridge.view.callbackAttached) {
                        bridge.view.resetProgress();
                        try {
                            SessionStore store = bridge.view.sm;
                            if (store != null) {
                                ((SoundPool) store.target)
                                    .play(3, 1.0f, 1.0f, 3, 0, 1.0f);
                            }
                        } catch (Throwable ignored) {
                        }
                        Context ctx = bridge.view.getContext();
                        String finalSid = sid;
                        // Only a non-empty sid starts BackgroundTask kind 3 on MediaSaver's
                        // executor. It gets the application context, which outlives the view. A
                        // null sid throws NullPointerException.
                        if (!finalSid.isEmpty()) {
                            Context ctxAppContext = ctx.getApplicationContext();
                            BackgroundTask task = new BackgroundTask(ctxAppContext, finalSid, 3);
                            MediaSaver.executor.execute(task);
                        }
                    }
                    return;
                }
                case 24: {
                    Context done = (Context) this.target;
                    JSONObject url = (JSONObject) this.argument;
                    // The post goes out even when the context is null. The pending record, found
                    // by openUUID, is cleared only after a successful post and only when a context
                    // is present, so a failed post leaves it stored.
                    boolean ok = StatsReporter.postJson("/statistics/appOpenAndClose", url);
                    if (ok && done != null) {
                        StatsReporter.clearPendingMini(done, url.optString("openUUID", ""));
                    }
                    return;
                }
                case 25: {
                    // Target is a Listener whose bridge field holds the MallShootBridge. The
                    // WebView comes from the bridge's view reference and may be null, in which
                    // case no script is sent.
                    MallShootBridge bridge = (MallShootBridge) ((Listener) this.target).bridge;
                    Context act = bridge.getActivity();
                    WebView webView = (WebView) bridge.viewRef.get();
                    Map r = (Map) this.argument;
                    if (webView != null && r != null) {
                        try {
                            JSONObject resultObj = new JSONObject();
                            // Entries with a null key or value are skipped. A non-String key
                            // throws ClassCastException, which the catch absorbs, and then no
                            // script is posted.
                            for (Map.Entry entry : (Set<Map.Entry>) r.entrySet()) {
                                if (entry.getKey() != null && entry.getValue() != null) {
                                    resultObj.put((String) entry.getKey(), entry.getValue());
                                }
                            }
                            // hands the payment result to the page's callback and event listeners
                            String jsCode = "(function(){var d=" + resultObj.toString() + ";" +
                                    "if(typeof window.__raldevanAlipayDone==='function'){" +
                                    "window.__raldevanAlipayDone(d);}" +
                                    "try{window.dispatchEvent(new CustomEvent('raldevan-alipay-done',{detail:d}));}" +
                                    "catch(e){}})();";
                            // The script is posted to the WebView's own queue through
                            // WebViewRunnable kind 14 rather than run from this thread.
                            webView.post(new WebViewRunnable(webView, jsCode, 14));
                        } catch (Exception ignored) {
                        }
                    }
                    if (act != null) {
                        // resultStatus is compared as a String, so a numeric 9000 would not match.
                        // 9000 shows the success toast and 6001 the canceled toast. Any other
                        // value, or a null map, shows the long failure toast. For example, memo
                        // "x" gives "<pay_failed_toast> (x)", and an empty memo adds nothing.
                        Object status = r != null ? r.get("resultStatus") : null;
                        if ("9000".equals(status)) {
                            ToastHelper.showToast(act, act.getString(R.string.pay_success_toast), 0);
                        } else if ("6001".equals(status)) {
                            ToastHelper.showToast(act, act.getString(R.string.pay_canceled), 0);
                        } else {
                            String memo = r != null ? (String) r.get("memo") : "";
                            if (memo == null) {
                                memo = "";
                            }
                            String msg = act.getString(R.string.pay_failed_toast);
                            if (!TextUtils.isEmpty(memo)) {
                                msg = msg + " (" + memo + ")";
                            }
                            ToastHelper.showToast(act, msg, 1);
                        }
                    }
                    return;
                }
            }
    }
}
