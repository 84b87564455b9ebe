package app.ui;

import app.ui.handlers.UserHomeAction;
import app.ui.handlers.UserHomeFragment;
import app.ui.handlers.VideoFeedFragment;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.UiTask2;
import app.ui.handlers.AudioWebTask;
import app.ui.handlers.BleScanCallback;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.video.internal.compat.quirk.AudioEncoderIgnoresInputTimestampQuirk;
import androidx.camera.video.internal.compat.quirk.CameraUseInconsistentTimebaseQuirk;
import androidx.camera.video.internal.compat.quirk.VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk;

import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.WalletLedgerActivity;

import app.mall.MallApi;
import app.mall.JsonResult;
import app.mall.PagedJsonResult;
import app.media.util.TimeBase;
import app.remote.DeviceCompat;
import app.remote.ProgramApi;
import app.runner.StringUtils;
import app.util.ConfigStore;
import app.util.BleScanUtils;
import app.util.ToastHelper;
import app.camera.preview.ViewDragUtils;
import app.rocker.RockerView4;
import app.webbridge.JsBridge;
import app.deeplink.DeepLinkUtils;
import app.ble.ScanListener;
import ble.BleManager;
import ble.GattListener;
import ui.rockerbar.RockerBarModel;
import app.scene.SceneEntry;
import cache.FileDiskCache;
import app.model.MallShootLog;
import tasks.CancelableTask;
import encoder.EncoderSession;
import encoder.FrameHandler;
import encoder.FrameCallback;
import encoder.SessionRunnable;
import encoder.PauseListener;
import encoder.EncoderInput;
import encoder.BufferData;
import quirks.QuirkSettings;
import app.api.ApiClient;
import states.StateUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

// Runnable shared by several screens; taskType selects the work done in run().
public final class PendingTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final int code;
    public final Object extra;
    public final Object text;

    public PendingTask(Object target, int code, String text, Serializable extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.code = code;
        this.text = text;
        this.extra = extra;
    }

    public PendingTask(AudioWebActivity target, String text, String extra, int code) {
        this.taskType = 2;
        this.target = target;
        this.text = text;
        this.extra = extra;
        this.code = code;
    }

    public PendingTask(BleScanCallback target, BluetoothDevice  extra,int code, String text) {
        this.taskType = 11;
        this.target = target;
        this.extra = extra;
        this.code = code;
        this.text = text;
    }

    public PendingTask(Object target, Object extra, Object text, int code, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.extra = extra;
        this.text = text;
        this.code = code;
    }

    public PendingTask(Object target, String text, int code, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.text = text;
        this.code = code;
        this.extra = extra;
    }

    public PendingTask(Object target, int code, Object extra, String text, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.code = code;
        this.extra = extra;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                AudioSceneView  view = (AudioSceneView ) this.target;
                int code = this.code;
                if (code <= 1) {
                    view.getClass();
                    ((SceneEntry) this.extra).binding = null;
                    view.renumberScenes(false);
                    view.persistAndRefresh();
                    view.rebuildViews();
                    view.showToast(view.getResString(2131888125));
                } else {
                    view.removeSlot(code, (String) this.text);
                }
                return;
            }
            case 1: {
                String rawName = (String) this.text;

                int code = this.code;
                BleManager ble = (BleManager) this.extra;
                RockerView4 rocker2 = (RockerView4) this.target;

                rocker2.getClass();
                try {
                    String prefixed = RockerView4.buildKey(code, rawName);
                    RockerView4.storeValue(ble, prefixed);
                } catch (Exception e) {
                }
                rocker2.disabled = false;
                rocker2.pendingTask = null;
                return;
            }
            case 2: {
                boolean osSupportedObj = AudioWebActivity.sInForeground;

                AudioWebActivity audioWebActivity = (AudioWebActivity) this.target;
                audioWebActivity.getClass();
                String str = (String) this.text;
                if (str == null || str.isEmpty()) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(audioWebActivity, audioWebActivity.getString(2131886231), 0);
                } else if (MallApi.isMd5Hex(str)) {
                    new Thread(new BackgroundTask(audioWebActivity, (String) this.extra, this.code, 1)).start();
                } else if (!str.equals(audioWebActivity.pendingTitle)) {
                    audioWebActivity.pendingTitle = str;
                    JsBridge.sendAudioAuthDone(audioWebActivity.webView, this.code, str, (String) this.extra);
                    View view2 = audioWebActivity.webView;
                    if (view2 != null) {
                        view2.post(new AudioWebTask(audioWebActivity, 5));
                    }
                }
                return;
            }
            case 3: {
                MallShootLog mallShootLog = MallShootActivity.shootResult;
                MallShootActivity mallShootActivity = (MallShootActivity) this.target;

                if (!mallShootActivity.isFinishing()) {
                    mallShootActivity.handler.removeCallbacks(mallShootActivity.fileWaitTimeout);

                    File file = (File) this.extra;
                    file.length();
                    int code = this.code;
                    String resultText = (String) this.text;
                    mallShootActivity.finishWithResult(code, resultText, null, resultText);

                    final UiTask2 uiTask2 = new UiTask2(mallShootActivity, 6, file);
                    mallShootActivity.backgroundExecutor.execute(uiTask2);
                }
                return;
            }
            case 4: {
                MiniProgramActivity miniProgramActivity = (MiniProgramActivity) this.target;
                String rawKey = (String) this.text;
                final int code = this.code;
                ViewGroup container = (ViewGroup) this.extra;
                int defaultMode = MiniProgramActivity.DEFAULT_MODE;

                miniProgramActivity.getClass();

                final  String featureKey = rawKey == null ? "" : rawKey.trim();
                boolean requiredValue = false;
                if (!featureKey.isEmpty()) {

                    String deviceName = null;
                    String clientMacAddr = null;
                    try {
                        BleManager bm = BleManager.getInstance(miniProgramActivity.getApplicationContext());
                        if (bm != null) {
                            clientMacAddr = bm.targetAddress;
                            deviceName = bm.deviceName;
                            if (deviceName == null || deviceName.trim().isEmpty()) {
                                deviceName = bm.getDeviceName();
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (deviceName == null || deviceName.trim().isEmpty()) {
                            String cached1 = ConfigStore.getInstance().getString("device_name");
                            if (!cached1.trim().isEmpty()) deviceName = cached1.trim();
                        }
                    } catch (Exception e) {
                    }

                    String deviceMac = BleScanUtils.macFromSuffix(deviceName);
                    if (deviceMac == null) {

                        deviceMac = BleScanUtils.normalizeMac(clientMacAddr);
                        if (deviceMac == null) {
                            deviceMac = null;
                            try {
                                String cachedMac = ConfigStore.getInstance().getString("device_address");
                                deviceMac = BleScanUtils.normalizeMac(cachedMac);
                            } catch (Exception e) {
                            }
                        }
                    }
                    try {
                        ProgramApi.getInstance().getClass();
                        JSONObject data = ProgramApi.fetchGateConfig(featureKey);
                        boolean restrict = data.optBoolean("restrict", false);
                        JSONArray items = data.optJSONArray("data");

                        if (items == null || items.length() == 0) {
                        } else {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item == null) continue;
                                String startAddr = BleScanUtils.optFirstString("start_address", "startAddress", item);
                                String endAddr = BleScanUtils.optFirstString("end_address", "endAddress", item);

                                String startNorm = BleScanUtils.normalizeMac(startAddr);
                                String startPrefix6 = null;
                                if (startNorm != null) {
                                    String stripped = startNorm.replace(":", "");

                                    if (stripped.length() >= 6) {
                                        startPrefix6 = stripped.substring(0, 6);
                                    }
                                }

                                String endNorm = BleScanUtils.normalizeMac(endAddr);
                                String endPrefix6 = null;
                                if (endNorm != null) {
                                    String stripped = endNorm.replace(":", "");
                                    if (stripped.length() >= 6) {
                                        endPrefix6 = stripped.substring(0, 6);
                                    }
                                }
                                Set<String> set = BleScanUtils.knownAddresses;
                                if (startPrefix6 != null) set.add(startPrefix6);
                                if (endPrefix6 != null) set.add(endPrefix6);
                            }
                        }

                        if (!restrict || items == null || items.length() == 0) {
                            ViewDragUtils.saveGateAllowance(miniProgramActivity, featureKey, deviceMac, false);
                        } else {

                            requiredValue = BleScanUtils.isAddressInRange(deviceMac, items);
                            ViewDragUtils.saveGateAllowance(miniProgramActivity, featureKey, deviceMac, requiredValue);
                        }
                    } catch (Exception e) {
                        // Fall back to the last stored decision for this key and device.
                        String gateKey = StringUtils.joinStart(featureKey, "|").append(deviceMac != null ? deviceMac : "").toString();
                        Boolean cached = null;
                        if (gateKey.equals(ViewDragUtils.gateKey) && ViewDragUtils.gateAllowed != null) {
                            cached = ViewDragUtils.gateAllowed;
                        } else {
                            try {
                                SharedPreferences sp = miniProgramActivity.getApplicationContext()
                                        .getSharedPreferences("raldevan_stepless_mac_gate", Context.MODE_PRIVATE);
                                String setKey = "allowed_".concat(gateKey);
                                if (sp.contains(setKey)) {
                                    boolean saved = sp.getBoolean(setKey, false);
                                    ViewDragUtils.gateKey = gateKey;
                                    ViewDragUtils.gateAllowed = saved;
                                    cached = saved;
                                }
                            } catch (Exception prefsError) {
                                prefsError.getMessage();
                            }
                        }
                        if (cached != null) {
                            e.getMessage();
                            requiredValue = cached;
                        } else if (RockerBarModel.steplessSupported) {
                            e.getMessage();
                            requiredValue = true;
                        } else {
                            e.getMessage();
                            requiredValue = false;
                        }
                    }
                }

                final  boolean finalAllow = requiredValue;
                final ViewGroup finalContainer = container;
                miniProgramActivity.runOnUiThread(new DispatchTask(miniProgramActivity, code, finalContainer, finalAllow, 2));
                return;
            }
            case 5: {
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment) this.target;
                if (this.code == videoFeedFragment.loadSeq) {
                    JsonResult jsonResult = (JsonResult) this.extra;
                    if (jsonResult.ok) {
                        JSONArray itemsArray = jsonResult.items;
                        if (itemsArray.length() != 0) {
                            if (jsonResult instanceof PagedJsonResult) {
                                PagedJsonResult pagedJsonResult = (PagedJsonResult) jsonResult;
                                String str = pagedJsonResult.label;
                                if (!TextUtils.isEmpty(str)) {
                                    videoFeedFragment.requestToken = str;
                                }
                                videoFeedFragment.totalCount = Math.max(videoFeedFragment.totalCount, pagedJsonResult.page);
                            }
                            if (TextUtils.isEmpty(videoFeedFragment.requestToken)) {
                                String token = (String) this.text;
                                if (!TextUtils.isEmpty(token)) {
                                    videoFeedFragment.requestToken = token;
                                }
                            }
                            ArrayList arrayList = videoFeedFragment.works;
                            int size = arrayList.size();
                            videoFeedFragment.appendWorks(itemsArray);
                            if (videoFeedFragment.pendingWork != null) {
                                videoFeedFragment.promotePendingWork();
                                videoFeedFragment.feedAdapter.notifyDataSetChanged();
                                videoFeedFragment.hasMore = arrayList.size() < videoFeedFragment.totalCount || itemsArray.length() >= 20;
                                videoFeedFragment.nextPage = 2;
                                videoFeedFragment.playPendingWork();
                                videoFeedFragment.scrollToPendingWork();
                            } else {
                                int inserted = arrayList.size() - size;
                                if (inserted > 0) {
                                    FeedAdapter cancelableTask = videoFeedFragment.feedAdapter;
                                    if (cancelableTask != null) {
                                        cancelableTask.notifyItemRangeInserted(size, inserted);
                                    }
                                }
                                videoFeedFragment.hasMore = arrayList.size() < videoFeedFragment.totalCount || itemsArray.length() >= 20;
                                videoFeedFragment.nextPage = 2;
                                if (videoFeedFragment.pendingWorkId > 0) {
                                    videoFeedFragment.playPendingWork();
                                }
                            }
                        }
                    }
                }
                return;
            }

            case 6: {
                UserHomeFragment userHomeFragment = (UserHomeFragment) this.target;
                if (userHomeFragment.isAdded() && this.code == userHomeFragment.pageNumber && ((String) this.text).equals(userHomeFragment.openid) && !userHomeFragment.isSelf) {
                    userHomeFragment.gridProgress.setVisibility(View.GONE);
                    ArrayList works = (ArrayList) this.extra;
                    userHomeFragment.videoAdapter.setData(works, false, "works");
                    userHomeFragment.updateGridHeight(works.size());
                    if (works.isEmpty()) {
                        userHomeFragment.videoGrid.setVisibility(View.GONE);
                        userHomeFragment.emptyText.setVisibility(View.VISIBLE);
                        userHomeFragment.emptyText.setText(2131888028);
                    } else {
                        userHomeFragment.emptyText.setVisibility(View.GONE);
                        userHomeFragment.videoGrid.setVisibility(View.VISIBLE);
                        if (userHomeFragment.gridItemWidth <= 0) {
                            userHomeFragment.videoGrid.post(new UserHomeAction(userHomeFragment, 0));
                        }
                    }
                }
                return;
            }

            case 7: {
                WalletLedgerActivity walletLedgerActivity = (WalletLedgerActivity) this.target;
                walletLedgerActivity.loading.set(false);
                if (!walletLedgerActivity.isFinishing()) {
                    JsonResult jsonResult2 = (JsonResult) this.extra;
                    if (jsonResult2.ok) {
                        walletLedgerActivity.total = jsonResult2.sequence;
                        for (int i = 0; i < jsonResult2.items.length(); i++) {
                            JSONObject optJSONObject = jsonResult2.items.optJSONObject(i);
                            if (optJSONObject != null) {
                                boolean hasDirectBiz = true;
                                String remarkPrefix = (String) this.text;
                                if (remarkPrefix.startsWith("remark:")) {
                                    if (walletLedgerActivity.remark != null && !walletLedgerActivity.remark.isEmpty()) {
                                        if (walletLedgerActivity.remark.startsWith("remark:")) {
                                            String substring = walletLedgerActivity.remark.substring(7);
                                            hasDirectBiz = optJSONObject.optString("remark", "").contains(substring);
                                        } else {
                                            hasDirectBiz = walletLedgerActivity.remark.equalsIgnoreCase(optJSONObject.optString("bizType", ""));
                                        }
                                    }
                                    if (hasDirectBiz) {
                                        walletLedgerActivity.items.add(optJSONObject);
                                    }
                                } else {
                                    walletLedgerActivity.items.add(optJSONObject);
                                }
                            }
                        }
                        if (jsonResult2.items.length() > 0) {
                            walletLedgerActivity.page = this.code + 1;
                        }
                        walletLedgerActivity.buildSections();
                        walletLedgerActivity.adapter.notifyDataSetChanged();
                        walletLedgerActivity.emptyView.setVisibility(walletLedgerActivity.items.isEmpty() ? View.VISIBLE : View.GONE);
                        return;
                    }
                    String message = jsonResult2.message;
                    if (message == null) {
                        message = walletLedgerActivity.getString(2131888205);
                    }
                    ToastHelper.showToast(walletLedgerActivity, message, 0);
                }
                return;
            }

            case 8: {
                String message = (String) this.text;
                Throwable throwable = (Throwable) this.extra;
                final EncoderSession encoderSession = (EncoderSession) this.target;
                encoderSession.onError(this.code, message, throwable);
                return;
            }

            case 9: {
                final FrameHandler frameHandler = (FrameHandler) this.target;
                MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo) this.extra;
                MediaCodec mediaCodec = (MediaCodec) this.text;
                int codecState = this.code;
                if (frameHandler.released) {
                    DeepLinkUtils.logWarning(frameHandler.session.tag, "Receives frame after codec is reset.");
                    return;
                }
                switch (StateUtils.getState(frameHandler.session.state)) {
                    case 0:
                    case 7:
                    case 8:
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        FrameCallback callback;
                        Executor executor;
                        synchronized (frameHandler.session.lock) {
                            EncoderSession encoderSession2 = frameHandler.session;
                            callback = encoderSession2.callback;
                            executor = encoderSession2.executor;
                        }
                        if (!frameHandler.started) {
                            frameHandler.started = true;
                            try {
                                Objects.requireNonNull(callback);
                                executor.execute(new SessionRunnable(callback, 0));
                            } catch (RejectedExecutionException rejected) {
                                DeepLinkUtils.logErrorWithThrowable(frameHandler.session.tag, "Unable to post to the supplied executor.", rejected);
                            }
                        }
                        // Cleared once the buffer has been handed to the callback, which then owns it.
                        boolean releaseBuffer = true;
                        if (frameHandler.endOfStream) {
                            DeepLinkUtils.logDebug(frameHandler.session.tag, "Drop buffer by already reach end of stream.");
                        } else if (bufferInfo.size <= 0) {
                            DeepLinkUtils.logDebug(frameHandler.session.tag, "Drop buffer by invalid buffer size.");
                        } else if ((bufferInfo.flags & 2) != 0) {
                            DeepLinkUtils.logDebug(frameHandler.session.tag, "Drop buffer by codec config.");
                        } else {
                            if (frameHandler.cache != null) {
                                long ptsUs = bufferInfo.presentationTimeUs;
                                FileDiskCache fileDiskCache = frameHandler.cache;
                                DeviceCompat deviceCompat = (DeviceCompat) fileDiskCache.clock;
                                if (((TimeBase) fileDiskCache.detectedTimebase) == null) {
                                    CameraUseInconsistentTimebaseQuirk cameraUseInconsistentTimebaseQuirk = (CameraUseInconsistentTimebaseQuirk) fileDiskCache.quirk;
                                    TimeBase timeBase = (TimeBase) fileDiskCache.reportedTimebase;
                                    boolean quirkEnabled = cameraUseInconsistentTimebaseQuirk != null;
                                    // Without the quirk the reported timebase is kept while both clocks are close.
                                    boolean detectTimebase = true;
                                    if (quirkEnabled) {
                                        DeepLinkUtils.logWarning("VideoTimebaseConverter", "CameraUseInconsistentTimebaseQuirk is enabled");
                                    } else {
                                        deviceCompat.getClass();
                                        long nowMicros = DeviceCompat.nowMicros();
                                        long micros = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos());
                                        if (micros - nowMicros <= 3000000L) {
                                            detectTimebase = false;
                                        }
                                    }
                                    if (detectTimebase) {
                                        deviceCompat.getClass();
                                        long nowMicros2 = DeviceCompat.nowMicros();
                                        long micros2 = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos());
                                        TimeBase timeBase2 = Math.abs(ptsUs - micros2) < Math.abs(ptsUs - nowMicros2) ? TimeBase.REALTIME : TimeBase.UPTIME;
                                        if (!quirkEnabled && timeBase2 != timeBase) {
                                            DeepLinkUtils.logError("VideoTimebaseConverter", String.format("Detected camera timebase inconsistent. Please file an issue at https://issuetracker.google.com/issues/new?component=618491&template=1257717 with this error message [Manufacturer: %s, Model: %s, Hardware: %s, API Level: %d%s].\nCamera timebase is inconsistent. The timebase reported by the camera is %s, but the actual timebase contained in the frame is detected as %s.", Build.MANUFACTURER, Build.MODEL, Build.HARDWARE, Integer.valueOf(Build.VERSION.SDK_INT), Build.VERSION.SDK_INT >= 31 ? ", SOC: " + Build.SOC_MODEL : "", (TimeBase) fileDiskCache.reportedTimebase, timeBase2));
                                            timeBase = timeBase2;
                                        } else {
                                            DeepLinkUtils.logDebug("VideoTimebaseConverter", "Detect input timebase = " + timeBase2);
                                            timeBase = timeBase2;
                                        }
                                    }
                                    fileDiskCache.detectedTimebase = timeBase;
                                }
                                int ordinal = ((TimeBase) fileDiskCache.detectedTimebase).ordinal();
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        throw new AssertionError("Unknown timebase: " + ((TimeBase) fileDiskCache.detectedTimebase));
                                    }
                                    if (fileDiskCache.offsetUs == -1) {
                                        // Take the sample with the shortest gap between the two uptime reads.
                                        long offsetUs = 0;
                                        long minGapUs = Long.MAX_VALUE;
                                        for (int attempt = 0; attempt < 3; attempt++) {
                                            deviceCompat.getClass();
                                            long nowMicros3 = DeviceCompat.nowMicros();
                                            long micros3 = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos());
                                            long nowMicros4 = DeviceCompat.nowMicros();
                                            long gapUs = nowMicros4 - nowMicros3;
                                            if (attempt == 0 || gapUs < minGapUs) {
                                                offsetUs = micros3 - ((nowMicros3 + nowMicros4) >> 1);
                                                minGapUs = gapUs;
                                            }
                                        }
                                        fileDiskCache.offsetUs = Math.max(0L, offsetUs);
                                        DeepLinkUtils.logDebug("VideoTimebaseConverter", "mUptimeToRealtimeOffsetUs = " + fileDiskCache.offsetUs);
                                    }
                                    ptsUs -= fileDiskCache.offsetUs;
                                }
                                bufferInfo.presentationTimeUs = ptsUs;
                            }
                            long pts = bufferInfo.presentationTimeUs;
                            if (pts <= frameHandler.lastPtsUs) {
                                DeepLinkUtils.logDebug(frameHandler.session.tag, "Drop buffer by out of order buffer from MediaCodec.");
                            } else {
                                frameHandler.lastPtsUs = pts;
                                if (!frameHandler.session.startStopRange.contains(Long.valueOf(pts))) {
                                    DeepLinkUtils.logDebug(frameHandler.session.tag, "Drop buffer by not in start-stop range.");
                                    EncoderSession encoderSession3 = frameHandler.session;
                                    if (encoderSession3.stopPending && bufferInfo.presentationTimeUs >= ((Long) encoderSession3.startStopRange.getUpper()).longValue()) {
                                        if (frameHandler.session.stopFuture != null) {
                                            frameHandler.session.stopFuture.cancel(true);
                                        }
                                        frameHandler.session.lastStopUs = bufferInfo.presentationTimeUs;
                                        frameHandler.session.cancelScheduledStop();
                                        frameHandler.session.stopPending = false;
                                    }
                                } else {
                                    // Fold paused ranges that ended before this buffer into the paused total.
                                    EncoderSession encoderSession4 = frameHandler.session;
                                    long trimPts = bufferInfo.presentationTimeUs;
                                    while (!encoderSession4.pausedRanges.isEmpty() && trimPts > ((Long) ((Range) encoderSession4.pausedRanges.getFirst()).getUpper()).longValue()) {
                                        Range<Long> removeFirst = encoderSession4.pausedRanges.removeFirst();
                                        encoderSession4.pausedTotal += ((Long) removeFirst.getUpper()).longValue() - ((Long) removeFirst.getLower()).longValue();
                                        DeepLinkUtils.logDebug(encoderSession4.tag, "Total paused duration = " + app.util2.AppUtils.formatDuration(encoderSession4.pausedTotal));
                                    }
                                    EncoderSession encoderSession5 = frameHandler.session;
                                    long pausePts = bufferInfo.presentationTimeUs;
                                    Iterator<Range<Long>> it = encoderSession5.pausedRanges.iterator();
                                    boolean inPausedRange = false;
                                    while (it.hasNext()) {
                                        Range<Long> next = it.next();
                                        if (next.contains(Long.valueOf(pausePts))) {
                                            inPausedRange = true;
                                            break;
                                        }
                                        if (pausePts < ((Long) next.getLower()).longValue()) {
                                            break;
                                        }
                                    }
                                    if (!frameHandler.paused && inPausedRange) {
                                        DeepLinkUtils.logDebug(frameHandler.session.tag, "Switch to pause state");
                                        frameHandler.paused = true;
                                        synchronized (frameHandler.session.lock) {
                                            executor = frameHandler.session.executor;
                                            callback = frameHandler.session.callback;
                                        }
                                        Objects.requireNonNull(callback);
                                        executor.execute(new SessionRunnable(callback, 0));
                                        if (frameHandler.session.state == 3) {
                                            if (frameHandler.session.audioEnabled || QuirkSettings.registry.find(AudioEncoderIgnoresInputTimestampQuirk.class) == null) {
                                                if (!frameHandler.session.audioEnabled || QuirkSettings.registry.find(VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk.class) == null) {
                                                    EncoderInput encoderInput = frameHandler.session.input;
                                                    if (encoderInput instanceof PauseListener) {
                                                        ((PauseListener) encoderInput).setActive(false);
                                                    }
                                                    EncoderSession encoderSession6 = frameHandler.session;
                                                    encoderSession6.getClass();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("drop-input-frames", 1);
                                                    encoderSession6.encoder.setParameters(bundle);
                                                }
                                            }
                                        }
                                        frameHandler.session.lastStopUs = bufferInfo.presentationTimeUs;
                                        if (frameHandler.session.stopPending) {
                                            if (frameHandler.session.stopFuture != null) {
                                                frameHandler.session.stopFuture.cancel(true);
                                            }
                                            frameHandler.session.cancelScheduledStop();
                                            frameHandler.session.stopPending = false;
                                        }
                                    } else if (frameHandler.paused && !inPausedRange) {
                                        DeepLinkUtils.logDebug(frameHandler.session.tag, "Switch to resume state");
                                        frameHandler.paused = false;
                                        if (frameHandler.session.audioEnabled && (bufferInfo.flags & 1) == 0) {
                                            frameHandler.waitKeyFrame = true;
                                        }
                                    }
                                    if (frameHandler.paused) {
                                        DeepLinkUtils.logDebug(frameHandler.session.tag, "Drop buffer by pause.");
                                    } else {
                                        EncoderSession encoderSession7 = frameHandler.session;
                                        long rawPts = bufferInfo.presentationTimeUs;
                                        long pausedTotal = encoderSession7.pausedTotal;
                                        long adjustedPts = pausedTotal > 0 ? rawPts - pausedTotal : rawPts;
                                        if (adjustedPts <= frameHandler.lastSentUs) {
                                            DeepLinkUtils.logDebug(encoderSession7.tag, "Drop buffer by adjusted time is less than the last sent time.");
                                            if (frameHandler.session.audioEnabled && (bufferInfo.flags & 1) != 0) {
                                                frameHandler.waitKeyFrame = true;
                                            }
                                        } else {
                                            boolean sentKeyFrame = frameHandler.sentKeyFrame;
                                            if (!sentKeyFrame && !frameHandler.waitKeyFrame && frameHandler.session.audioEnabled) {
                                                frameHandler.waitKeyFrame = true;
                                            }
                                            boolean droppedForKeyFrame = false;
                                            if (frameHandler.waitKeyFrame) {
                                                if ((bufferInfo.flags & 1) == 0) {
                                                    DeepLinkUtils.logDebug(encoderSession7.tag, "Drop buffer by not a key frame.");
                                                    frameHandler.session.dropFrame();
                                                    droppedForKeyFrame = true;
                                                } else {
                                                    frameHandler.waitKeyFrame = false;
                                                }
                                            }
                                            if (!droppedForKeyFrame) {
                                                if (!sentKeyFrame) {
                                                    frameHandler.sentKeyFrame = true;
                                                    DeepLinkUtils.logDebug(encoderSession7.tag, "data timestampUs = " + bufferInfo.presentationTimeUs + ", data timebase = " + frameHandler.session.timebase + ", current system uptimeMs = " + SystemClock.uptimeMillis() + ", current system realtimeMs = " + SystemClock.elapsedRealtime());
                                                }
                                                MediaCodec.BufferInfo info = bufferInfo;
                                                if (bufferInfo.presentationTimeUs != adjustedPts) {
                                                    ApiClient.logCheck(null, adjustedPts > frameHandler.lastSentUs);
                                                    info = new MediaCodec.BufferInfo();
                                                    info.set(bufferInfo.offset, bufferInfo.size, adjustedPts, bufferInfo.flags);
                                                }
                                                frameHandler.lastSentUs = info.presentationTimeUs;
                                                try {
                                                    frameHandler.deliverFrame(new BufferData(mediaCodec, codecState, info), callback, executor);
                                                    releaseBuffer = false;
                                                } catch (MediaCodec.CodecException codecError) {
                                                    EncoderSession encoderSession8 = frameHandler.session;
                                                    encoderSession8.getClass();
                                                    encoderSession8.reportError(1, codecError.getMessage(), codecError);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (releaseBuffer) {
                            try {
                                frameHandler.session.encoder.releaseOutputBuffer(codecState, false);
                            } catch (MediaCodec.CodecException releaseError) {
                                EncoderSession encoderSession9 = frameHandler.session;
                                encoderSession9.getClass();
                                encoderSession9.reportError(1, releaseError.getMessage(), releaseError);
                                return;
                            }
                        }
                        if (!frameHandler.endOfStream && ((bufferInfo.flags & 4) != 0 || (frameHandler.stopRequested && frameHandler.session.stopSignalled && bufferInfo.presentationTimeUs > ((Long) frameHandler.session.startStopRange.getUpper()).longValue()))) {
                            frameHandler.finishStream();
                        }
                        return;
                    }
                    default:
                        throw new IllegalStateException("Unknown state: " + StringUtils.stateName(frameHandler.session.state));
                }
                return;
            }

            case 10: {
                String text = (String) this.text;
                String extraText = (String) this.extra;
                ((ScanListener) this.target).onDeviceFound(this.code, text, extraText);
                return;
            }

            default: {
                BleManager bleManager = (BleManager) ((BleScanCallback) this.target).target;
                GattListener gattListener = bleManager.scanListener;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.extra;
                String text = (String) this.text;
                gattListener.onScanResult(bluetoothDevice, this.code, text);
                return;
            }
        }
    }
}
