/*
 * Runs a screen that picks a Bluetooth LE audio device and shows firmware-update progress for it.
 * onCreate validates the OtaParams from the launching intent, binds views, restores a connected or
 * saved device, loads stored GATT ids into a BleGattClient wrapped by a DeviceController, then
 * starts a background task. Device selection runs requestBlePermissions, then startScan, which
 * opens a dialog, starts a low-latency scan and posts a 4-second delayed task; stopScan,
 * onScanFinished and dismissScanDialog undo that state. Shared fields such as deviceId,
 * firmwareData, otaRunning and updateLocked drive how updateDeviceView and updateActionButtonState
 * redraw the card and button, and finishWithResult hands the chosen device back to the caller.
 */
package com.raldevan.app.ui;

import app.bridge.ActionWrapper;

import app.mall.DismissHandler;
import app.mall.ActionClickListener3;


import app.ui.handlers.AudioOtaClickListener;
import app.ui.handlers.AudioOtaTask;
import app.ui.handlers.CancelListener;
import app.ui.handlers.BleScanCallback;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;



import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.api.ApiClient;

import app.device.DrawableIds;
import app.ble.OtaParams;
import app.ble.DeviceController;
import app.ble.BleGattClient;
import ble.BleManager;
import app.deeplink.DeepLinkUtils;
import intents.IntentHelper;
import app.network.ActivityHolder;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class AudioOtaActivity extends BaseActivity {
    public static final int UNUSED_FLAG = 0;

    /**
     * Intent extra keys written by finishWithResult, and only when a device restore is being
     * reported.
     */
    private static final String EXTRA_RESTORE_MINI_PROGRAM_BLE = "restore_mini_program_ble";
    private static final String EXTRA_OTA_RESULT_DEVICE_ID = "ota_result_device_id";
    private static final String EXTRA_OTA_RESULT_DEVICE_NAME = "ota_result_device_name";

    public FrameLayout progressContainer;
    public TextView titleText;
    public View deviceCard;
    public TextView deviceNameText;
    public TextView bluetoothHintText;
    public View deviceInfoView;
    public ImageView deviceIcon;
    public ImageView bluetoothIcon;
    public TextView changeDeviceText;
    public View connectingView;
    public View progressView;
    public TextView versionText;
    public TextView sizeText;
    public TextView statusText;
    public TextView stepText;
    public TextView speedText;
    public TextView timeText;
    public View resultView;
    public CircularProgressView progressRing;
    public TextView progressPercentText;
    public View errorView;
    public TextView errorText;
    public TextView infoText;
    public TextView tipText;
    public LinearLayout footerLayout;
    public TextView subtitleText;
    public Button actionButton;
    public View footerView;
    public TextView hintText;
    public View stateView;
    public View secondaryView;

    public BleGattClient gattClient;
    public DeviceController otaManager;
    /**
     * Bound to the main looper, so every task posted here, including the scan timeout, runs on the
     * UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String deviceId;
    public String deviceName;
    public byte[] firmwareData;
    public JSONObject deviceInfo;
    public boolean otaRunning;
    public boolean updateLocked;
    /**
     * Set whenever a connected device was picked up by loadSavedDevice; finishWithResult reads it
     * to decide between a restore result and a cancel.
     */
    public boolean restoreRequested;
    public boolean isRestored;
    public long startTime;
    /**
     * Last value passed through updateProgress, so it is always between 0 and 100.
     */
    public int progress;
    public String[] nameFilters = new String[0];
    public Pattern nameFilter;
    public OtaParams params;

    public boolean scanning;
    /**
     * Scan dialog state; dismissScanDialog nulls the dialog and its views, so the list and
     * visibility helpers become no-ops once the dialog is gone.
     */
    public AlertDialog scanDialog;
    public BleScanCallback scanCallback;
    public final ArrayList<ScanResult> scanResults = new ArrayList<>();
    public View scanningView;
    public View emptyView;
    public LinearLayout deviceListLayout;
    public View scanFooterView;
    public View scanStatusView;
    public TextView deviceCountText;
    public AudioOtaTask scanTimeoutTask;
    public AudioOtaTask pendingTask;
    public long scanStartTime;
    public boolean scanFinished;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActionWrapper(8, this));

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(com.bumptech.glide.d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        DeepLinkUtils.setLightStatusBar(window, false);
        AudioAppUtils.enableEdgeToEdge(window);
        // The status bar colour is applied only below API 35.
        if (Build.VERSION.SDK_INT < 35) {
            AudioAppUtils.applyStatusBarColor(window, 0);
        }
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);

        setContentView(2131492898);
        Intent intent = getIntent();
        // API 33 and later read the parameters through IntentHelper; older releases read the
        // "audio_ota_params" parcelable extra directly, and a missing intent gives null.
        OtaParams otaParams = intent == null ? null : (Build.VERSION.SDK_INT >= 33
                ? (OtaParams) IntentHelper.getOtaParams(intent)
                : (OtaParams) intent.getParcelableExtra("audio_ota_params"));
        params = otaParams;
        // Bad parameters end the screen before any view or Bluetooth object is created, which is
        // why onDestroy null-checks them.
        if (otaParams == null || otaParams.deviceName.isEmpty()) {
            ToastHelper.showToast(this, "OTA 参数无效", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Views must be bound before updateDeviceView below touches them.
        bindViews();
        setupClicks();
        otaParams = this.params;
        // The device pattern is trimmed before compiling; a blank or null source leaves nameFilter
        // null.
        Pattern pattern = null;
        String patternSource = otaParams.devicePattern;
        if (patternSource != null && !patternSource.trim().isEmpty()) {
            try {
                pattern = Pattern.compile(patternSource.trim());
            } catch (Exception e) {
                // An invalid pattern leaves device names unfiltered
            }
        }
        nameFilter = pattern;

        isRestored = false;
        // A live connection wins; otherwise the id saved in the private "welcomer_ble" preferences
        // is used, with the saved info's "name" as display name, falling back to the id.
        if (loadSavedDevice()) {
            restoreRequested = true;
        } else {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("welcomer_ble", 0);
            deviceId = prefs.getString("welcomer_deviceId", null);
            JSONObject info = ApiClient.getSavedDeviceInfo(this);
            if (info != null) {
                deviceName = info.optString("name", deviceId);
            }
            updateDeviceView();
        }

        // restoreBleIds writes into gattClient, so the client has to exist first.
        gattClient = new BleGattClient(this);
        otaManager = new DeviceController(gattClient);
        otaManager.listener = new ActivityHolder(20, this);
        restoreBleIds();
        String title = getString(2131886263);
        titleText.setText(title);
        progressContainer.setVisibility(View.VISIBLE);
        // Shows the progress container, then runs a task off the UI thread.
        new Thread(new AudioOtaTask(this, 3)).start();
    }

    @Override
    public final void onDestroy() {
        // Teardown goes dialog, scan, update manager, GATT link; each step tolerates the null
        // fields left by an early finish in onCreate.
        dismissScanDialog();
        stopScan();
        if (otaManager != null) {
            otaManager.cancel();
        }
        if (gattClient != null) {
            gattClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While no device is chosen and no update runs, each return to the screen checks again for
        // a connected device.
        if (!otaRunning && (deviceId == null || deviceId.isEmpty())) {
            loadSavedDevice();
        }
    }

    private void bindViews() {
        progressContainer = findViewById(2131296419);
        titleText = findViewById(2131296420);
        deviceCard = findViewById(2131296409);
        deviceNameText = findViewById(2131296412);
        bluetoothHintText = findViewById(2131296413);
        deviceIcon = findViewById(2131296410);
        bluetoothIcon = findViewById(2131296408);
        deviceInfoView = findViewById(2131296407);
        changeDeviceText = findViewById(2131296414);
        connectingView = findViewById(2131296421);
        progressView = findViewById(2131296447);
        versionText = findViewById(2131296417);
        sizeText = findViewById(2131296440);
        statusText = findViewById(2131296418);
        stepText = findViewById(2131296444);
        speedText = findViewById(2131296445);
        timeText = findViewById(2131296446);
        resultView = findViewById(2131296423);
        progressRing = findViewById(2131296424);
        progressPercentText = findViewById(2131296425);
        errorView = findViewById(2131296431);
        errorText = findViewById(2131296432);
        infoText = findViewById(2131296436);
        tipText = findViewById(2131296437);
        footerLayout = findViewById(2131296439);
        subtitleText = findViewById(2131296434);
        actionButton = findViewById(2131296422);
        footerView = findViewById(2131296415);
        hintText = findViewById(2131296416);
        stateView = findViewById(2131296448);
        secondaryView = findViewById(2131296435);

        // The ring stroke is 4dp in pixels; at density 2.75 that is 11 px.
        if (progressRing != null && progressPercentText != null) {
            float density = getResources().getDisplayMetrics().density;
            float strokeWidth = 4.0f * density;
            progressRing.setStrokeWidthPx(strokeWidth);
            progressRing.setProgressColor(getColor(2131099704));
            progressRing.setRingBackgroundColor(getColor(2131099698));
        }
    }

    private void setupClicks() {
        View backTarget = findViewById(2131296396);
        AudioOtaClickListener backListener = new AudioOtaClickListener(this, 0);
        // The back listener goes on whichever of the two back views the layout provides.
        if (backTarget != null) {
            backTarget.setOnClickListener(backListener);
        } else {
            findViewById(2131296395).setOnClickListener(backListener);
        }
        findViewById(2131296409).setOnClickListener(new AudioOtaClickListener(this, 2));
        changeDeviceText.setOnClickListener(new AudioOtaClickListener(this, 3));
        actionButton.setOnClickListener(new AudioOtaClickListener(this, 4));
        // These two views may be absent, so they get listeners only when found.
        View optionalView1 = findViewById(2131296430);
        View optionalView2 = findViewById(2131296433);
        if (optionalView1 != null) {
            optionalView1.setOnClickListener(new AudioOtaClickListener(this, 5));
        }
        if (optionalView2 != null) {
            optionalView2.setOnClickListener(new AudioOtaClickListener(this, 6));
        }
    }

    /**
     * Opens the device picker and starts a BLE scan that posts a delayed task after 4 seconds.
     */
    public final void startScan() {
        BluetoothAdapter adapter = null;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        // With no adapter or Bluetooth off, the method shows a toast and returns before touching
        // any scan state.
        if (adapter == null || !adapter.isEnabled()) {
            ToastHelper.showToast(this, "请先打开蓝牙", Toast.LENGTH_SHORT);
            return;
        }

        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // A null scanner returns silently, leaving scanning false.
        if (scanner == null) {
            return;
        }
        scanResults.clear();
        scanning = true;
        scanFinished = false;
        scanStartTime = System.currentTimeMillis();
        // Any earlier dialog is closed first so its views are not reused.
        dismissScanDialog();

        View dialogView = LayoutInflater.from(this).inflate(2131492990, null, false);
        deviceListLayout = dialogView.findViewById(2131296399);
        scanStatusView = dialogView.findViewById(2131296405);
        deviceCountText = dialogView.findViewById(2131296406);
        scanningView = dialogView.findViewById(2131296404);
        scanFooterView = dialogView.findViewById(2131296403);
        emptyView = dialogView.findViewById(2131296402);

        scanDialog = new AlertDialog.Builder(this, 2131951630)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        scanDialog.setOnCancelListener(new CancelListener(0, this));
        scanDialog.setOnDismissListener(new DismissHandler(3, this));
        dialogView.findViewById(2131296397).setOnClickListener(new AudioOtaClickListener(this, 1));
        scanDialog.show();
        // The window is made fully transparent (colour 0) and sized to 90% of screen width; 1080
        // px gives 972 px.
        if (scanDialog.getWindow() != null) {
            scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int dialogWidth = (int) (screenWidth * 0.9f);
            scanDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The list is redrawn empty and the scanning views shown before results arrive.
        refreshDeviceList();
        setScanViewsVisible(true);
        scanCallback = new BleScanCallback(0, this);
        // Scan mode 2 is SCAN_MODE_LOW_LATENCY; no filters are passed, so every advertising device
        // is reported.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(2).build(), scanCallback);

        // Removes delayed tasks left by an earlier scan so only this scan's timeout is queued.
        cancelScanTasks();
        scanTimeoutTask = new AudioOtaTask(this, 0);
        mainHandler.postDelayed(scanTimeoutTask, 4000L);
    }

    /**
     * Clears the scanning flag and delayed tasks before stopping the scanner, so it can be called
     * when no scan is running.
     */
    public final void stopScan() {
        scanning = false;
        cancelScanTasks();
        BluetoothLeScanner scanner = null;
        BluetoothAdapter adapter = null;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        if (adapter != null) {
            scanner = adapter.getBluetoothLeScanner();
        }
        // The scanner call is skipped when no callback was ever created, and any exception is
        // caught so teardown continues.
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * The scanning guard makes this idempotent: after the first call stopScan has cleared the
     * flag, so later calls return at once.
     */
    public final void onScanFinished() {
        if (!scanning) {
            return;
        }
        stopScan();
        setScanViewsVisible(false);
        scanResults.size();
    }

    /**
     * Rebuilds every row from scanResults on each call rather than appending; each row's action
     * listener receives its own ScanResult.
     */
    public final void refreshDeviceList() {
        if (deviceListLayout == null) {
            return;
        }
        deviceListLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            View item = inflater.inflate(2131493026, deviceListLayout, false);
            TextView nameText = item.findViewById(2131296400);
            View actionText = item.findViewById(2131296398);
            String displayName = getDeviceDisplayName(scanResult);
            // Devices without an advertised name are listed by hardware address.
            if (displayName == null) {
                displayName = scanResult.getDevice().getAddress();
            }
            nameText.setText(com.bumptech.glide.c_2.maskDeviceName(displayName));
            actionText.setOnClickListener(new ActionClickListener3(this, 9, scanResult));
            deviceListLayout.addView(item);
        }
    }

    /**
     * With isScanning true, the status, scanning and footer views show and the empty view hides.
     * Finished with no results, only the empty view shows. Finished with three results, the status
     * row shows the count text formatted with 3 and the scanning view hides.
     */
    public final void setScanViewsVisible(boolean isScanning) {
        if (scanStatusView != null) {
            scanStatusView.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        }
        if (scanningView != null) {
            scanningView.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        }
        if (scanFooterView != null) {
            scanFooterView.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(!isScanning && scanResults.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // After scanning, the status row shows the number of devices found
        if (!isScanning && scanStatusView != null && deviceCountText != null && !scanResults.isEmpty()) {
            scanStatusView.setVisibility(View.VISIBLE);
            deviceCountText.setText(getString(2131886273, scanResults.size()));
            if (scanningView != null) {
                scanningView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes both delayed tasks from mainHandler and clears their fields so a removed task is not
     * removed again.
     */
    public final void cancelScanTasks() {
        AudioOtaTask timeout = scanTimeoutTask;
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
            scanTimeoutTask = null;
        }
        AudioOtaTask pending = pendingTask;
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
            pendingTask = null;
        }
    }

    /**
     * Returns true only when BleManager reports a connection and has a non-empty target address;
     * the address becomes deviceId and also the name when BleManager has none.
     */
    public final boolean loadSavedDevice() {
        BleManager bleManager = BleManager.getInstance(this);
        if (!bleManager.isConnected()) {
            return false;
        }
        String address = bleManager.targetAddress;
        if (address == null || address.isEmpty()) {
            return false;
        }
        deviceId = address;
        String name = bleManager.getDeviceName();
        deviceName = name != null && !name.isEmpty() ? name : address;
        isRestored = true;
        restoreRequested = true;
        updateDeviceView();
        return true;
    }

    /**
     * Each stage's ids are applied only when that stage's service id is stored and non-empty;
     * missing characteristic ids become empty strings.
     */
    public final void restoreBleIds() {
        String serviceId = ApiClient.getBlePrefs(this).getString("welcomer_stage1_serviceId", null);
        String writeCharId = ApiClient.getBlePrefs(this).getString("welcomer_stage1_writeCharId", null);
        String notifyCharId = ApiClient.getBlePrefs(this).getString("welcomer_stage1_notifyCharId", null);
        if (serviceId != null && !serviceId.isEmpty()) {
            gattClient.characteristicFilter = serviceId;
            gattClient.notifyFilter = writeCharId == null ? "" : writeCharId;
            gattClient.writeFilter = notifyCharId == null ? "" : notifyCharId;
        }

        String serviceId2 = ApiClient.getBlePrefs(this).getString("welcomer_stage2_serviceId", null);
        String cmdCharId = ApiClient.getBlePrefs(this).getString("welcomer_stage2_cmdCharId", null);
        String askCharId = ApiClient.getBlePrefs(this).getString("welcomer_stage2_askCharId", null);
        if (serviceId2 != null && !serviceId2.isEmpty()) {
            gattClient.serviceUuid = serviceId2;
            gattClient.characteristicUuid = cmdCharId == null ? "" : cmdCharId;
            gattClient.readFilter = askCharId != null ? askCharId : "";
        }
    }

    /**
     * API 31 and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT, older releases need fine
     * location.
     */
    public final void requestBlePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 31) {
            permissions.add("android.permission.BLUETOOTH_SCAN");
            permissions.add("android.permission.BLUETOOTH_CONNECT");
        } else {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        for (String permission : permissions) {
            // A non-zero result means not granted; then the whole list is requested together and
            // the scan is left to the launcher's result callback.
            if (DeepLinkUtils.checkPermissionCompat(this, permission) != 0) {
                String[] permArray = permissions.toArray(new String[0]);
                permissionLauncher.launch(permArray);
                return;
            }
        }
        startScan();
    }

    /**
     * Two card states: a chosen device shows its name and hides the Bluetooth hint; no device
     * shows the placeholder texts and the Bluetooth-off icon.
     */
    public final void updateDeviceView() {
        boolean hasDevice = deviceId != null && !deviceId.isEmpty();
        if (hasDevice) {
            String displayName = deviceName != null ? deviceName : deviceId;
            deviceNameText.setText(com.bumptech.glide.c_2.maskDeviceName(displayName));
            bluetoothHintText.setVisibility(View.GONE);
            deviceInfoView.setVisibility(View.VISIBLE);
            deviceIcon.setImageResource(DrawableIds.ic_audio_ota_device);
            bluetoothIcon.setVisibility(View.GONE);
            // The change-device link is hidden while an update runs.
            changeDeviceText.setVisibility(otaRunning ? View.GONE : View.VISIBLE);
        } else {
            deviceNameText.setText(2131886254);
            bluetoothHintText.setText(2131886285);
            bluetoothHintText.setVisibility(View.VISIBLE);
            deviceInfoView.setVisibility(View.GONE);
            deviceIcon.setImageResource(DrawableIds.ic_audio_ota_bluetooth_off);
            bluetoothIcon.setVisibility(View.VISIBLE);
            changeDeviceText.setVisibility(View.GONE);
        }
        if (deviceCard != null) {
            deviceCard.setBackgroundResource(otaRunning
                    ? DrawableIds.bg_audio_ota_fw_card
                    : DrawableIds.bg_audio_ota_card_stroke);
        }
        // Ends by refreshing the button so card and button always agree.
        updateActionButtonState();
    }

    /**
     * The hint is refreshed only while no update runs; updateLocked then stops here and leaves the
     * button as it was.
     */
    public final void updateActionButtonState() {
        boolean hasDevice = deviceId != null && !deviceId.isEmpty();
        boolean hasFirmware = firmwareData != null && firmwareData.length > 0;
        if (hintText != null && !otaRunning) {
            hintText.setText(hasDevice && hasFirmware ? 2131886259 : 2131886258);
        }
        if (updateLocked) {
            return;
        }
        // Four cases in order: running gives a disabled button with the sync icon; no device,
        // disabled with the link-off icon; no firmware, disabled with no icon; otherwise enabled
        // with the bolt icon.
        if (otaRunning) {
            updateActionButton(false, false, false, true);
            actionButton.setText(2131886292);
            actionButton.setEnabled(false);
        } else if (!hasDevice) {
            updateActionButton(false, true, false, false);
            actionButton.setText(2131886249);
            actionButton.setEnabled(false);
        } else if (!hasFirmware) {
            updateActionButton(false, false, false, false);
            actionButton.setText(2131886281);
            actionButton.setEnabled(false);
        } else {
            updateActionButton(true, false, true, false);
            actionButton.setText(2131886281);
            actionButton.setEnabled(true);
        }
    }

    /**
     * Icon priority is linkOff, then bolt, then syncing, else none, and only the leading drawable
     * slot is set.
     */
    public final void updateActionButton(boolean enabled, boolean linkOff, boolean bolt, boolean syncing) {
        actionButton.setBackgroundResource(enabled ? DrawableIds.bg_audio_ota_primary_btn : DrawableIds.bg_audio_ota_primary_btn_disabled);
        actionButton.setTextColor(getColor(enabled ? 2131099700 : 2131099703));
        if (linkOff) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_audio_ota_link_off, 0, 0, 0);
            return;
        }
        if (bolt) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_audio_ota_bolt, 0, 0, 0);
            return;
        }
        if (syncing) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_audio_ota_sync, 0, 0, 0);
            return;
        }
        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * True shows the progress and state views and hides the connecting view and hint; false does
     * the reverse, then the card is redrawn.
     */
    public final void setConnectingState(boolean isConnecting) {
        if (connectingView != null) {
            connectingView.setVisibility(isConnecting ? View.GONE : View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(isConnecting ? View.VISIBLE : View.GONE);
        }
        if (stateView != null) {
            stateView.setVisibility(isConnecting ? View.VISIBLE : View.GONE);
        }
        if (hintText != null) {
            hintText.setVisibility(isConnecting ? View.GONE : View.VISIBLE);
        }
        updateDeviceView();
    }

    public final void updateProgress(int value) {
        // Clamped to 0..100, so 130 shows as 100% and -5 as 0%.
        progress = Math.max(0, Math.min(100, value));
        if (progressRing != null && progressPercentText != null) {
            // The progress view is made visible on the first update if it was hidden.
            if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
            progressRing.setProgress(progress);
            progressPercentText.setText(progress + "%");
            progressRing.invalidate();
        }
    }

    /**
     * The id falls back from the field to the saved preference, then to the saved info's
     * "deviceId"; the name falls back to the info's "name", then the id.
     */
    public final void finishWithResult() {
        Intent data = new Intent();
        String id = deviceId;
        String name = deviceName;
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("welcomer_ble", 0);
            id = prefs.getString("welcomer_deviceId", null);
        }
        JSONObject info = ApiClient.getSavedDeviceInfo(this);
        if (info != null) {
            if (id == null || id.isEmpty()) {
                id = info.optString("deviceId", null);
            }
            if (name == null || name.isEmpty()) {
                name = info.optString("name", id);
            }
        }
        // Reports a restore only when one was requested and an id was found; -1 is RESULT_OK with
        // the device extras, 0 is RESULT_CANCELED with none.
        boolean restore = restoreRequested && id != null && !id.isEmpty();
        if (restore) {
            data.putExtra(EXTRA_RESTORE_MINI_PROGRAM_BLE, true);
            data.putExtra(EXTRA_OTA_RESULT_DEVICE_ID, id);
            // An empty name stored in the info still falls back to the id here.
            String value = name == null || name.isEmpty() ? id : name;
            data.putExtra(EXTRA_OTA_RESULT_DEVICE_NAME, value);
        }
        setResult(restore ? -1 : 0, data);
        finish();
    }

    public final void dismissScanDialog() {
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
        scanDialog = null;
        deviceListLayout = null;
        scanStatusView = null;
        deviceCountText = null;
        scanningView = null;
        scanFooterView = null;
        emptyView = null;
    }

    /**
     * Prefers the device's own name, then the name in the advertisement record; whitespace-only
     * names count as missing and give null.
     */
    public static String getDeviceDisplayName(ScanResult result) {
        String name = result.getDevice().getName();
        if (name != null && !name.trim().isEmpty()) {
            return name.trim();
        }
        ScanRecord record = result.getScanRecord();
        if (record != null) {
            String recordName = record.getDeviceName();
            if (recordName != null && !recordName.trim().isEmpty()) {
                return recordName.trim();
            }
        }
        return null;
    }

    /**
     * Picks the unit from log base 1024, capped at GB: 1536 gives index 1 and "1.50 KB", 5 gives
     * "5.00 B", and zero or negative gives "0 B".
     */
    public static String formatSize(int size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB"};
        double logValue = Math.log(size);
        double base = Math.log(1024.0);
        int index = Math.min((int) (logValue / base), units.length - 1);
        return String.format(Locale.getDefault(), "%.2f %s", size / Math.pow(1024.0, index), units[index]);
    }
}
