/*
 * Runs one of many background or UI jobs, chosen by kind, using up to four values captured when
 * the runner is built. Each constructor fixes kind and stores its arguments into first to fourth
 * in its own order, and run() casts those fields back to the types that kind expects. Most
 * branches do blocking work such as network calls, bitmap building, media decoding, installs or
 * GATT writes. They then hand results back through runOnUiThread or a Handler. Some kinds share
 * state with other runners or objects: case 3 uses a lock, a result array and a counter, case 16
 * uses ImageLoader.activeKeys, and case 23 uses BleManager fields and latches.
 */
package app.mall;

import app.ui.handlers.CategorySelector;
import app.ui.handlers.CoverFrameUpdater2;
import app.ui.handlers.DialogAction;
import app.ui.handlers.FragmentDataRunnable;
import app.ui.handlers.MallProfileFragment;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.NearbyUsersAdapter;
import app.ui.handlers.SearchRemoveTask;

import app.bridge.CallbackBridge;
import app.bridge.ResponseHandler;

import miniprogram.download.MiniProgramManager;

import app.ui.AudioSceneView;
import app.ui.ListUpdateTask;

import app.remote.StatsReporter;

import app.device.DeviceHelper;
import app.device.DrawableIds;

import app.exec.PixelCopyBlurListener;

import app.ui.handlers.ImageLoader;
import app.util.LocationResultListener;

import app.account.SessionStore;

import app.api.ApiClient;


import app.prefs.AppPrefs;

import app.base.BaseActivity;

import ble.BleManager;
import ble.program.ProgramUiHelper;

import app.webbridge.JsBridge;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;
import com.raldevan.app.ui.SearchActivity;
import com.raldevan.app.ui.WalletActivity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

// 由 kind 选择具体任务；first..fourth 保存各任务捕获的值。
// The CameraX code that the minified build merged here runs from the library itself.
public final class TaskRunner implements Runnable {
    /**
     * Selects the switch branch and never changes after construction; any value without its own
     * case, including 18 to 21, runs the default BLE-connect branch.
     */
    public final int kind;
    /**
     * The meaning and type of first through fourth depend on kind; a runner built with values that
     * do not match its kind fails with ClassCastException when run() casts them.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Builds a kind 1 poster job: first is the callback carrying poster data, second the activity,
     * third the title text and fourth the card views that receive the posters.
     */
    public TaskRunner(VideoPublishCallback first, Activity second, String third, View[] fourth) { kind = 1; this.first = first; this.second = second; this.third = third; this.fourth = fourth; }
    /**
     * Each case reads only the fields its constructor filled; cases that return early skip the
     * break but post nothing further.
     */
    @Override public void run() {
        switch (kind) {
            case 0: {
                // Kind 0 submits a report about the user given by openId, with the reason text, to
                // the mall report endpoint.
                String openId = (String) third;
                String reason = (String) fourth;
                Activity ctx = (Activity) second;
                String token = SessionTokenCache.getSessionToken(ctx);
                VideoPublishCallback f = (VideoPublishCallback) first;
                final ApiResult result;
                try {
                    JSONObject req = new JSONObject();
                    // openId and reason are trimmed inside the try, so a null value throws there
                    // and is reported as a failure result rather than escaping run().
                    req.put("targetOpenid", openId.trim());
                    // The imageView field of this callback holds the target's display name as a
                    // String; a null name is sent as an empty string.
                    String targetName = (String) f.imageView;
                    req.put("targetName", targetName != null ? targetName : "");
                    req.put("reason", reason.trim());
                    String source = (String) f.host;
                    // With org.json, putting a null value removes the key, so a null source leaves
                    // "source" out of the request.
                    req.put("source", source);
                    result = MallApi.callApi(token, "/mall/mini/report/submit", RaldevanApplication.getAppString(2131887163), req);
                } catch (Exception e) {
                    // Success and failure both post MultiTaskRunnable with tag 4, so the UI side
                    // receives an ApiResult either way and decides what to show from it.
                    ApiResult r = ApiResult.failureOrAppDefault(e.getMessage());
                    ctx.runOnUiThread(new MultiTaskRunnable(r, 4, ctx));
                    return;
                }
                ctx.runOnUiThread(new MultiTaskRunnable(result, 4, ctx));
                break;
            }
            case 1: {
                VideoPublishCallback host = (VideoPublishCallback) first;
                String deviceName = host.deviceName;
                String title = (String) third;
                View[] cards = (View[]) fourth;
                Bitmap qrLarge;
                Bitmap qrSmall;
                Bitmap targetLogo;
                try {
                    // An empty device name falls back to "sampleapp" so both QR codes always
                    // encode some text.
                    if (TextUtils.isEmpty(deviceName)) deviceName = "sampleapp";
                    // The small 160-pixel code goes on the two posters and the 360-pixel code goes
                    // on the square badge; an exception in this step abandons the task without
                    // posting anything.
                    qrSmall = PosterUtils.encodeQrCode(160, 1, deviceName);
                    qrLarge = PosterUtils.encodeQrCode(360, 0, deviceName);
                    targetLogo = PosterUtils.loadBitmap(null, 128, (String) host.badge);
                } catch (Exception e) { return; }
                Activity act = (Activity) second;
                // When no logo could be loaded from the badge path, the bundled logo drawable is
                // used; if that decode fails too, the posters are drawn with a null logo.
                if (targetLogo == null) {
                    try {
                        targetLogo = BitmapFactory.decodeResource(act.getResources(), app.device.DrawableIds.raldevan_logo);
                    } catch (Exception ignore) {
                    }
                }
                try {
                    Bitmap photo = PosterUtils.loadBitmap(act, 600, (String) host.activity);
                    // The header bitmap is used as the photo fallback only when the host source is
                    // "user_home"; other sources keep a null photo.
                    if (photo == null && "user_home".equals((String) host.host)) {
                        photo = DeviceHelper.loadHeaderBitmap(act);
                    }
                    Bitmap[] posters = new Bitmap[3];
                    String userName = (String) host.label;
                    // Poster 0 shows the title and the user name at 360x540 with a 12.0 text size.
                    posters[0] = PosterUtils.createPoster(photo, qrSmall, targetLogo, title, userName, null, 360, 540, 12.0f);
                    String thanks = act.getString(2131888087);
                    String bottomStr = act.getString(2131888086);
                    // Poster 1 uses the same photo, code and logo with two resource strings in
                    // place of the title and user name.
                    posters[1] = PosterUtils.createPoster(photo, qrSmall, targetLogo, thanks, null, bottomStr, 360, 540, 12.0f);
                    int minSide = Math.min(360, 360);
                    int floor = 200;
                    // Worked value: min(360, 360) is 360, and max(200, max(360, max(200, 360))) is
                    // 360, so the badge bitmap is 360x360.
                    int badgeSize = Math.max(floor, Math.max(minSide, Math.max(floor, 360)));
                    posters[2] = Bitmap.createBitmap(badgeSize, badgeSize, Bitmap.Config.ARGB_8888);
                    PosterUtils.drawBadge(new Canvas(posters[2]), qrLarge, targetLogo, badgeSize);
                    // Source bitmaps are recycled only after all three posters are drawn, because
                    // each poster reads the same photo, logo and QR bitmaps.
                    if (photo != null && !photo.isRecycled()) photo.recycle();
                    if (targetLogo != null && !targetLogo.isRecycled()) targetLogo.recycle();
                    qrSmall.recycle();
                    qrLarge.recycle();
                    Bitmap[] result = posters;
                    // The three posters and the card views go to the UI thread in ActionRunnable
                    // with tag 1.
                    act.runOnUiThread(new ActionRunnable(act, result, cards, 1));
                } catch (Exception ignore) {
                }
                break;
            }
            case 2: {
                AudioSceneView sceneView = (AudioSceneView) second;
                // Kind 2 deletes each audio id with its own POST and counts outcomes instead of
                // stopping at the first error.
                ArrayList<String> ids = (ArrayList<String>) first;
                String apiKey = (String) third;
                String token = (String) fourth;
                int successCount = 0;
                int failCount = 0;
                for (String id : ids) {
                    try {
                        String param = "/audio/mp3/delete?id=" + java.net.URLEncoder.encode(id, java.nio.charset.StandardCharsets.UTF_8.name());
                        // The openid parameter is added only when apiKey is non-empty; both values
                        // are URL-encoded as UTF-8.
                        if (!apiKey.isEmpty()) param = param + "&openid=" + java.net.URLEncoder.encode(apiKey, java.nio.charset.StandardCharsets.UTF_8.name());
                        JSONObject body = ApiClient.postJson(param, token, new JSONObject());
                        // A response counts as success when code is 200 or 0 or success is true; a
                        // null body or any other code counts as a failure.
                        if (body != null && (body.optInt("code", -1) == 200 || body.optInt("code", -1) == 0 || body.optBoolean("success"))) {
                            successCount++;
                        } else {
                            failCount++;
                        }
                    } catch (Exception e) {
                        // A thrown exception counts that id as failed and the loop goes on; a null
                        // apiKey therefore fails every id.
                        failCount++;
                        String msg = e.getMessage();
                    }
                }
                // Counts are posted to the scene view's main handler even for an empty list, in
                // which case both counts are 0.
                sceneView.mainHandler.post(new ListUpdateTask(sceneView, successCount, ids, failCount, 0));
                break;
            }
            case 3: {
                // Kind 3 is one of several runners racing to find the public IP; all of them share
                // lock, result and the remaining counter.
                String endpoint = (String) third;
                Object lock = second;
                String[] result = (String[]) fourth;
                AtomicInteger remaining = (AtomicInteger) first;
                try {
                    String ip = StatsReporter.fetchPublicIp(endpoint);
                    if (ip != null) {
                        synchronized (lock) {
                            // Only the first non-null IP is kept; later finishers leave result[0]
                            // as it is, and notifyAll wakes the waiter as soon as a value exists.
                            if (result[0] == null) {
                                result[0] = ip;
                                lock.notifyAll();
                            }
                        }
                    }
                } finally {
                    // Runs even when the fetch throws, so the last runner to finish wakes the
                    // waiter even when every fetch failed and result[0] is still null.
                    if (remaining.decrementAndGet() == 0) synchronized (lock) { lock.notifyAll(); }
                }
                break;
            }
            case 4: {
                MiniProgramManager dl = (MiniProgramManager) fourth;
                JSONObject payload = (JSONObject) first;
                String appId = (String) third;
                MiniProgramHomeFragment host = (MiniProgramHomeFragment) second;
                try {
                    // Kind 4 installs a mini program; ResponseHandler tag 7 with the app id
                    // receives the install callbacks.
                    dl.install(payload, new ResponseHandler(host, 7, appId), false);
                    // isAdded is checked first because requireActivity throws on a fragment that
                    // is not attached; tag 2 reports success and tag 3 reports failure.
                    if (host.isAdded()) host.requireActivity().runOnUiThread(new FragmentDataRunnable(host, appId, 2));
                } catch (Exception e) {
                    if (host.isAdded()) host.requireActivity().runOnUiThread(new FragmentDataRunnable(host, appId, 3));
                }
                break;
            }
            case 5: {
                ImageView blurView = (ImageView) fourth;
                MiniProgramHomeFragment host = (MiniProgramHomeFragment) second;
                View targetView = (View) third;
                int w = targetView.getWidth();
                int h = targetView.getHeight();
                Dialog dialog = (Dialog) first;
                // Kind 5 copies the window into a bitmap for a blurred dialog background; a view
                // that has not been laid out has zero size and gets the dialog shown without blur.
                if (w > 0 && h > 0) {
                    Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    try {
                        // PixelCopy calls the listener on the main looper with the filled bitmap;
                        // if the request itself throws, DialogAction tag 0 shows the dialog
                        // instead.
                        PixelCopy.request(host.requireActivity().getWindow(),
                                screen,
                                new PixelCopyBlurListener(host, blurView, screen, dialog),
                                new Handler(Looper.getMainLooper()));
                        return;
                    } catch (Exception ignore) {
                        host.requireActivity().runOnUiThread(new DialogAction(host, dialog, 0));
                    }
                        return;
                } else {
                    host.showFullScreenDialog(dialog);
                    return;
                }
            }
            case 6: {
                MiniProgramHomeFragment host = (MiniProgramHomeFragment) second;
                NearbyUsersAdapter adapter = host.adapter;
                // Kind 6 clears the adapter's current selection first and notifies the old uuid,
                // so its row stops showing as selected before the mini program opens.
                String prevUuid = adapter.currentUuid;
                if (prevUuid != null) {
                    adapter.currentUuid = null;
                    adapter.currentName = null;
                    adapter.notifyUuidChanged(prevUuid);
                }
                JSONObject programInfo = (JSONObject) first;
                String targetUuid = (String) third;
                String targetName = (String) fourth;
                boolean fromAnimOut = true;
                // The program opens with fromAnimOut set to true.
                host.openMiniProgram(targetUuid, targetName, programInfo, fromAnimOut);
                break;
            }
            case 7: {
                Dialog dialog = (Dialog) first;
                MiniProgramHomeFragment host = (MiniProgramHomeFragment) second;
                ImageView blurView = (ImageView) third;
                Bitmap blurred = (Bitmap) fourth;
                // Kind 7 shows the captured bitmap; visibility 0 is View.VISIBLE.
                blurView.setImageBitmap(blurred);
                blurView.setVisibility(0);
                // RenderEffect exists only from API 31, so older devices show the bitmap with no
                // extra effect.
                if (Build.VERSION.SDK_INT >= 31) {
                    RenderEffect effect = effects.BlurEffects.createBlur();
                    blurView.setRenderEffect(effect);
                }
                host.showFullScreenDialog(dialog);
                break;
            }
            case 8: {
                CallbackBridge bridge = (CallbackBridge) second;
                MiniProgramHomeFragment host = (MiniProgramHomeFragment) bridge.host;
                // Kind 8 handles one scan report; reports that arrive after scanning stops are
                // dropped.
                if (!host.scanning) return;
                LinkedHashSet seen = (LinkedHashSet) first;
                String name = (String) third;
                // A report without a uuid returns before the name is added to seen. A later report
                // of the same name with a uuid is therefore still handled.
                String uuid = (String) fourth;
                if (uuid == null || uuid.isEmpty()) return;
                // seen is keyed by name alone, so a name first recorded under one uuid is not
                // added again under another uuid.
                if (seen.add(name)) {
                    NearbyUsersAdapter adapter = host.adapter;
                    HashMap<String, List<String>> map = adapter.namesByUuid;
                    List<String> list = map.get(uuid);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(uuid, list);
                    }
                    // The adapter row for the uuid is refreshed only when a new name was actually
                    // added to its list.
                    if (!list.contains(name)) {
                        list.add(name);
                        adapter.refreshUuid(uuid);
                    }
                }
                break;
            }
            case 9: {
                SessionStore session = (SessionStore) first;
                MallWebActivity act = (MallWebActivity) second;
                String cookie1 = (String) third;
                String cookie2 = (String) fourth;
                String phone = session.getPhone();
                // Kind 9 syncs the session from the first cookie value and the stored phone, then
                // reads back the resulting values.
                SessionTokenCache.syncToken(session, cookie1, phone);
                String cookie1New = session.getSessionKey();
                String cookie2New = session.getRefreshToken();
                String cookie3New = session.getPhone();
                // The fresh session key is preferred; when the sync leaves it empty, the cookie
                // value that was passed in is used.
                String tokenNow = (cookie1New != null && !cookie1New.isEmpty()) ? cookie1New : cookie1;
                // Old and new values both go to ActionTask tag 2 on the UI thread, so the UI side
                // can compare them.
                act.runOnUiThread(new ActionTask(act, tokenNow, cookie3New, cookie1New, cookie1, cookie2New, cookie2, 2));
                break;
            }
            case 10: {
                MallProfileFragment f = (MallProfileFragment) second;
                UserStats stats     = (UserStats) third;
                SsaFormatLine role  = (SsaFormatLine) fourth;
                JSONObject ssaLine  = (JSONObject) first;
                // Kind 10 resets the pull state before the context check, so the pull indicator is
                // cleared even when the fragment is detached and the branch stops.
                MallProfileFragment.resetPullState(f, true);
                Context ctx = f.getContext();
                if (ctx == null) break;
                // Logged in here means the session store holds user JSON.
                boolean loggedIn = SessionStore.getInstance(ctx).hasUserJson();
                // A pending user fetch marks the enterprise hint as shown and clears itself, so
                // this path runs once per fetch.
                if (f.pendingUserFetch) {
                    f.enterpriseHintShown = true;
                    f.pendingUserFetch = false;
                    f.parseEnterpriseFields(f.userInfo);
                } else if (loggedIn && !f.enterpriseHintShown) {
                    f.updateEnterpriseHintFlag();
                }
                f.applyOrderCounts(loggedIn, stats);
                if (f.userInfo == null) {
                    f.syncEnterpriseState();
                } else {
                    f.parseEnterpriseFields(f.userInfo);
                    f.updateEnterpriseHintFlag();
                    // The user info version comes from the user info and the stored avatar
                    // version; lastSnapshotKey is cleared right after.
                    f.userInfoVersion = MallApi.resolveTimestamp(f.userInfo,
                            SessionStore.getInstance(f.requireContext()).getAvatarVersion());
                    f.lastSnapshotKey = null;
                    // refreshUserUi runs only when the nickname view exists; the other refresh
                    // calls run regardless.
                    if (f.nicknameText != null) f.refreshUserUi();
                    f.updateEnterpriseLine();
                    f.updateGenderTags();
                    f.refreshAvatar();
                    f.applyBadgeStyles();
                }
                if (loggedIn) {
                    f.updateOrderBadges(role, ssaLine);
                } else {
                    // When logged out, the enterprise state is reset and the order badges get
                    // SsaFormatLine(1) and a null line.
                    f.resetEnterpriseState();
                    f.updateOrderBadges(new SsaFormatLine(1), null);
                }
                break;
            }
            case 11: {
                // Kind 11 works out the video length, samples cover frames and picks a first frame
                // for the cover picker.
                Integer knownDuration = (Integer) first;
                ProfileVideoCoverFrameActivity host = (ProfileVideoCoverFrameActivity) second;
                String apiKey = (String) third;
                String primarySrc = (String) fourth;
                // 所有源都读不到时长时的回退值
                double totalSec = (knownDuration != null && knownDuration.intValue() > 0) ? knownDuration.doubleValue() : 3.0;
                // Sources are tried in the order buildSourceList returns them; the first source
                // that reports a positive duration in microseconds sets totalSec.
                for (String src : MallApi.buildSourceList(apiKey, primarySrc)) {
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    try {
                        MallApi.setRetrieverSource(r, host, src);
                        long us = MallApi.getVideoDurationUs(r, knownDuration);
                        if (us > 0) { totalSec = (double) us / 1e6; break; }
                    } catch (Exception e) { /* 尝试下一个源 */ } finally {
                        try { r.release(); } catch (Exception e) { /* ignore */ }
                    }
                }
                // Worked values: 3.0 s gives ceil(7.5) = 8, raised to 10; 5 s gives 13; 10 s gives
                // 25, capped at 16. The count therefore lies between 10 and 16.
                int frameCount = Math.max(10, (int) Math.ceil(Math.max(0.2, totalSec) / 0.4));
                frameCount = Math.min(frameCount, 16);
                frameCount = Math.max(2, frameCount);
                ArrayList<Bitmap> totalFrames = new ArrayList<>(frameCount);
                for (String src : MallApi.buildSourceList(apiKey, primarySrc)) {
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    try {
                        MallApi.setRetrieverSource(r, host, src);
                        // Each source uses its own duration for seeking, which can differ from
                        // totalSec; a zero or negative duration puts every seek at time 0.
                        double sourceSec = MallApi.getVideoDurationUs(r, knownDuration) / 1e6;
                        try {
                        double seekTime;
                        for (int i = 0; i < frameCount; i++) {
                            // Frames are spaced evenly from 0 to 0.08 s before the end; for 10
                            // frames over 3 s the step is 2.92 / 9, about 0.32 s.
                            seekTime = (frameCount == 1) ? Math.min(0.2, Math.max(0.0, sourceSec * 0.5)) : (((double) i / (double) (frameCount - 1)) * Math.max(0.0, sourceSec - 0.08));
                            // OPTION_CLOSEST_SYNC returns the nearest sync frame, so nearby seek
                            // times can produce repeated images; null frames are skipped.
                            Bitmap frame = r.getFrameAtTime(Math.max(0L, (long) (seekTime * 1e6)), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (frame != null) totalFrames.add(frame);
                        }
                        // Stops at the first source that yields any frame. Frames already added by
                        // a source that throws partway are discarded before the next source is
                        // tried.
                        if (!totalFrames.isEmpty()) break;
                        } catch (Exception e) { totalFrames.clear(); /* 尝试下一个源 */ }
                    } catch (Exception e) { /* 尝试下一个源 */ } finally {
                        try { r.release(); } catch (Exception e) { /* ignore */ }
                    }
                }
                Bitmap defaultFrame = null;
                for (String src : MallApi.buildSourceList(apiKey, primarySrc)) {
                    // The default frame is the frame at 0.0 s from the first source that gives
                    // one; it stays null if none does.
                    defaultFrame = MallApi.getVideoFrame(host, src, 0.0, knownDuration);
                    if (defaultFrame != null) break;
                }
                // The duration, the sampled frames and the default frame go to CoverFrameUpdater2
                // on the host's main handler.
                host.mainHandler.post(new CoverFrameUpdater2(host, totalSec, totalFrames, defaultFrame));
                break;
            }
            case 12: {
                CategorySelector selector = (CategorySelector) third;
                ArrayList<?> items = selector.items;
                // Kind 12 shows the second view only when the selector has items; visibility
                // values 0 and 8 are VISIBLE and GONE.
                boolean hasItems = !items.isEmpty();
                ((TextView) second).setVisibility((hasItems ? 0 : 8));
                int count = items.size();
                TextView tv = (TextView) fourth;
                if (count > 0) {
                    // A positive count is formatted into the count string; otherwise the fixed
                    // empty-state string is shown.
                    tv.setText(((BaseActivity) first).getString(2131887750, count));
                } else {
                    tv.setText(2131887673);
                }
                break;
            }
            case 13: {
                String uuid = (String) third;
                MiniProgramManager dl = (MiniProgramManager) fourth;
                JSONObject payload = (JSONObject) first;
                SearchActivity host = (SearchActivity) second;
                Handler h = host.mainHandler;
                try {
                    // Kind 13 installs a mini program for the search screen; AppPrefs tag 21
                    // receives the install callbacks.
                    dl.install(payload, new AppPrefs(host, uuid, false, 21), false);
                    h.post(new SearchRemoveTask(host, uuid, 0));
                } catch (Exception e) {
                    // SearchRemoveTask tag 0 means installed, tag 1 means interrupted and tag 2
                    // means any other failure; all three are posted on the host's main handler.
                    if (e instanceof InterruptedException) {
                        h.post(new SearchRemoveTask(host, uuid, 1));
                    } else {
                        h.post(new SearchRemoveTask(host, uuid, 2));
                    }
                }
                break;
            }
            case 14: {
                String openid = (String) first;
                WalletActivity host = (WalletActivity) second;
                String orderNo = (String) third;
                String tradeNo = (String) fourth;
                // Kind 14 checks a recharge order; it counts as paid when the call succeeds with
                // JSON whose paid is true or whose status is 2.
                ApiResult status = MallWalletHelper.syncRechargeStatus(openid, orderNo, tradeNo);
                boolean success = status.success && status.json != null
                        && (status.json.optBoolean("paid", false) || status.json.optInt("status", 0) == 2);
                if (!success) {
                    // One retry follows after 600 ms; if the sleep is interrupted, the flag is
                    // restored and the retry runs at once.
                    try { Thread.sleep(600L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                    status = MallWalletHelper.syncRechargeStatus(openid, orderNo, tradeNo);
                    success = status.success && status.json != null
                            && (status.json.optBoolean("paid", false) || status.json.optInt("status", 0) == 2);
                }
                boolean finalSuccess = success;
                ApiResult finalStatus = status;
                // The UI gets the success flag and the message from the last attempt.
                host.runOnUiThread(new ActionRunnable2(host, finalSuccess, finalStatus.message));
                break;
            }
            case 15: {
                BluetoothProgrammableActivity host = (BluetoothProgrammableActivity) second;
                int[] mode = (int[]) fourth;
                FrameLayout badgeA = (FrameLayout) third;
                FrameLayout badgeB = (FrameLayout) first;
                // Kind 15: mode 1 selects the third-field badge and mode 2 selects the first-field
                // badge; any other value deselects both.
                boolean leftSel  = (mode[0] == 1);
                boolean rightSel = (mode[0] == 2);
                ProgramUiHelper.setBadgeSelected(host, badgeA, leftSel);
                ProgramUiHelper.setBadgeSelected(host, badgeB, rightSel);
                break;
            }
            case 16: {
                File cacheDir = (File) second;
                String activeKey = (String) fourth;
                String url = (String) third;
                File cacheFile = (File) first;
                java.util.concurrent.ConcurrentHashMap.KeySetView<String, Boolean> activeSet = ImageLoader.activeKeys;
                try {
                    // Kind 16 downloads the URL into the cache file.
                    ImageLoader.download(url, cacheDir, cacheFile);
                } finally {
                    // The key leaves ImageLoader.activeKeys even when the download throws; that
                    // exception still propagates out of run().
                    activeSet.remove(activeKey);
                }
                break;
            }
            case 17: {
                String[] providers = (String[]) second;
                LocationManager lm = (LocationManager) third;
                LocationResultListener listener = (LocationResultListener) fourth;
                CountDownLatch latch = (CountDownLatch) first;
                try {
                    // Requires at least two providers. Failures per provider are swallowed; the
                    // latch is counted down when no provider could be requested, or when
                    // something outside the inner try throws.
                    boolean requested = false;
                    for (int i = 0; i < 2; i++) {
                        String provider = providers[i];
                        try {
                            if (lm.isProviderEnabled(provider)) {
                                // Minimum time 0 and distance 0 ask for every fix, delivered on
                                // the main looper to the listener.
                                lm.requestLocationUpdates(provider, 0L, 0f,
                                        listener, Looper.getMainLooper());
                                requested = true;
                            }
                        } catch (Exception ignore) {
                            // ignore
                        }
                    }
                    if (!requested) latch.countDown();
                } catch (Exception e) {
                    latch.countDown();
                }
                break;
            }
            case 22: {
                boolean[] destroyed = (boolean[]) second;
                // Kind 22 tears the WebView down at most once; the shared flag makes any later run
                // with the same array return at once.
                if (destroyed[0]) return;
                destroyed[0] = true;
                WebView wv = (WebView) third;
                try {
                    wv.stopLoading();
                    wv.destroy();
                } catch (Exception ignore) {}
                ((Handler) fourth).post((ConditionalRunnable) first);
                break;
            }
            case 23: {
                BleManager mgr = (BleManager) second;
                boolean[] success = (boolean[]) third;
                byte[] payload = (byte[]) fourth;
                CountDownLatch done = (CountDownLatch) first;
                // Kind 23 writes one command; writeInProgress is set before the write so the
                // manager's state shows a write is pending.
                try {
                    boolean writeOk = false;
                    mgr.writeInProgress = true;
                    android.bluetooth.BluetoothGatt gatt = mgr.gatt;
                    BluetoothGattCharacteristic ch = mgr.commandCharacteristic;
                    // A missing GATT, a missing characteristic or an empty payload makes the write
                    // fail without touching the device.
                    if (gatt != null && ch != null && payload.length != 0) {
                        int props = ch.getProperties();
                        boolean canNR = (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
                        boolean canWT = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
                        int writeType;
                        // Write-without-response is preferred when the characteristic allows it; a
                        // characteristic with neither property is still tried without response.
                        if (canNR) {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                            mgr.servicesDiscovered = true;
                        } else if (canWT) {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                            mgr.servicesDiscovered = false;
                        } else {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                            mgr.servicesDiscovered = true;
                        }
                        Integer.toHexString(props);
                        // Below API 33 the value and write type are set on the characteristic;
                        // from API 33 the overload that returns a status code is used and compared
                        // with GATT_SUCCESS.
                        if (Build.VERSION.SDK_INT < 33) {
                            ch.setValue(payload);
                            ch.setWriteType(writeType);
                            writeOk = gatt.writeCharacteristic(ch);
                        } else {
                            writeOk = (gatt.writeCharacteristic(ch, payload, writeType)
                                    == android.bluetooth.BluetoothGatt.GATT_SUCCESS);
                        }
                    } else {
                        writeOk = false;
                    }
                    success[0] = writeOk;
                    // A failed write finishes the pending write at once with GATT_FAILURE and
                    // counts down writeDoneLatch when one is set.
                    if (!writeOk) {
                        mgr.writeStatus = BluetoothGatt.GATT_FAILURE;
                        mgr.writeInProgress = false;
                        CountDownLatch wDone = mgr.writeDoneLatch;
                        if (wDone != null) wDone.countDown();
                    } else if (mgr.servicesDiscovered) {
                        mgr.writeStatus = BluetoothGatt.GATT_SUCCESS;
                        mgr.writeInProgress = false;
                        CountDownLatch wDone = mgr.writeDoneLatch;
                        if (wDone != null) wDone.countDown();
                    }
                } finally {
                    // done is always counted down, even if the write throws, so a thread waiting
                    // on it is not left blocked.
                    done.countDown();
                }
                break;
            }
            default: {
                boolean isMini = second instanceof MiniProgramActivity;
                WebView wv = (WebView) first;
                String address = (String) third;
                String name = (String) fourth;
                // For a mini program screen, the scan is ended, the WebView is held only weakly,
                // and auto-reconnect is turned on before connecting.
                if (isMini) {
                    MiniProgramActivity act = (MiniProgramActivity) second;
                    act.notifyScanFinish();
                    act.webView = wv != null ? new WeakReference<>(wv) : null;
                    BleManager ble = BleManager.getInstance(act);
                    ble.autoReconnect = true;
                    String targetName = address;
                    // The display name falls back to the address when no name is given.
                    if (name != null && !name.isEmpty()) {
                        targetName = name;
                    }
                    ble.connect(address, targetName);
                    if (wv != null) JsBridge.sendBleStatus(act, wv);
                } else {
                    // Other activities connect with the name exactly as given, possibly null, and
                    // send the BLE status to the WebView without a null check.
                    Activity act = (Activity) second;
                    BleManager ble = BleManager.getInstance(act);
                    ble.connect(address, name);
                    JsBridge.sendBleStatus(act, wv);
                }
                break;
            }
        }
    }

    /**
     * Builds a kind 4 install job: fragment, downloader, install payload and app id.
     */
    public TaskRunner(MiniProgramHomeFragment second, MiniProgramManager fourth, JSONObject first, String third) { kind = 4; this.second = second; this.fourth = fourth; this.first = first; this.third = third; }

    /**
     * Builds a kind 10 profile refresh: the fragment, the stats, the role line and the line JSON
     * stored in first.
     */
    public TaskRunner(MallProfileFragment second, JSONObject json, UserStats third, SsaFormatLine fourth, JSONObject first) { kind = 10; this.second = second; this.third = third; this.fourth = fourth; this.first = first; }

    /**
     * Builds a kind 0 report job: activity, target openid, callback holding the name and source,
     * and the reason text.
     */
    public TaskRunner(Activity second, String third, VideoPublishCallback first, String fourth) { kind = 0; this.second = second; this.third = third; this.first = first; this.fourth = fourth; }

    /**
     * Builds a kind 16 download job: URL in third, cache directory in second, target file in first
     * and the active key in fourth.
     */
    public TaskRunner(Context context, String third, File second, File first, String fourth) { kind = 16; this.third = third; this.second = second; this.first = first; this.fourth = fourth; }

    /**
     * Generic constructor; note the order: arguments fill second, third, fourth and then first.
     */
    public TaskRunner(Object second, Object third, Object fourth, Object first, int kind) { this.kind = kind; this.second = second; this.third = third; this.fourth = fourth; this.first = first; }

    /**
     * Generic constructor whose arguments fill second, first, third and fourth, with string values
     * for third and fourth.
     */
    public TaskRunner(Object second, Object first, String third, String fourth, int kind) { this.kind = kind; this.second = second; this.first = first; this.third = third; this.fourth = fourth; }

    /**
     * Builds a kind 3 IP lookup sharing its lock, result array and counter with the other runners
     * in the same race.
     */
    public TaskRunner(String third, Object second, String[] fourth, AtomicInteger first) { kind = 3; this.third = third; this.second = second; this.fourth = fourth; this.first = first; }
}
