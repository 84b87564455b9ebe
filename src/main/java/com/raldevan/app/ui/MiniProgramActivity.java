/*
 * Runs one mini program screen, driven by the "program_json" string in the launching intent.
 * onCreate reads that JSON to set the orientation, set up BLE auto-send and optionally show a logo
 * or video splash, then starts a background gate check. Connection attempts bump a session counter
 * and post delayed retries to the main looper, and a gate deadline marks the span during which
 * status views and the controller show "connecting". Static helpers walk a component tree of
 * "props" and "children" objects to rewrite uuid, program name, background and rocker props.
 * onDestroy clears listeners and static state that onCreate installed in BleManager and
 * RockerBarModel.
 */
package com.raldevan.app.ui;



import app.account.DialogUtil;
import app.account.SessionStore;
import app.account.WebViewCallbacks;

import app.ble.BleScanner;
import app.ble.ConnectTask;
import app.ble.OtaParams;
import app.ble.WelcomeSession;
import app.ble.WelcomerFinisher;

import app.bridge.CallbackBridge;

import app.core.TaskRunner;

import app.deeplink.DeepLinkUtils;

import app.device.DeviceHelper;

import app.mall.DeferredTask2;
import app.mall.MultiTaskRunnable;
import app.mall.SharedRequestHandler;

import app.network.ActivityHolder;

import app.remote.StatsReporter;

import app.ui.AudioSceneView;
import app.ui.BluetoothStatusView;
import app.ui.ClickRouter;
import app.ui.PauseHelper;
import app.ui.SpeedBarView;
import app.ui.SplashLogoView;
import app.ui.PendingTask;
import app.ui.TaskRunnable3;
import app.ui.VideoSplashView;
import app.ui.ViewTaskRunnable;
import app.ui.VisibilityBroadcaster;
import app.ui.WebContainer;
import app.ui.WifiCameraView;

import app.ui.handlers.ActionBroadcastReceiver;
import app.ui.handlers.ActivityTransitions;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.MiniProgramDialogClickListener;
import app.ui.handlers.MiniProgramDispatchTask;
import app.ui.handlers.MiniProgramFadeOutTask;
import app.ui.handlers.MiniProgramRef;
import app.ui.handlers.MiniProgramResultCallback;
import app.ui.handlers.MiniProgramTask;

import app.util.CarSoundPlayer;
import app.util.ConfigStore;
import app.util.ToastHelper;
import app.util.WebFileChooser;

import app.webbridge.JsBridge;

import app.base.BaseActivity;

import ble.BleManager;
import ble.ScanGuard;
import ble.program.BleCountdownOverlay;

import com.raldevan.app.miniprogram.components.RnCornerButton;

import app.image.CornerTransform;

import retry.ReconnectCallback;

import app.prefs.AppPrefs;

import state.ConnectionStates;

import ui.rockerbar.RockerBarModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

/**
 * Also serves as the WebViewCallbacks target for web content: file choosers, permission prompts,
 * login and OTA launches, and web container registration all come back to this instance.
 */
public class MiniProgramActivity extends BaseActivity implements WebViewCallbacks {
    public static final int DEFAULT_MODE = 0;
    /**
     * Set true when an OTA or device connect starts, and recomputed before audio tasks.
     * showConnectPrompt reads it to decide whether a saved device id is enough to keep the screen
     * open.
     */
    public boolean deviceConnecting;
    /**
     * Uptime deadline in milliseconds for the "connecting" window; 0 turns the window off.
     * connectDevice sets it 45000 ms ahead when it waits for a connection, and resetConnection and
     * startAudioOta clear it.
     */
    public long gateDeadlineMs;
    /**
     * Bumped by every connect or OTA start. retryConnect drops any attempt whose session number no
     * longer matches, which stops retries from an older attempt.
     */
    public int sessionCounter;
    /**
     * Non-null while an inline audio OTA runs. It blocks connectDevice and retryConnect and makes
     * hasActiveAudioTask true. The field is volatile because a worker thread runs the task.
     */
    public volatile WelcomerFinisher inlineAudioOta;
    public volatile WelcomeSession audioTrackTask;
    /**
     * Held weakly so this activity does not keep a destroyed WebView in memory; each reader checks
     * get() for null.
     */
    public WeakReference<WebView> webView;
    public WeakReference<WebView> scanWebView;
    public WeakReference<WebView> qrScanWebView;
    public BleScanner bleScanner;
    public WeakReference<AudioSceneView> controllerRef;
    /**
     * Uptime deadline set 5000 ms ahead when the intent flag "ble_connect_pending_from_home" is
     * present. Until then shouldConnectDevice treats a pending connection as a reason to stay.
     */
    public long connectDeadlineMs;
    public boolean onCreateDone;
    public CarSoundPlayer lifecycleHelper;
    public boolean receiverRegistered;
    public ActionBroadcastReceiver screenReceiver;
    public String openUuid;
    public String appUuid;
    /**
     * Makes reportAppOpen send at most one open event per instance, even though finish,
     * finishSession and onDestroy all call it.
     */
    public boolean appOpenReported;
    /**
     * Set only after a BLE MAC resolves and the open is reported, so syncProgramNames can try
     * again on later calls until one succeeds.
     */
    public boolean deviceInfoSaved;
    public long startNanos;
    /**
     * splashShown makes onCreate skip the splash and go straight to the gate check. skipSplash
     * makes startVideoSplash do the same, so a video splash is not replayed.
     */
    public boolean splashShown;
    public boolean skipSplash;
    /**
     * onResume restarts the gate check only when needsReload and pendingRefresh are both true, and
     * it clears pendingRefresh so the restart happens once.
     */
    public boolean needsReload;
    public boolean pendingRefresh;
    /**
     * Each startGateCheck call takes the next value and hands it to its worker, so every check
     * carries its own number.
     */
    public int gateCounter;
    public Dialog promptDialog;
    public ActivityResultLauncher audioLoginLauncher;
    public ActivityResultLauncher audioOtaLauncher;
    public ActivityResultLauncher scanLauncher;
    public ActivityResultLauncher qrScanLauncher;
    public ActivityResultLauncher permissionLauncher;
    /**
     * Holds the WebView permission request while the runtime permission dialog is open, so the
     * launcher callback can answer it later.
     */
    public PermissionRequest pendingPermission;
    public WebFileChooser fileChooser;
    public boolean resumeFlag;
    /**
     * Created once per instance, added to RockerBarModel.listeners in onCreate and removed in
     * onDestroy.
     */
    public final MiniProgramRef bleStateListener = new MiniProgramRef(this);
    /**
     * Starts at 3 and is overwritten by onProgress before the login screen opens.
     */
    public int pageMode = 3;
    /**
     * Insertion-ordered and duplicate-free. Loops copy it into an ArrayList first, so containers
     * added or removed during a loop do not break the iteration.
     */
    public final LinkedHashSet<WebContainer> webContainers = new LinkedHashSet<>();

    @Override
    public final void attachBaseContext(Context context) {
        // The context is passed through a helper before the base class attaches it, so resources
        // come from the wrapped context.
        super.attachBaseContext(com.bumptech.glide.d_2.E(context));
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        // Needs fileChooser from onCreate. onDestroy calls onFilesPicked(null) so that a chooser
        // still open then gets an answer.
        return this.fileChooser.showFileChooser(callback, params);
    }

    @Override
    public final void onProgress(int mode) {
        // The mode is stored first so the result callback can read it after the login screen
        // returns. The stored phone is passed so that screen can be prefilled.
        this.pageMode = mode;
        this.audioLoginLauncher.launch(AudioLoginActivity.createStartIntent(this, SessionStore.getInstance(this).getPhone()));
    }

    @Override
    public final void onMessage(OtaParams params) {
        BleManager manager = BleManager.getInstance(this);
        // Treated as connecting when the manager is connected, is in connection state 2, or the
        // intent carries a non-blank device name. With no manager at all it is false.
        this.deviceConnecting = manager != null && (manager.isConnected() || manager.connectionState == 2 || this.hasDeviceName());
        ActivityResultLauncher launcher = this.audioOtaLauncher;
        // The program's own "device_pattern" can override the pattern in the web-supplied params
        // before they reach the OTA screen.
        OtaParams resolved = this.applyDevicePattern(params);
        Intent intent = new Intent(this, AudioOtaActivity.class);
        intent.putExtra("audio_ota_params", resolved);
        launcher.launch(intent);
    }

    /**
     * Maps each WebView capture resource to a runtime permission: audio capture to RECORD_AUDIO,
     * video capture to CAMERA, and anything else is skipped. At the first permission that is not
     * granted, the request is kept and only that one permission is asked for. For example,
     * [AUDIO_CAPTURE, VIDEO_CAPTURE] with the microphone granted and the camera not stores the
     * request and asks for CAMERA. A null or empty resource list is denied.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        String[] resources = request.getResources();
        if (resources != null && resources.length != 0) {
            for (String resource : resources) {
                String permission;
                if ("android.webkit.resource.AUDIO_CAPTURE".equals(resource)) {
                    permission = "android.permission.RECORD_AUDIO";
                } else if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                    permission = "android.permission.CAMERA";
                } else {
                    continue;
                }
                // Any nonzero result counts as not granted.
                if (DeepLinkUtils.checkSelfPermission(this, permission) != 0) {
                    this.pendingPermission = request;
                    this.permissionLauncher.launch(permission);
                    return;
                }
            }
            // Reached only when every mapped permission is already held. The whole original array
            // is granted, unmapped resources included.
            request.grant(resources);
            return;
        }
        request.deny();
    }

    @Override
    public final void handleResult(WebContainer container) {
        // Paired with handleAction. Once removed, a container no longer gets BLE status pushes or
        // the show and reload calls from updateActionState.
        this.webContainers.remove(container);
    }

    @Override
    public final void handleAction(WebContainer container) {

        this.webContainers.add(container);
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    public final AudioSceneView getController() {
        // Returns null both when no controller was ever set and when the weakly held view has been
        // collected.
        WeakReference<AudioSceneView> reference = this.controllerRef;
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    /**
     * Runs an OTA inside this screen. It first invalidates pending connect retries, resets status
     * views and stops all scanning. It then finishes any earlier OTA, waiting up to 3 s for its
     * ready latch so two tasks do not overlap. Finally it starts a new WelcomerFinisher on a
     * thread named "AudioOtaInline". Exceptions from the old task are swallowed so a new OTA can
     * always start.
     */
    public final void startAudioOta(WebView view, OtaParams params) {
        // A new session number makes retryConnect ignore every retry posted by an earlier
        // connectDevice.
        ++this.sessionCounter;
        this.gateDeadlineMs = 0L;
        View root = this.findViewById(2131297284);
        if (root instanceof ViewGroup) {
            // Only the root view with this id is walked, and only if it is a ViewGroup.
            releaseControlViews((ViewGroup) root);
        }

        this.stopAllTasks();
        WelcomerFinisher previous = this.inlineAudioOta;
        if (previous != null) {
            try {
                previous.finish();
            } catch (Exception e) {
            }

            // Cleared before the wait, so hasActiveAudioTask and connectDevice already see no OTA
            // while the old one winds down.
            this.inlineAudioOta = null;

            try {
                CountDownLatch ready = previous.ready;

                try {
                    // The wait is bounded: after 3000 ms the new OTA starts even if the old task
                    // never counted down.
                    ready.await(Math.max(1L, 3000L), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    ready.getCount();
                }
            } catch (Exception e) {
            }
        }

        OtaParams resolved = this.applyDevicePattern(params);
        this.deviceConnecting = true;
        // The callback must refer to the task, but it is built before the task exists, so a
        // one-slot array is filled in right after construction.
        final WelcomerFinisher[] holder = new WelcomerFinisher[1];
        WelcomerFinisher task = new WelcomerFinisher(this, resolved, new ConfigStore(this, holder, view, 11));
        holder[0] = task;
        this.inlineAudioOta = task;
        new Thread(new TaskRunner(8, task), "AudioOtaInline").start();
    }

    /**
     * Reads "device_pattern" from the intent's program JSON. When it is non-blank and differs from
     * params.devicePattern, a copy of params with the trimmed pattern is returned; otherwise the
     * same params object comes back. Missing or malformed JSON leaves params unchanged. For
     * example, params pattern "A.*" with program pattern " B.* " yields a copy with "B.*".
     */
    public final OtaParams applyDevicePattern(OtaParams params) {
        String pattern = null;
        try {
            String programJson = this.getIntent().getStringExtra("program_json");
            if (programJson != null && !programJson.isEmpty()) {
                String value = new JSONObject(programJson).optString("device_pattern", "").trim();
                if (!value.isEmpty()) {
                    pattern = value;
                }
            }
        } catch (Exception e) {
        }

        // The pattern is already trimmed, so the trim here changes nothing. The equality test
        // stops a copy being made when the patterns already match.
        if (pattern != null && !pattern.trim().isEmpty() && !pattern.equals(params.devicePattern)) {
            params = new OtaParams(params.programId, params.deviceName, params.firmwareVersion, params.firmwareUrl,
                    pattern.trim(), params.firmwareMd5);
        }
        return params;
    }

    public final void openQrScanner(WebView view) {
        // A null view clears the target, so a result arriving later has no page to deliver to.
        this.qrScanWebView = view != null ? new WeakReference<>(view) : null;
        Intent intent = new Intent(this, QRCodeScannerActivity.class);
        // Asks the scanner to return the raw scanned text.
        intent.putExtra("return_raw_result", true);
        ActivityResultLauncher launcher = this.qrScanLauncher;
        if (launcher != null) {
            launcher.launch(intent);
            return;
        }
        // Fallback when the launcher is not registered yet; started this way, no result reaches
        // qrScanLauncher's callback.
        this.startActivity(intent);
    }

    /**
     * Chooses the uuid from the appUuid field, then the intent "uuid" extra, then "", trimming
     * either value. A non-null but blank appUuid wins over the intent value.
     */
    public final void startGateCheck(ViewGroup root) {
        String uuid = this.appUuid != null ? this.appUuid.trim()
                : this.getIntent().getStringExtra("uuid") != null ? this.getIntent().getStringExtra("uuid").trim() : "";
        int gate = ++this.gateCounter;
        // The check runs on its own thread named "stepless-mac-gate", with the root view and the
        // new gate number.
        new Thread(new PendingTask(this, uuid, gate, root, 4), "stepless-mac-gate").start();
    }

    /**
     * Shows a full-screen video splash when metadata.controlVideo has enable true and a non-blank
     * videoUrl. In every other case, including a missing content view or any exception, the gate
     * check starts at once. After a video splash the gate check depends on the handler given to
     * the video view.
     */
    public final void startVideoSplash(ViewGroup root, JSONObject metadata) {
        try {
            if (this.skipSplash) {
                this.startGateCheck(root);
                return;
            }

            JSONObject controlVideo;
            if (metadata != null) {
                controlVideo = metadata.optJSONObject("controlVideo");
            } else {
                controlVideo = null;
            }

            boolean enabled = controlVideo != null && controlVideo.optBoolean("enable", false);
            String videoUrl = "";
            if (controlVideo != null) {
                videoUrl = controlVideo.optString("videoUrl", "");
            }

            if (enabled && videoUrl != null && !videoUrl.trim().isEmpty()) {
                // Set before the view is added, so a later call during the same instance skips the
                // video.
                this.skipSplash = true;
                ViewGroup content = (ViewGroup) this.findViewById(android.R.id.content);
                if (content == null) {
                    this.startGateCheck(root);
                    return;
                }

                VideoSplashView[] holder = new VideoSplashView[1];
                // The handler gets the holder, the content view and the root; the holder slot is
                // filled in the same expression that creates the view.
                content.addView(holder[0] = new VideoSplashView(this, videoUrl.trim(), new SharedRequestHandler(this, holder, content, root)),
                        new ViewGroup.LayoutParams(-1, -1));
                return;
            }

            this.startGateCheck(root);
        } catch (Exception e) {
            this.startGateCheck(root);
        }
    }

    /**
     * Reports the mini program open once both uuids are non-blank and a BLE MAC can be resolved
     * for the intent's device name. deviceInfoSaved is set only on that success, so a call made
     * before the MAC is known can be repeated later. Any exception is swallowed and leaves the
     * flag unset.
     */
    public final void syncProgramNames() {
        if (!this.deviceInfoSaved) {
            try {
                String uuid = this.appUuid != null ? this.appUuid.trim() : "";
                String open = this.openUuid != null ? this.openUuid.trim() : "";
                if (!uuid.isEmpty() && !open.isEmpty()) {
                    String deviceName = this.getIntent().getStringExtra("device_name");
                    String bleMac = StatsReporter.resolveBleMac(this, deviceName);
                    if (bleMac != null && !bleMac.isEmpty()) {
                        this.deviceInfoSaved = true;
                        StatsReporter.reportMiniOpen(this, uuid, open, deviceName);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Works out a status string and a ready flag for the controller. Connected gives the manager
     * state label in lower case with ready true. Not connected inside the gate window gives
     * "connecting" with ready false. Not connected while an audio task is active gives "ready"
     * with ready true, even inside the gate window. With no manager the base status is
     * "disconnected". The name falls back to the intent's "device_name" when the manager has none.
     */
    public final void updateControllerStatus(AudioSceneView controller) {
        try {
            BleManager manager = BleManager.getInstance(this);
            boolean ready = true;
            boolean connected = manager != null && manager.isConnected();
            String status = manager != null ? ConnectionStates.label(manager.connectionState).toLowerCase(Locale.ROOT) : "disconnected";
            // Applied first, so the audio-task check below can still replace "connecting" with
            // "ready".
            if (!connected && this.isConnectingWindow()) {
                status = "connecting";
            }

            if (!connected && this.hasActiveAudioTask()) {
                status = "ready";
            } else {
                // ready is left true only on the audio-task branch; otherwise it mirrors the real
                // connection.
                ready = connected;
            }

            String address = manager != null ? manager.targetAddress : null;
            String name = null;
            if (manager != null) {
                name = manager.getDeviceName();
            }

            // A null or empty manager name is replaced by the intent extra, which connectDevice
            // keeps up to date.
            controller.onConnectionChanged(status, address,
                    name == null || name.isEmpty() ? this.getIntent().getStringExtra("device_name") : name, ready);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Back is ignored while finishing. While an audio task runs, a toast is shown and the screen
     * stays open. Otherwise the controller may take over through confirmThenRun; when there is no
     * controller, or it returns false, the connect prompt decides between leaving and asking.
     */
    public final void handleBackPressed() {
        if (!this.isFinishing()) {
            if (this.hasActiveAudioTask()) {
                try {
                    ToastHelper.showToast(this, this.getString(2131886245), 0);
                } catch (Exception e) {
                }
                return;
            }

            AudioSceneView controller = this.getController();
            if (controller == null || !controller.confirmThenRun(new MiniProgramTask(this, 0))) {
                this.showConnectPrompt();
            }
        }
    }

    /**
     * Matches, after trimming and lower-casing, the explicit right rocker tokens first. Otherwise
     * the result is whether "right" appears anywhere, so "stick_right" and "leftright" are right
     * and "rocker_left" is not. id must not be null.
     */
    public static boolean isRightRocker(String id) {
        String value = id.trim().toLowerCase();
        if (!value.isEmpty()) {
            if (value.contains("rockerbarright") || value.contains("rocker_bar_right") || value.contains("rockerright")) {
                return true;
            }
            if (!value.contains("left") || value.contains("right")) {
                return value.contains("right");
            }
        }
        return false;
    }

    /**
     * Mirror of isRightRocker with right taking priority: explicit left tokens match, otherwise
     * any "right" rules it out, otherwise "left" decides. "leftright" is therefore not left, so an
     * id never counts as both sides unless it holds explicit tokens for both.
     */
    public static boolean isLeftRocker(String id) {
        String value = id.trim().toLowerCase();
        if (value.isEmpty()) {
            return false;
        } else if (!value.contains("rockerbarleft") && !value.contains("rocker_bar_left") && !value.contains("rockerleft")) {
            if (value.contains("right")) {
                return false;
            } else {
                return value.contains("left");
            }
        } else {
            return true;
        }
    }

    /**
     * Builds one layout entry: {"id", "layout": {"RockerLeft": {stateName, layoutName},
     * "RockerRight": {...}}, "imgSource"}. This is the shape that findLayoutById, isDualVertical
     * and applyRockerLayouts read.
     */
    public static JSONObject buildRockerLayout(String leftState, String leftLayout, int id, String rightState, String rightLayout, String imageSource) throws JSONException {
        JSONObject left = new JSONObject();
        left.put("stateName", leftState);
        left.put("layoutName", leftLayout);
        JSONObject right = new JSONObject();
        right.put("stateName", rightState);
        right.put("layoutName", rightLayout);
        JSONObject rockers = new JSONObject();
        rockers.put("RockerLeft", left);
        rockers.put("RockerRight", right);
        JSONObject layout = new JSONObject();
        layout.put("id", id);
        layout.put("layout", rockers);
        layout.put("imgSource", imageSource);
        return layout;
    }

    /**
     * Returns a single group that matches every device name through ".*". It has layout 0 (left
     * vertical, right horizontal) and layout 1, where the physical left slot carries the
     * "RockerRight" state with a horizontal direction and the right slot the reverse, and 0 is the
     * default.
     */
    public static JSONArray buildDefaultConfig() throws JSONException {
        JSONArray layouts = new JSONArray();
        layouts.put(buildRockerLayout("RockerLeft", "vertical", DEFAULT_MODE, "RockerRight", "horizontal", "r_layout1"));
        layouts.put(buildRockerLayout("RockerRight", "horizontal", 1, "RockerLeft", "vertical", "r_layout2"));
        JSONObject group = new JSONObject();
        group.put("layouts", layouts);
        group.put("device_pattern", ".*");
        group.put("defaultLayoutId", DEFAULT_MODE);
        JSONArray config = new JSONArray();
        config.put(group);
        return config;
    }

    /**
     * Returns the first entry whose "id" equals id. Entries without an id read as -1, so looking
     * up -1 matches them. Null input or no match gives null.
     */
    public static JSONObject findLayoutById(JSONArray layouts, int id) {
        if (layouts == null) {
            return null;
        } else {
            for (int index = 0; index < layouts.length(); ++index) {
                JSONObject layout = layouts.optJSONObject(index);
                if (layout != null && layout.optInt("id", -1) == id) {
                    return layout;
                }
            }

            return null;
        }
    }

    /**
     * True only when both slots have a layoutName of "vertical", ignoring case and surrounding
     * spaces. A missing slot reads as "" and fails.
     */
    public static boolean isDualVertical(JSONObject layout) {
        if (layout == null) {
            return false;
        } else {
            JSONObject rockers = layout.optJSONObject("layout");
            if (rockers == null) {
                return false;
            } else {
                JSONObject left = rockers.optJSONObject("RockerLeft");
                JSONObject right = rockers.optJSONObject("RockerRight");
                String leftLayout = left != null ? left.optString("layoutName", "") : "";
                String rightLayout = right != null ? right.optString("layoutName", "") : "";
                return "vertical".equalsIgnoreCase(leftLayout.trim()) && "vertical".equalsIgnoreCase(rightLayout.trim());
            }
        }
    }

    /**
     * Scans every group in order and returns the first layout whose left slot is vertical and
     * right slot horizontal. groups must not be null; null entries and groups without "layouts"
     * are skipped.
     */
    public static JSONObject findVerticalHorizontalLayout(JSONArray groups) {
        for (int groupIndex = 0; groupIndex < groups.length(); ++groupIndex) {
            JSONObject group = groups.optJSONObject(groupIndex);
            if (group != null) {
                JSONArray layouts = group.optJSONArray("layouts");
                if (layouts != null) {
                    for (int layoutIndex = 0; layoutIndex < layouts.length(); ++layoutIndex) {
                        JSONObject layout = layouts.optJSONObject(layoutIndex);
                        if (layout != null) {
                            JSONObject rockers = layout.optJSONObject("layout");
                            if (rockers != null) {
                                JSONObject left = rockers.optJSONObject("RockerLeft");
                                JSONObject right = rockers.optJSONObject("RockerRight");
                                String rightLayout = "";
                                String leftLayout = left != null ? left.optString("layoutName", "") : "";
                                if (right != null) {
                                    rightLayout = right.optString("layoutName", "");
                                }

                                if ("vertical".equalsIgnoreCase(leftLayout.trim()) && "horizontal".equalsIgnoreCase(rightLayout.trim())) {
                                    return layout;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Writes props.uuid on this node and every descendant reached through "children", creating
     * "props" where it is missing. Non-object children are skipped.
     */
    public static void applyUuid(String uuid, JSONObject node) {
        JSONObject props = node.optJSONObject("props");
        if (props == null) {
            props = new JSONObject();

            try {
                node.put("props", props);
            } catch (Exception e) {
            }
        }

        try {
            props.put("uuid", uuid);
        } catch (Exception e) {
        }

        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int index = 0; index < children.length(); ++index) {
                JSONObject child = children.optJSONObject(index);
                if (child != null) {
                    applyUuid(uuid, child);
                }
            }
        }
    }

    /**
     * Same walk as applyUuid. A null programName is written as "" at every level, because the null
     * test runs again on each recursive call.
     */
    public static void applyProgramName(String programName, JSONObject node) {
        JSONObject props = node.optJSONObject("props");
        if (props == null) {
            props = new JSONObject();

            try {
                node.put("props", props);
            } catch (Exception e) {
            }
        }

        try {
            // Keeps the prop a string for every node even when no name was supplied.
            props.put("programName", programName != null ? programName : "");
        } catch (Exception e) {
        }

        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int index = 0; index < children.length(); ++index) {
                JSONObject child = children.optJSONObject(index);
                if (child != null) {
                    applyProgramName(programName, child);
                }
            }
        }
    }

    /**
     * Sets props.programmingActionList only on nodes whose componentName is exactly "Program", but
     * still walks the whole tree, so nested Program nodes are reached too.
     */
    public static void applyProgrammingActions(JSONObject node, JSONArray actions) {
        if ("Program".equals(node.optString("componentName", ""))) {
            JSONObject props = node.optJSONObject("props");
            if (props == null) {
                props = new JSONObject();

                try {
                    node.put("props", props);
                } catch (Exception e) {
                }
            }

            try {
                props.put("programmingActionList", actions);
            } catch (Exception e) {
            }
        }

        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int index = 0; index < children.length(); ++index) {
                JSONObject child = children.optJSONObject(index);
                if (child != null) {
                    applyProgrammingActions(child, actions);
                }
            }
        }
    }

    /**
     * Sets backgroundSource only on "PageBackground" nodes, at any depth.
     */
    public static void applyBackgroundSource(String source, JSONObject node) {
        if ("PageBackground".equals(node.optString("componentName", ""))) {
            JSONObject props = node.optJSONObject("props");
            if (props == null) {
                props = new JSONObject();

                try {
                    node.put("props", props);
                } catch (Exception e) {
                }
            }

            try {
                props.put("backgroundSource", source);
            } catch (Exception e) {
            }
        }

        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int index = 0; index < children.length(); ++index) {
                JSONObject child = children.optJSONObject(index);
                if (child != null) {
                    applyBackgroundSource(source, child);
                }
            }
        }
    }

    /**
     * For every "RockerBar" node at any depth, picks a side from its id and writes that side's
     * layout into "direction" and its state into "name". Null or empty values leave the existing
     * prop alone. Because "name" is both read to find the side and then overwritten, a node that
     * is found only by name can change sides on a later pass. For example, with layout 1 of
     * buildDefaultConfig, name "RockerLeft" with a neutral id becomes "RockerRight".
     */
    public static void applyRockerLayout(String leftLayout, String leftState, String rightLayout, String rightState, JSONObject node) {
        String componentName = node.optString("componentName", "");
        String id = node.optString("id", "");
        if ("RockerBar".equals(componentName)) {
            JSONObject props = node.optJSONObject("props");
            if (props == null) {
                props = new JSONObject();

                try {
                    node.put("props", props);
                } catch (Exception e) {
                }
            }

            // Only used when the id gives no side; for example, id "bar3" with name "rockerright"
            // is treated as right.
            String name = props.optString("name", "").trim();
            boolean isLeft = isLeftRocker(id);
            boolean isRight = isRightRocker(id);
            boolean namedLeft = "RockerLeft".equalsIgnoreCase(name);
            boolean namedRight = "RockerRight".equalsIgnoreCase(name);
            // Fall back to the component name when the id does not tell the side
            if (!isLeft && !isRight) {
                isRight = namedRight;
                isLeft = namedLeft;
            }

            try {
                props.optString("direction", "");
            } catch (Exception e) {
            }

            // Left is checked first, so a node that counts as both sides only gets the left
            // values.
            if (isLeft) {
                if (leftLayout != null && !leftLayout.isEmpty()) {
                    try {
                        props.put("direction", leftLayout);
                    } catch (Exception e) {
                    }
                }

                if (leftState != null && !leftState.isEmpty()) {
                    try {
                        props.put("name", leftState);
                    } catch (Exception e) {
                    }
                }
            } else if (isRight) {
                if (rightLayout != null && !rightLayout.isEmpty()) {
                    try {
                        props.put("direction", rightLayout);
                    } catch (Exception e) {
                    }
                }

                if (rightState != null && !rightState.isEmpty()) {
                    try {
                        props.put("name", rightState);
                    } catch (Exception e) {
                    }
                }
            }
        }

        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int index = 0; index < children.length(); ++index) {
                JSONObject child = children.optJSONObject(index);
                if (child != null) {
                    applyRockerLayout(leftLayout, leftState, rightLayout, rightState, child);
                }
            }
        }
    }

    /**
     * Picks one entry from metadata.controlBackgroundImages: the index saved for this uuid when it
     * is in range, otherwise 0. For example, with 3 images and a saved 5, entry 0 is used. Its
     * non-blank "source" is then written to every PageBackground in every page. Missing images, a
     * null entry or a blank source leave the pages unchanged, and exceptions are swallowed.
     */
    public final void applyBackgroundImages(JSONObject metadata, String uuid, JSONArray pages) {
        try {
            JSONArray images = metadata.optJSONArray("controlBackgroundImages");
            if (images != null && images.length() != 0) {
                // A null uuid is looked up under "" so the preferences call gets a key.
                String key = uuid == null ? "" : uuid;
                Integer savedIndex = AppPrefs.getInstance(this).findImageIndex(key);
                JSONObject image = images.optJSONObject(savedIndex != null && savedIndex.intValue() >= 0
                        && savedIndex.intValue() < images.length() ? savedIndex.intValue() : 0);
                if (image != null) {
                    String source = image.optString("source", null);
                    if (source != null && !source.trim().isEmpty()) {
                        for (int index = 0; index < pages.length(); ++index) {
                            JSONObject page = pages.optJSONObject(index);
                            if (page != null) {
                                applyBackgroundSource(source, page);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses a rocker layout for this device and writes its sides into every RockerBar in the
     * pages. First a group is picked by device_pattern, then a layout id from the saved choice or
     * the group default. Model-specific rules for names containing "GT" or "SS4WCAR" can then swap
     * the layout, and finally the left and right values are applied. Any exception stops the whole
     * update and leaves the pages as they were at that point.
     */
    public final void applyRockerLayouts(String uuid, String deviceName, JSONArray pages, JSONObject metadata) {
        try {
            JSONArray rockerLayouts = metadata.optJSONArray("rockerLayouts");
            if (rockerLayouts != null && rockerLayouts.length() != 0) {
                String key = uuid == null ? "" : uuid;
                String name = deviceName != null ? deviceName : "";
                Integer savedId = AppPrefs.getInstance(this).findLayoutIndex(key);
                // Patterns are matched against the trimmed name; a null deviceName becomes "".
                String trimmedName = name.trim();
                JSONObject group;
                if (rockerLayouts.length() == 0) {
                    group = null;
                } else {
                    // Starts at -1 so even a ".*" group, scoring 0, can be chosen.
                    int bestScore = -1;
                    group = null;
                    for (int index = 0; index < rockerLayouts.length(); ++index) {
                        JSONObject candidate = rockerLayouts.optJSONObject(index);
                        if (candidate != null) {
                            String pattern = candidate.optString("device_pattern", ".*");
                            // A blank pattern is treated as matching everything.
                            if (pattern == null || pattern.trim().isEmpty()) {
                                pattern = ".*";
                            }

                            try {
                                // find() looks for a match anywhere in the name, so pattern "GT"
                                // accepts "XGT-5". An invalid regex just skips that group.
                                if (!Pattern.compile(pattern).matcher(trimmedName).find()) {
                                    continue;
                                }
                            } catch (Exception e) {
                                continue;
                            }

                            // A specific pattern wins over the catch-all ".*"
                            String trimmedPattern = pattern.trim();
                            int score;
                            if (".*".equals(trimmedPattern)) {
                                score = 0;
                            } else {
                                // Longer patterns score higher: for name "GT-5", "GT" scores 102
                                // and "GT-5" scores 104, so the second wins. Any specific pattern
                                // beats ".*" at 0, and with the strict comparison below the
                                // earlier group wins a tie.
                                score = trimmedPattern.length() + 100;
                            }

                            if (score > bestScore) {
                                group = candidate;
                                bestScore = score;
                            }
                        }
                    }
                }

                // Used when no group's pattern matched the name.
                if (group == null) {
                    group = rockerLayouts.optJSONObject(0);
                }

                if (group != null) {
                    JSONArray layouts = group.optJSONArray("layouts");
                    if (layouts != null && layouts.length() != 0) {
                        JSONObject first = layouts.optJSONObject(0);
                        // An explicit defaultLayoutId wins; otherwise the first layout's id is
                        // used, or 0 if it has none.
                        int defaultId = group.optInt("defaultLayoutId", first != null ? first.optInt("id", 0) : 0);
                        int layoutId;
                        // A saved id counts only if that id exists in the chosen group.
                        if (savedId != null && findLayoutById(layouts, savedId) != null) {
                            layoutId = savedId;
                        } else {
                            layoutId = defaultId;
                        }

                        String upperName = trimmedName.toUpperCase();
                        // For these model names without a combined speed command, the first group
                        // that has a dual-vertical layout with id 2 takes over, and id 2 is forced
                        // even over a saved choice.
                        if ((upperName.contains("GT") || upperName.contains("SS4WCAR")) && !RockerBarModel.hasCombinedSpeedCmd(metadata)) {
                            JSONObject dualGroup = null;
                            for (int index = 0; index < rockerLayouts.length(); ++index) {
                                JSONObject candidate = rockerLayouts.optJSONObject(index);
                                if (candidate != null && isDualVertical(findLayoutById(candidate.optJSONArray("layouts"), 2))) {
                                    dualGroup = candidate;
                                    break;
                                }
                            }

                            if (dualGroup != null) {
                                layouts = dualGroup.optJSONArray("layouts");
                                if (layouts == null || layouts.length() == 0) {
                                    // Leaves the method with the pages untouched if that group has
                                    // no layouts.
                                    return;
                                }
                                layoutId = 2;
                            }
                        }

                        // Lookup order: the chosen layouts, then the same id in any group, then
                        // the default id, then the first layout. For example, saved id 4 existing
                        // only in the third group is found by the second step.
                        JSONObject layout = findLayoutById(layouts, layoutId);
                        if (layout == null) {
                            for (int index = 0; index < rockerLayouts.length() && layout == null; ++index) {
                                JSONObject candidate = rockerLayouts.optJSONObject(index);
                                if (candidate != null) {
                                    layout = findLayoutById(candidate.optJSONArray("layouts"), layoutId);
                                }
                            }
                        }

                        if (layout == null) {
                            layout = findLayoutById(layouts, defaultId);
                        }

                        if (layout == null) {
                            layout = layouts.optJSONObject(0);
                        }

                        if (layout != null) {
                            // With a combined speed command, a dual-vertical layout on these
                            // models is replaced by the first vertical/horizontal layout from any
                            // group, unless the user saved exactly that layout's id.
                            if (RockerBarModel.hasCombinedSpeedCmd(metadata) && isDualVertical(layout)) {
                                int currentId = layout.optInt("id", Integer.MIN_VALUE);
                                boolean chosenByUser = savedId != null && savedId.intValue() == currentId;
                                String upper = trimmedName.toUpperCase();
                                boolean carModel = upper.contains("SS4WCAR") || upper.contains("GT");
                                if (!chosenByUser && carModel) {
                                    JSONObject fallback = findVerticalHorizontalLayout(rockerLayouts);
                                    if (fallback != null) {
                                        fallback.optInt("id", 0);
                                        layout = fallback;
                                    }
                                }
                            }

                            JSONObject rockers = layout.optJSONObject("layout");
                            if (rockers != null) {
                                JSONObject left = rockers.optJSONObject("RockerLeft");
                                JSONObject right = rockers.optJSONObject("RockerRight");
                                // Missing keys give null, and applyRockerLayout then leaves that
                                // prop unchanged.
                                String leftLayout = left != null ? left.optString("layoutName", null) : null;
                                String leftState = left != null ? left.optString("stateName", null) : null;
                                String rightLayout = right != null ? right.optString("layoutName", null) : null;
                                String rightState = right != null ? right.optString("stateName", null) : null;

                                for (int index = 0; index < pages.length(); ++index) {
                                    JSONObject page = pages.optJSONObject(index);
                                    if (page != null) {
                                        applyRockerLayout(leftLayout, leftState, rightLayout, rightState, page);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When already connected, the status is pushed at once. Otherwise the same refresh task is
     * posted four times at 800, 1600, 3000 and 5000 ms so a connection that completes shortly
     * after still reaches the UI. These posts are not cancelled by this method.
     */
    public final void scheduleRefresh() {
        BleManager manager = BleManager.getInstance(this);
        if (manager != null && manager.isConnected()) {
            this.detachWebViews();
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        long[] delays = new long[]{800L, 1600L, 3000L, 5000L};

        for (int index = 0; index < 4; ++index) {
            handler.postDelayed(new MiniProgramTask(this, 2), delays[index]);
        }
    }

    /**
     * Pushes the current BLE status to each registered container's WebView, then to the main
     * WebView if it is still alive, then refreshes the native controller.
     */
    public final void detachWebViews() {
        for (WebContainer container : new ArrayList<>(this.webContainers)) {
            JsBridge.sendBleStatus(this, container.getWebView());
        }

        WebView view = null;
        if (this.webView != null) {
            view = this.webView.get();
        }

        if (view != null) {
            JsBridge.sendBleStatus(this, view);
        }

        AudioSceneView controller = this.getController();
        if (controller != null) {
            this.updateControllerStatus(controller);
        }
    }

    /**
     * Walks the tree recursively. A BluetoothStatusView whose context is a MiniProgramActivity
     * shows connected during the gate window. Outside it, the view resets its dialog when the
     * manager is connected or in state 2, 4 or 5, and shows disconnected otherwise. A
     * BluetoothStatusView is not searched for nested views, and views with another context are
     * left alone.
     */
    public static void refreshControlViews(ViewGroup group) {
        for (int index = 0; index < group.getChildCount(); ++index) {
            View child = group.getChildAt(index);
            if (child instanceof BluetoothStatusView) {
                BluetoothStatusView statusView = (BluetoothStatusView) child;
                if (statusView.getContext() instanceof MiniProgramActivity) {
                    if (((MiniProgramActivity) statusView.getContext()).isConnectingWindow()) {
                        statusView.showConnected();
                        statusView.resetDialog();
                    } else {
                        try {
                            BleManager manager = BleManager.getInstance(statusView.getContext());
                            int connectionState;
                            // The state is read only when not connected, and the same value is
                            // reused in the next two tests.
                            if (manager != null && (manager.isConnected() || (connectionState = manager.connectionState) == 2
                                    || connectionState == 4 || connectionState == 5)) {
                                statusView.resetDialog();
                                if (manager.isConnected()) {
                                    // Only a real connection sets hasConnection; states 2, 4 and 5
                                    // just reset the dialog.
                                    statusView.hasConnection = true;
                                }
                                // Skips showDisconnected for this view and moves to the next
                                // child.
                                continue;
                            }
                        } catch (Exception e) {
                        }
                        // Also reached when reading the manager throws.
                        statusView.showDisconnected();
                    }
                }
            } else if (child instanceof ViewGroup) {
                refreshControlViews((ViewGroup) child);
            }
        }
    }

    /**
     * Resets every BluetoothStatusView found by a recursive walk; like refreshControlViews, it
     * does not look inside a status view itself.
     */
    public static void releaseControlViews(ViewGroup group) {
        for (int index = 0; index < group.getChildCount(); ++index) {
            View child = group.getChildAt(index);
            if (child instanceof BluetoothStatusView) {
                ((BluetoothStatusView) child).reset();
            } else if (child instanceof ViewGroup) {
                releaseControlViews((ViewGroup) child);
            }
        }
    }

    /**
     * Stops only the scanner this screen started and clears the field, so a second call does
     * nothing.
     */
    public final void cancelScanning() {
        BleScanner scanner = this.bleScanner;
        if (scanner != null) {
            scanner.stopScan(false);
            this.bleScanner = null;
        }
    }

    /**
     * Leaves the screen after tearing down the connection: it reports the open, stops the audio
     * track, clears both deadlines, and stops reconnect, the timeout and scanning. Unless the
     * manager is in state 1, it tells the sound helper the app went to the background and
     * disconnects. It then resets the helper and closes without animation. It calls super.finish
     * directly, so this class's finish() and its close animation are bypassed.
     */
    public final void finishSession() {
        this.reportAppOpen();
        this.stopAudioTrack();

        try {
            this.connectDeadlineMs = 0L;
            this.deviceConnecting = false;
            this.stopAudioTrack();
            BleManager manager = BleManager.getInstance(this);
            if (manager != null) {
                manager.stopAutoReconnect();
                manager.cancelTimeout();
                manager.stopScan();
                // State 1 skips both the helper notification and the disconnect.
                if (manager.connectionState != 1) {
                    CarSoundPlayer helper = this.lifecycleHelper;
                    if (helper != null) {
                        helper.onAppStateChanged(this, false, true);
                    }

                    manager.disconnect();
                }
            }
        } catch (Exception e) {
        }

        try {
            CarSoundPlayer helper = this.lifecycleHelper;
            if (helper != null) {
                helper.reset();
            }
        } catch (Exception e) {
        }

        this.reportAppOpen();
        // On API 34 and above the transition goes through a helper instead of the older
        // overridePendingTransition call.
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityTransitions.finishTransition(this);
        } else {
            this.overridePendingTransition(0, 0);
        }

        super.finish();
    }

    /**
     * Normal close path with the close animation; unlike finishSession, it leaves the BLE
     * connection as it is.
     */
    @Override
    public final void finish() {
        this.reportAppOpen();
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityTransitions.applyBackTransition(this);
        } else {
            this.overridePendingTransition(com.raldevan.app.R.anim.transition_close_enter, com.raldevan.app.R.anim.transition_close_exit);
        }

        super.finish();
    }

    /**
     * Ends the connecting window and pushes fresh status everywhere. deviceConnecting is cleared
     * in both branches; only when not connected is a running scan stopped.
     */
    public final void resetConnection() {
        this.gateDeadlineMs = 0L;
        BleManager manager = BleManager.getInstance(this);
        if (manager != null && manager.isConnected()) {
            this.deviceConnecting = false;
        } else {
            this.deviceConnecting = false;
            if (manager != null) {
                try {
                    manager.stopScan();
                } catch (Exception e) {
                }
            }
        }

        this.detachWebViews();
        View root = this.findViewById(2131297284);
        if (root instanceof ViewGroup) {
            refreshControlViews((ViewGroup) root);
        }
    }

    /**
     * A blank or missing "device_name" extra counts as no name; connectDevice writes this extra.
     */
    public final boolean hasDeviceName() {
        String deviceName = this.getIntent().getStringExtra("device_name");
        return deviceName != null && !deviceName.trim().isEmpty();
    }

    /**
     * True when connected. Otherwise it is true only within 5 s of a connect handed over from
     * home, and only if the manager exists, is not ready, and is in neither state 1 nor state 6.
     */
    public final boolean shouldConnectDevice() {
        BleManager manager = BleManager.getInstance(this);
        if (manager == null || !manager.isConnected()) {
            if (this.connectDeadlineMs > SystemClock.uptimeMillis() && manager != null && !manager.isReady()) {
                int connectionState = manager.connectionState;
                if (connectionState != 1 && connectionState != 6) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Starts a connection to address. A null or empty address just clears the connecting state,
     * and a running OTA makes the call do nothing. If the manager is already connected to the same
     * address, ignoring case, only the UI is refreshed. Otherwise the old link is dropped and
     * retries are posted tagged with the new session, which retryConnect compares against so older
     * attempts stop. A missing manager leaves deviceConnecting true with nothing scheduled.
     */
    public final void connectDevice(String address, String name, boolean waitForConnect) {
        String displayName = address;
        if (address != null && !address.isEmpty()) {
            if (this.inlineAudioOta == null) {
                this.deviceConnecting = true;
                int session = this.sessionCounter + 1;
                this.sessionCounter = session;
                if (name != null && !name.isEmpty()) {
                    displayName = name;
                }

                try {
                    // Stores the display name in the intent, where hasDeviceName,
                    // updateControllerStatus and reportAppOpen later read it.
                    this.getIntent().putExtra("device_name", displayName);
                } catch (Exception e) {
                }

                BleManager manager = BleManager.getInstance(this);
                if (manager != null) {
                    if (manager.isConnected()) {
                        String target = manager.targetAddress;
                        if (target != null && target.equalsIgnoreCase(address)) {
                            this.resetConnection();
                            return;
                        }
                    }

                    try {
                        // Disconnect and close errors are ignored so the new attempt still runs.
                        manager.disconnect();
                        manager.closeGatt();
                    } catch (Exception e) {
                    }

                    // Waiting mode opens a 45 s gate: one mode 2 task at 500 ms, then eleven mode
                    // 3 tasks from 1500 to 40000 ms, then a final task at 45000 ms, when the gate
                    // deadline runs out. The first two posts give 12 dispatch tasks in all before
                    // that final one.
                    if (waitForConnect) {
                        this.gateDeadlineMs = SystemClock.uptimeMillis() + 45000L;
                        // Disabled here; stopAllTasks enables it again.
                        ScanGuard.setEnabled(false);
                        AudioSceneView controller = this.getController();
                        if (controller != null) {
                            this.updateControllerStatus(controller);
                        }

                        View root = this.findViewById(2131297284);
                        if (root instanceof ViewGroup) {
                            refreshControlViews((ViewGroup) root);
                        }

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new MiniProgramDispatchTask(this, session, address, displayName, 2), 500L);
                        long[] delays = new long[]{1500L, 3000L, 5000L, 8000L, 12000L, 16000L, 20000L, 25000L, 30000L, 35000L, 40000L};

                        for (int index = 0; index < 11; ++index) {
                            handler.postDelayed(new MiniProgramDispatchTask(this, session, address, displayName, 3), delays[index]);
                        }

                        handler.postDelayed(new TaskRunnable3(this, session, address), 45000L);
                        return;
                    }

                    // Without waiting, auto reconnect is enabled, no gate window is shown, and
                    // five tasks run: mode 0 at 1200 ms and mode 1 at 2500, 4500, 7000 and 10000
                    // ms.
                    manager.autoReconnect = true;
                    this.gateDeadlineMs = 0L;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new MiniProgramDispatchTask(this, session, address, displayName, 0), 1200L);
                    long[] delays = new long[]{2500L, 4500L, 7000L, 10000L};

                    for (int index = 0; index < 4; ++index) {
                        handler.postDelayed(new MiniProgramDispatchTask(this, session, address, displayName, 1), delays[index]);
                    }
                }
            }
            return;
        }

        this.deviceConnecting = false;
        this.gateDeadlineMs = 0L;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The requested orientation is set before super.onCreate.
        this.applyOrientation();
        super.onCreate(savedInstanceState);
        // All result launchers are registered here, before the activity is started, as AndroidX
        // requires; the onMessage, onProgress, permission and QR paths rely on them being
        // non-null.
        this.audioOtaLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MiniProgramResultCallback(this, 1));
        this.scanLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CornerTransform(18));
        this.audioLoginLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MiniProgramResultCallback(this, 2));
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new MiniProgramResultCallback(this, 3));
        this.qrScanLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MiniProgramResultCallback(this, 0));
        this.fileChooser = new WebFileChooser(this);
        this.setContentView(2131492923);
        this.setupImmersiveMode();
        this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(15, this));
        // New sound helper with fixed starting state 1, gear 3, speed 1 and session 0. onDestroy
        // resets it and drops it.
        CarSoundPlayer helper = new CarSoundPlayer();
        helper.state = 1;
        helper.gear = 3;
        helper.speed = 1;
        helper.sessionId = 0L;
        this.lifecycleHelper = helper;

        try {
            this.openUuid = this.getIntent().getStringExtra("open_uuid");
        } catch (Exception e) {
        }

        try {
            this.appUuid = this.getIntent().getStringExtra("uuid");
        } catch (Exception e) {
        }

        try {
            String uuid = this.appUuid;
            // A pending mini program record is saved only when both uuids are non-blank, matching
            // the test in reportAppOpen and syncProgramNames.
            if (uuid != null && this.openUuid != null && !uuid.trim().isEmpty() && !this.openUuid.trim().isEmpty()) {
                String deviceId = DeviceHelper.getDeviceId(this);
                StatsReporter.savePendingMini(this, this.appUuid.trim(), this.openUuid.trim(), deviceId, null);
            }
        } catch (Exception e) {
        }

        if (this.getIntent().getBooleanExtra("ble_connect_pending_from_home", false)) {
            this.connectDeadlineMs = SystemClock.uptimeMillis() + 5000L;
        }

        this.startNanos = System.nanoTime();
        // Added only if absent, so a second onCreate on the same instance does not register it
        // twice.
        RockerBarModel.listeners.addIfAbsent(this.bleStateListener);
        // Set by onResume before recreate() for a locale change. The extra is removed so that only
        // the first onCreate after that recreate skips the splash.
        if (this.getIntent().getBooleanExtra("internal_skip_splash_after_locale_recreate", false)) {
            this.getIntent().removeExtra("internal_skip_splash_after_locale_recreate");
            this.splashShown = true;
            this.skipSplash = true;
        }

        // Auto-send setup runs once per instance. It is disabled whenever the program JSON,
        // packages, control_page or parsing is missing or broken; otherwise
        // parameterConfiguration.ask_cmd and its enable flag are passed on.
        if (!this.onCreateDone) {
            this.onCreateDone = true;
            BleManager manager = BleManager.getInstance(this);
            if (manager != null) {
                try {
                    String programJson = this.getIntent().getStringExtra("program_json");
                    if (programJson == null || programJson.isEmpty()) {
                        manager.setAutoSend(null, false);
                    } else {
                        JSONObject packages = new JSONObject(programJson).optJSONObject("packages");
                        if (packages == null) {
                            manager.setAutoSend(null, false);
                        } else {
                            String controlPage = packages.optString("control_page", "");
                            if (controlPage.isEmpty()) {
                                manager.setAutoSend(null, false);
                            } else {
                                JSONObject metadata = new JSONObject(controlPage).optJSONObject("metadata");
                                JSONObject parameterConfig = metadata != null ? metadata.optJSONObject("parameterConfiguration") : null;
                                boolean enabled = parameterConfig != null && parameterConfig.optBoolean("enable", false);
                                // With no parameterConfiguration, an empty command is passed with
                                // auto-send off.
                                manager.setAutoSend(parameterConfig != null ? parameterConfig.optString("ask_cmd", "") : "", enabled);
                            }
                        }
                    }
                } catch (Exception e) {
                    try {
                        manager.setAutoSend(null, false);
                    } catch (Exception ignored) {
                    }
                }

                // Both listeners are removed again in onDestroy.
                manager.stateListener = new AppPrefs(this, manager, false, 20);
                manager.rssiListener = new CornerTransform(17);
                if (manager.isConnected()) {
                    this.syncProgramNames();
                }
            }
        }

        // Splash choice: go straight to the gate check when the splash was already shown or the
        // program data is missing. Use the video path when controlSplash is off or absent,
        // otherwise show the logo splash. Any exception falls back to the gate check.
        View rootView = this.findViewById(2131297284);
        if (rootView instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) rootView;
            try {
                if (this.splashShown) {
                    this.startGateCheck(root);
                    return;
                }

                String programJson = this.getIntent().getStringExtra("program_json");
                if (programJson == null || programJson.isEmpty()) {
                    this.startGateCheck(root);
                    return;
                }

                JSONObject packages = new JSONObject(programJson).optJSONObject("packages");
                if (packages == null) {
                    this.startGateCheck(root);
                    return;
                }

                String controlPage = packages.optString("control_page", "");
                if (controlPage.isEmpty()) {
                    this.startGateCheck(root);
                    return;
                }

                JSONObject metadata = new JSONObject(controlPage).optJSONObject("metadata");
                boolean splashEnabled;
                JSONObject controlSplash;
                if (metadata != null && (controlSplash = metadata.optJSONObject("controlSplash")) != null) {
                    splashEnabled = controlSplash.optBoolean("enable", false);
                } else {
                    splashEnabled = false;
                }

                if (!splashEnabled) {
                    this.startVideoSplash(root, metadata);
                    return;
                }

                this.splashShown = true;
                long duration = 3800L;
                if (metadata != null) {
                    JSONObject splashSettings = metadata.optJSONObject("controlSplash");
                    if (splashSettings != null) {
                        long durationMs = splashSettings.optLong("durationMs", -1L);
                        // "durationMs" is preferred, and "duration" is used when durationMs is
                        // missing or not positive. A value still not positive keeps the 3800 ms
                        // default.
                        long configured = durationMs <= 0L ? splashSettings.optLong("duration", -1L) : durationMs;
                        if (configured > 0L) {
                            // Clamped to 600..10000 ms: 300 becomes 600, 15000 becomes 10000.
                            duration = Math.min(Math.max(configured, 600L), 10000L);
                        }
                    }
                }

                JSONObject splashConfig = null;
                if (metadata != null) {
                    splashConfig = metadata.optJSONObject("controlSplash");
                }

                SplashLogoView splashView = new SplashLogoView(this, splashConfig);
                ViewGroup content = (ViewGroup) this.findViewById(android.R.id.content);
                if (content != null) {
                    content.addView(splashView, new ViewGroup.LayoutParams(-1, -1));
                }

                // Phases: fade-in, hold, extra delay before fading out
                long[] phases;
                // Durations of 2050 ms or more use fixed 1000 ms fade-in and 1050 ms hold with the
                // rest as extra delay: 3800 gives [1000, 1050, 1750]. Shorter ones split about
                // 48/52 with a 200 ms floor: 1000 gives [480, 520, 0].
                if (duration >= 2050L) {
                    phases = new long[]{1000L, 1050L, duration - 2050L};
                } else {
                    long fadeIn = Math.max(200L, 48L * duration / 100L);
                    phases = new long[]{fadeIn, Math.max(200L, duration - fadeIn), 0L};
                }

                long fadeIn = phases[0];
                long hold = phases[1];
                long extra = phases[2];
                // The fade-in starts once the splash view is attached and laid out.
                splashView.post(new DeferredTask2(splashView, fadeIn, 6));
                // The fade-out task is posted at fadeIn + extra, 2750 ms for the default 3800, and
                // gets the hold time together with the views it needs to continue to the gate
                // check.
                new Handler(Looper.getMainLooper())
                        .postDelayed(new MiniProgramFadeOutTask(this, splashView, hold, content, root, metadata), fadeIn + extra);
            } catch (Exception e) {
                try {
                    this.startGateCheck(root);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Re-syncs web bridges, resets RockerBarModel and restarts the BLE countdown overlay when its
     * state is 2. It then checks the locale: when the saved language is zh, ru or en and the
     * current locale's language does not start with it, the activity is recreated and the rest of
     * onResume is skipped. Other saved languages are never checked. After that it reapplies
     * orientation, runs any pending gate check, resumes sound, restarts the camera preview and
     * refreshes containers.
     */
    @Override
    public final void onResume() {
        super.onResume();

        try {
            JsBridge.dispatchSyncToAll();
        } catch (Exception e) {
        }

        try {
            RockerBarModel.setSuppressed(false);
            RockerBarModel.reset();
        } catch (Exception e) {
        }

        try {
            if (BleCountdownOverlay.state == 2) {
                BleCountdownOverlay.start(this);
            }
        } catch (Exception e) {
        }

        this.setupImmersiveMode();
        String savedLanguage = AppPrefs.getInstance(this).getLanguage();
        if (savedLanguage != null && !savedLanguage.trim().isEmpty()) {
            Locale locale = this.getResources().getConfiguration().getLocales().get(0);
            if (locale == null) {
                // A null locale also forces a recreate; the extra makes the new instance skip its
                // splash.
                this.getIntent().putExtra("internal_skip_splash_after_locale_recreate", true);
                this.recreate();
                return;
            }

            String language = locale.getLanguage();
            String wanted = savedLanguage.trim().toLowerCase(Locale.US);
            if ("zh".equals(wanted)) {
                if (language == null || !language.toLowerCase(Locale.US).startsWith("zh")) {
                    this.getIntent().putExtra("internal_skip_splash_after_locale_recreate", true);
                    this.recreate();
                    return;
                }
            } else if ("ru".equals(wanted)) {
                if (language == null || !language.toLowerCase(Locale.US).startsWith("ru")) {
                    this.getIntent().putExtra("internal_skip_splash_after_locale_recreate", true);
                    this.recreate();
                    return;
                }
            } else if ("en".equals(wanted) && (language == null || !language.toLowerCase(Locale.US).startsWith("en"))) {
                this.getIntent().putExtra("internal_skip_splash_after_locale_recreate", true);
                this.recreate();
                return;
            }
        }

        this.applyOrientation();
        // pendingRefresh is cleared before the gate check starts, so it runs only once per
        // setting.
        if (this.pendingRefresh && this.needsReload) {
            this.pendingRefresh = false;
            View root = this.findViewById(2131297284);
            if (root instanceof ViewGroup) {
                this.startGateCheck((ViewGroup) root);
            }
        }

        this.notifyForeground();

        try {
            WifiCameraView camera = (WifiCameraView) VisibilityBroadcaster.quickActionView.get();
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception e) {
        }

        this.updateActionState();
    }

    /**
     * Resumes the sound helper only when the screen can really be seen: not finishing, not
     * destroyed and the keyguard not locked. If these checks throw, the resume still runs.
     */
    public final void notifyForeground() {
        if (this.lifecycleHelper != null) {
            try {
                if (this.isFinishing() || this.isDestroyed()) {
                    return;
                }
                KeyguardManager keyguard = (KeyguardManager) this.getSystemService("keyguard");
                if (keyguard != null && keyguard.isKeyguardLocked()) {
                    return;
                }
            } catch (Exception e) {
            }

            try {
                this.lifecycleHelper.resume(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pauses views under the root, resets all web bridges and fully stops the quick-action camera:
     * it detaches the callback, stops the client, clears started and pauses the GL surface. This
     * work runs before super.onPause, and any Throwable from the camera stops only that step.
     */
    @Override
    public final void onPause() {
        try {
            View root = this.findViewById(2131297284);
            if (root != null) {
                PauseHelper.pause(root);
            }
        } catch (Exception e) {
        }

        try {
            JsBridge.dispatchResetToAll();
        } catch (Exception e) {
        }

        try {
            WifiCameraView camera = (WifiCameraView) VisibilityBroadcaster.quickActionView.get();
            if (camera != null && camera.client != null) {
                camera.callbackAttached = false;

                try {
                    camera.client.stop();
                } catch (Throwable t) {
                }

                camera.started = false;

                try {
                    GLSurfaceView preview = camera.gl;
                    if (preview != null) {
                        preview.onPause();
                    }
                } catch (Throwable t) {
                }
            }
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 18001 posts the camera follow-up task whatever the grant results are; other
        // codes are left to the base class.
        if (requestCode == 18001) {
            WifiCameraView camera = (WifiCameraView) VisibilityBroadcaster.quickActionView.get();
            if (camera != null) {
                camera.post(new ViewTaskRunnable(camera, 1));
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.setupImmersiveMode();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registers for screen-off and user-present broadcasts at most once; if registration
        // throws, the flag stays false and the next onStart tries again.
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            ActionBroadcastReceiver receiver = this.screenReceiver = new ActionBroadcastReceiver(2, this);

            try {
                this.registerReceiver(receiver, filter);
                this.receiverRegistered = true;
            } catch (Exception e) {
            }
        }

        this.notifyForeground();
    }

    /**
     * Ends the sound session and unregisters the receiver, clearing the flag so onDestroy does not
     * unregister twice. A full reset of the helper happens here only when finishing.
     */
    @Override
    public final void onStop() {
        try {
            CarSoundPlayer helper = this.lifecycleHelper;
            if (helper != null) {
                helper.onSessionEnd();
            }

            if (this.receiverRegistered) {
                try {
                    this.unregisterReceiver(this.screenReceiver);
                } catch (Exception e) {
                }

                this.receiverRegistered = false;
                this.screenReceiver = null;
            }

            if (this.isFinishing()) {
                CarSoundPlayer current = this.lifecycleHelper;
                if (current != null) {
                    current.reset();
                }
            }
        } catch (Exception e) {
        }

        super.onStop();
    }

    /**
     * Teardown runs in a fixed order: the countdown overlay unless in state 1, the OTA and audio
     * tasks, the file chooser, the dialog, the sound helper and the receiver. It then reports the
     * open if finishing, clears auto-send state and listeners on the manager, and resets
     * RockerBarModel's static fields. One try block covers all of it, so a throw skips the
     * remaining steps but super.onDestroy still runs.
     */
    @Override
    public final void onDestroy() {
        try {
            if (BleCountdownOverlay.state != 1) {
                BleCountdownOverlay.reset();
            }
        } catch (Exception e) {
        }

        try {
            WelcomerFinisher ota = this.inlineAudioOta;
            if (ota != null) {
                ota.finish();
            }

            this.stopAudioTrack();
            WebFileChooser chooser = this.fileChooser;
            if (chooser != null) {
                // Answers an open chooser with no files so the web page's callback is not left
                // pending.
                chooser.onFilesPicked(null);
            }

            Dialog dialog = this.promptDialog;
            if (dialog != null && dialog.isShowing()) {
                try {
                    this.promptDialog.dismiss();
                } catch (Exception e) {
                }
            }

            this.promptDialog = null;
            CarSoundPlayer helper = this.lifecycleHelper;
            if (helper != null) {
                helper.reset();
            }

            if (this.receiverRegistered) {
                try {
                    this.unregisterReceiver(this.screenReceiver);
                } catch (Exception e) {
                }

                this.receiverRegistered = false;
                this.screenReceiver = null;
            }

            if (this.isFinishing()) {
                this.reportAppOpen();
            }

            try {
                BleManager manager = BleManager.getInstance(this);
                if (manager != null) {
                    // Undoes what onCreate set on the manager, so it holds no listeners created by
                    // this screen.
                    manager.autoSendEnabled = false;
                    manager.autoSendPayload = "";
                    manager.waitingForFirstReply = false;
                    manager.firstReplyReceived = false;
                    manager.stateListener = null;
                    manager.rssiListener = null;
                }
            } catch (Exception e) {
            }

            this.lifecycleHelper = null;
            DialogUtil.active = false;
            RockerBarModel.listeners.remove(this.bleStateListener);
            RockerBarModel.steplessOverride = null;
            RockerBarModel.steplessSupported = false;
            RockerBarModel.steplessOverride = null;
            RockerBarModel.speedScale = 100;
            RockerBarModel.reset();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Shows and reloads every registered container, then refreshes the controller status.
     */
    public final void updateActionState() {
        for (WebContainer container : new ArrayList<>(this.webContainers)) {
            container.show();
            container.reload();
        }

        AudioSceneView controller = this.getController();
        if (controller != null) {
            this.updateControllerStatus(controller);
        }
    }

    /**
     * True only before gateDeadlineMs and while not connected; a missing manager counts as not
     * connected, so the window stays open until the deadline.
     */
    public final boolean isConnectingWindow() {
        if (this.gateDeadlineMs <= SystemClock.uptimeMillis()) {
            return false;
        }
        BleManager manager = BleManager.getInstance(this);
        return manager == null || !manager.isConnected();
    }

    /**
     * Hides bars through the insets controller; with swipe behaviour a swipe shows them only for a
     * while. onWindowFocusChanged and onResume call this again to reapply it.
     */
    public final void setupImmersiveMode() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }

        DeepLinkUtils.setLightStatusBar(window, false);
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);

        insetsController.hide(1);
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Busy when an inline OTA exists, or when the controller exists and has actionDisabled set.
     */
    public final boolean hasActiveAudioTask() {
        if (this.inlineAudioOta == null) {
            AudioSceneView controller = this.getController();
            if (controller == null || !controller.actionDisabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retry step for connectDevice. It acts only for the current session, inside the gate window
     * and with no OTA running. A connection already made just resets the UI. States 2, 4 and 6 are
     * left alone, and any other state restarts the scan with a callback that carries the session,
     * address and name.
     */
    public final void retryConnect(int session, String address, String name) {
        if (session == this.sessionCounter && this.isConnectingWindow() && this.inlineAudioOta == null) {
            BleManager manager = BleManager.getInstance(this);
            if (manager != null) {
                if (manager.isConnected()) {
                    this.resetConnection();
                    return;
                }

                int connectionState = manager.connectionState;
                if (connectionState != 2 && connectionState != 4 && connectionState != 6) {
                    ScanGuard.setEnabled(false);
                    BleManager current = BleManager.getInstance(this);
                    if (current != null) {
                        try {
                            current.stopScan();
                        } catch (Exception e) {
                        }

                        current.startScan(new ReconnectCallback(this, session, address, current, name));
                    }
                }
            }
        }
    }

    /**
     * For RockerBar nodes with a blank direction, left (by id or name "RockerLeft") gets
     * "vertical" and right gets "horizontal". Left is tested first and nodes of neither side are
     * left alone. The walk covers all descendants.
     */
    public static void applyRockerDirections(JSONObject node) {
        if ("RockerBar".equals(node.optString("componentName", ""))) {
            JSONObject props = node.optJSONObject("props");
            if (props == null) {
                props = new JSONObject();

                try {
                    node.put("props", props);
                } catch (Exception e) {
                }
            }

            if (props.optString("direction", "").trim().isEmpty()) {
                String id = node.optString("id", "").trim();
                String name = props.optString("name", "").trim();
                if (!isLeftRocker(id) && !"RockerLeft".equalsIgnoreCase(name)) {
                    if (isRightRocker(id) || "RockerRight".equalsIgnoreCase(name)) {
                        try {
                            props.put("direction", "horizontal");
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        props.put("direction", "vertical");
                    } catch (Exception e) {
                    }
                }
            }
        }

        JSONArray children = node.optJSONArray("children");
        if (children != null) {
            for (int index = 0; index < children.length(); ++index) {
                JSONObject child = children.optJSONObject(index);
                if (child != null) {
                    applyRockerDirections(child);
                }
            }
        }
    }

    /**
     * Replaces any running track task by cancelling it without waiting, unlike stopAudioTrack. The
     * new WelcomeSession then plays on a thread named "AudioDeviceTrackPlay", and its callback
     * reaches the task through the holder array.
     */
    public final void startAudioTrack(WebView view, int track, String deviceName, long durationMs) {
        WelcomeSession previous = this.audioTrackTask;
        if (previous != null) {
            try {
                previous.markCancelled();
            } catch (Exception e) {
            }

            this.audioTrackTask = null;
        }

        // Requires BleManager.getInstance to return a manager here, since the result is used
        // without a null check.
        this.deviceConnecting = BleManager.getInstance(this).isConnected() || this.hasDeviceName();
        String trimmedName = deviceName != null ? deviceName.trim() : "";
        WelcomeSession[] holder = new WelcomeSession[1];
        WelcomeSession session = new WelcomeSession(this, track, durationMs, new CallbackBridge(this, trimmedName, view, holder));
        holder[0] = session;
        this.audioTrackTask = session;
        new Thread(new ConnectTask(session), "AudioDeviceTrackPlay").start();
    }

    /**
     * Cancels the track task and waits up to 2800 ms for it to finish. The field is cleared only
     * if it still holds the same task, so a task started meanwhile by startAudioTrack is kept.
     */
    public final void stopAudioTrack() {
        WelcomeSession task = this.audioTrackTask;
        if (task != null) {
            try {
                task.markCancelled();

                try {
                    task.finished.await(Math.max(1L, 2800L), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (this.audioTrackTask == task) {
                    this.audioTrackTask = null;
                }
            }
        }
    }

    /**
     * Stops every scan source: ScanGuard is enabled again, this screen's scanner is cancelled, the
     * manager's reconnect, timeout and scan are stopped, and the shared scanner is stopped too.
     * Each step catches its own exceptions.
     */
    public final void stopAllTasks() {
        ScanGuard.setEnabled(true);
        this.cancelScanning();

        try {
            BleManager manager = BleManager.getInstance(this);
            if (manager != null) {
                manager.stopAutoReconnect();
                manager.cancelTimeout();
                manager.stopScan();
            }
        } catch (Exception e) {
        }

        try {
            ble.BleScanner.getInstance(this).stopScan();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the manager's scan, then sends "ble_scan_finished" with an empty payload to the main
     * WebView if it is still alive.
     */
    public final void notifyScanFinish() {
        BleManager.getInstance(this).stopScan();
        WebView view = null;
        if (this.webView != null) {
            view = this.webView.get();
        }

        if (view != null) {
            JsBridge.sendBleEvent(view, "ble_scan_finished", new JSONObject());
        }
    }

    /**
     * Refused while an audio task is active. Otherwise any earlier scan is stopped, the requesting
     * page is kept weakly for results, and a fresh scanner starts.
     */
    public final void startBleScan(WebView view) {
        if (this.hasActiveAudioTask()) {
            return;
        }
        this.cancelScanning();
        this.scanWebView = view != null ? new WeakReference<>(view) : null;
        BleScanner scanner = new BleScanner(this);
        this.bleScanner = scanner;
        scanner.startScan(new ActivityHolder(21, this));
    }

    /**
     * Sends one open event per instance when both uuids are non-blank. The flag is set before the
     * attempt, so a failure is not retried. The event is cached through the application context
     * and then sent on a background thread, and bleMac is added only when it resolves.
     */
    public final void reportAppOpen() {
        if (!this.appOpenReported) {
            this.appOpenReported = true;
            try {
                String uuid = this.appUuid != null ? this.appUuid.trim() : "";
                String open = this.openUuid != null ? this.openUuid.trim() : "";
                if (!uuid.isEmpty() && !open.isEmpty()) {
                    String deviceId = DeviceHelper.getDeviceId(this);
                    JSONObject event = new JSONObject();
                    event.put("appUUID", uuid);
                    event.put("appOpenType", 1);
                    event.put("deviceId", deviceId);
                    event.put("openUUID", open);
                    String bleMac = StatsReporter.resolveBleMac(this, this.getIntent().getStringExtra("device_name"));
                    if (bleMac != null) {
                        event.put("bleMac", bleMac);
                    }
                    Context appContext = this.getApplicationContext();
                    StatsReporter.cacheOpenEvent(appContext, event);
                    new Thread(new MultiTaskRunnable(event, appContext, false, 24)).start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Landscape (0) only when program_json has "screen_orientation" equal to "horizontal",
     * ignoring case; otherwise portrait (1), including missing or unparsable JSON.
     */
    public final void applyOrientation() {
        try {
            String programJson = this.getIntent().getStringExtra("program_json");
            if (programJson != null && !programJson.isEmpty()) {
                if ("horizontal".equalsIgnoreCase(new JSONObject(programJson).optString("screen_orientation", ""))) {
                    this.setRequestedOrientation(0);
                    return;
                }
                this.setRequestedOrientation(1);
                return;
            }
            this.setRequestedOrientation(1);
        } catch (Exception e) {
            this.setRequestedOrientation(1);
        }
    }

    /**
     * Removes any earlier overlay with the same tag, then adds a SpeedBarView only when stepless
     * speed is supported and enabled for this metadata. It is 480 dp wide, wraps its height, sits
     * at top and horizontal centre (gravity 49) with a 50 dp top margin; at density 2.0 that is
     * 960 px wide with a 100 px margin.
     */
    public final void addSpeedOverlay(ViewGroup group, JSONObject metadata) {
        try {
            View existing = group.findViewWithTag("SpeedDisplayOverlay");
            if (existing != null) {
                group.removeView(existing);
            }
        } catch (Exception e) {
        }

        try {
            if (RockerBarModel.steplessSupported) {
                if (RockerBarModel.isSteplessSpeedEnabled(metadata)) {
                    View overlay = new SpeedBarView(this);
                    overlay.setTag("SpeedDisplayOverlay");
                    float density = TypedValue.applyDimension(1, 1.0F, this.getResources().getDisplayMetrics());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (480.0F * density), -2, 49);
                    params.topMargin = (int) (density * 50.0F);
                    group.addView(overlay, params);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether the screen may close at once or must ask first. Without a manager it closes
     * through finishSession. A connection or state 2 keeps it open. If a connect was started, a
     * saved welcomer device id plus a device name, or a target address matching that id, also
     * keeps it. Otherwise shouldConnectDevice decides. When kept, a confirm dialog is shown unless
     * one is already showing.
     */
    public final void showConnectPrompt() {
        if (!this.isFinishing()) {
            BleManager manager = BleManager.getInstance(this);
            JSONObject names = null;
            boolean keepDevice;
            if (manager == null) {
                keepDevice = false;
            } else if (!manager.isConnected() && manager.connectionState != 2) {
                if (this.deviceConnecting) {
                    // Reads the device id saved in the "welcomer_ble" private preferences.
                    String savedDeviceId = this.getApplicationContext().getSharedPreferences("welcomer_ble", 0)
                            .getString("welcomer_deviceId", null);
                    if (savedDeviceId != null && !savedDeviceId.isEmpty()) {
                        String deviceName = this.getIntent().getStringExtra("device_name");
                        if (deviceName != null && !deviceName.trim().isEmpty()) {
                            keepDevice = true;
                        } else {
                            BleManager current = BleManager.getInstance(this);
                            if (current != null) {
                                String target = current.targetAddress;
                                if (target != null && target.equalsIgnoreCase(savedDeviceId)) {
                                    keepDevice = true;
                                } else {
                                    keepDevice = this.shouldConnectDevice();
                                }
                            } else {
                                keepDevice = this.shouldConnectDevice();
                            }
                        }
                    } else {
                        keepDevice = this.shouldConnectDevice();
                    }
                } else {
                    keepDevice = this.shouldConnectDevice();
                }
            } else {
                keepDevice = true;
            }

            if (!keepDevice) {
                this.finishSession();
                return;
            }

            if (!this.isFinishing()) {
                Dialog current = this.promptDialog;
                if (current == null || !current.isShowing()) {
                    // Full-screen translucent dialog; back cancels it, but a touch outside does
                    // not.
                    Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialog.setContentView(2131492991);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    View background = dialog.findViewById(2131296516);
                    View closeView = dialog.findViewById(2131296514);
                    TextView titleView = (TextView) dialog.findViewById(2131296521);
                    TextView messageView = (TextView) dialog.findViewById(2131296517);
                    RnCornerButton exitButton = (RnCornerButton) dialog.findViewById(2131296513);
                    RnCornerButton stayButton = (RnCornerButton) dialog.findViewById(2131296518);
                    String programName = "";

                    try {
                        String programJson = this.getIntent().getStringExtra("program_json");
                        if (programJson != null && !programJson.trim().isEmpty()) {
                            // "names" may be a JSON object or a JSON string holding one; the
                            // current locale's language is tried first, then "zh", then "en", and
                            // "" if none has a value.
                            Object rawNames = new JSONObject(programJson).opt("names");
                            if (rawNames instanceof JSONObject) {
                                names = (JSONObject) rawNames;
                            } else if (rawNames instanceof String) {
                                String namesText = ((String) rawNames).trim();
                                if (!namesText.isEmpty()) {
                                    names = new JSONObject(namesText);
                                }
                            }

                            if (names != null) {
                                String localized = names.optString(this.getResources().getConfiguration().getLocales().get(0)
                                        .getLanguage(), "");
                                if (localized == null || localized.trim().isEmpty()) {
                                    localized = names.optString("zh", "");
                                }

                                if (localized == null || localized.trim().isEmpty()) {
                                    localized = names.optString("en", "");
                                }

                                if (localized != null) {
                                    programName = localized;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (titleView != null) {
                        titleView.setText(this.getString(2131886358));
                    }

                    if (messageView != null) {
                        messageView.setVisibility(0);
                        messageView.setText(this.getString(2131886359, programName));
                    }

                    if (exitButton != null) {
                        exitButton.applyNormalStyle();
                        exitButton.setText(this.getString(2131886500));
                    }

                    if (stayButton != null) {
                        stayButton.applyPressedStyle();
                        stayButton.setText(this.getString(2131886504));
                    }

                    MiniProgramDialogClickListener exitListener = new MiniProgramDialogClickListener(this, dialog, 0);
                    if (background != null) {
                        // The background gets its own listener, while the close view and the exit
                        // button share one listener (mode 0) and the stay button uses mode 1.
                        background.setOnClickListener(new ClickRouter(6));
                    }

                    if (closeView != null) {
                        closeView.setOnClickListener(exitListener);
                    }

                    if (exitButton != null) {
                        exitButton.setOnClickListener(exitListener);
                    }

                    if (stayButton != null) {
                        stayButton.setOnClickListener(new MiniProgramDialogClickListener(this, dialog, 1));
                    }

                    // Stored so later calls see it showing and onDestroy can dismiss it.
                    this.promptDialog = dialog;
                    dialog.show();
                }
            }
        }
    }
}
