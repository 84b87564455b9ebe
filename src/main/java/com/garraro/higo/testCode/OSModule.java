/*
 * Gives JavaScript access to the camera view and to Wi-Fi. Photo, record and connection-state
 * calls go to the LWTransmBgView held in a static field, which each new view sets through
 * setLWTransmBgViewInstance. The Wi-Fi methods open system settings or show a dialog of visible
 * network names. The dialog starts from cached scan results, and its refresh button requests a new
 * scan and updates the same adapter when results arrive. A permission result with the matching
 * request code settles the stored permission promise.
 */
package com.garraro.higo.testCode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garraro.higo.R;
import com.garraro.higo.lwcx_other.activity.LWTransmBgView;

import java.util.ArrayList;
import java.util.List;

public class OSModule extends ReactContextBaseJavaModule {

    /**
     * Only permission results with this request code settle the promise; other codes are ignored.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private Promise permissionPromise;

    /**
     * Static, so the view set through a no-argument OSModule is also seen by the module that React
     * Native creates. It holds only the latest view.
     */
    private static LWTransmBgView lwTransmBgView;

    /**
     * LWTransmBgView uses this only to reach the static view slot. This instance has no React
     * context and registers no activity listener.
     */
    public OSModule() {
        // Default constructor for instantiation
    }

    /**
     * Registers the listener so activity events reach this module; the no-argument constructor
     * does not do this.
     */
    public OSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(activityEventListener);
    }

    private final ActivityEventListener activityEventListener = new ActivityEventListener() {

        @Override
        public void onNewIntent(Intent intent) {

        }

        // Resolves true only when the first requested permission was granted. An empty result, as
        // when the request is cancelled, rejects. The promise is cleared afterwards, so a later
        // result finds nothing to settle.
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE_LOCATION) {
                if (permissionPromise != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 权限被授予
                        permissionPromise.resolve(true);
                    } else {
                        // 权限被拒绝
                        permissionPromise.reject("PERMISSION_DENIED", "位置权限被拒绝");
                    }
                    permissionPromise = null;  // 清理Promise
                }
            }
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode,
                Intent data) {
        }
    };

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public String getName() {
        return "OSModule";
    }

    @ReactMethod
    public void setLWTransmBgViewInstance(LWTransmBgView instance) {
        lwTransmBgView = instance;
    }

    /**
     * Without a view the user sees a toast, and nothing is sent back to JavaScript.
     */
    @ReactMethod
    public void goPhoto() {
        if (lwTransmBgView != null) {
            lwTransmBgView.photo();
        } else {
            Toast.makeText(getReactApplicationContext(), "LWTransmBgView 实例尚未设置", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void goRecord() {
        if (lwTransmBgView != null) {
            lwTransmBgView.record();
        } else {
            Toast.makeText(getReactApplicationContext(), "LWTransmBgView 实例尚未设置", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void goWiFiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    /**
     * Rejects instead of showing a toast when no view is set, and also turns any exception from
     * the view into a rejection.
     */
    @ReactMethod
    public void getWiFiConnectedState(Promise promise) {
        try {
            if (lwTransmBgView != null) {
                promise.resolve(lwTransmBgView.getWIfiState());
            } else {
                promise.reject("ERROR", "lwTransmBgView is null");

            }
        } catch (Exception e) {
            promise.reject("ERROR", e);
        }
    }

    @ReactMethod
    public void showWiFiList() {
        // Each check returns early with a toast. The dialog needs the current activity, and scan
        // results are read only after the fine location permission is confirmed.
        if (getCurrentActivity() == null) {
            Toast.makeText(getReactApplicationContext(), "当前活动无效", Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查权限
        if (ActivityCompat.checkSelfPermission(getCurrentActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(getReactApplicationContext(), "需要位置权限来访问 Wi-Fi 列表",
                Toast.LENGTH_SHORT).show();
            return;
        }

        WifiManager wifiManager = (WifiManager)
            getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // getScanResults returns the last scan's results, so the list may be stale until the
            // refresh button is used.
            List<ScanResult> wifiList = wifiManager.getScanResults();
            List<String> wifiNames = new ArrayList<>();

            for (ScanResult scanResult : wifiList) {
                String ssid = scanResult.SSID;
                // Null and empty SSIDs, such as those of hidden networks, are left out. Duplicate
                // names from several access points are kept.
                if (ssid != null && !ssid.isEmpty()) {
                    wifiNames.add(ssid);
                }
            }

            // 创建并显示 wifi 列表对话框
            View dialogView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.dialog_wifi_list,
                null);
            RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
            Button refreshButton = dialogView.findViewById(R.id.button_refresh);

            // 使用线性布局管理器
            recyclerView.setLayoutManager(
                new LinearLayoutManager(getCurrentActivity()));

            // 创建对话框
            AlertDialog alertDialog = new AlertDialog.Builder(getCurrentActivity())
                .setView(dialogView)
                .setPositiveButton("确定", null)  // 添加确定按钮
                .create();

            // The adapter receives the dialog, and the refresh button keeps this same adapter, so
            // each refresh replaces its list in place. The OK button has no listener, so clicking
            // it only dismisses the dialog.
            WifiListAdapter adapter = new WifiListAdapter(wifiNames, getCurrentActivity(), alertDialog);
            recyclerView.setAdapter(adapter);

            // 添加分隔线
            recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

            // 刷新按钮点击事件
            refreshButton.setOnClickListener(v -> {
                refreshWifiList(adapter);
            });

            // 显示对话框
            alertDialog.show();

        } else {
            // Wi-Fi 未开启
            Toast.makeText(getReactApplicationContext().getApplicationContext(), "请确保 Wi-Fi 已开启",
                Toast.LENGTH_SHORT).show();
        }
    }

    // 刷新 Wi-Fi 列表
    private void refreshWifiList(WifiListAdapter adapter) {
        // 检查 Activity 是否存在
        if (getCurrentActivity() == null) {
            Toast.makeText(getReactApplicationContext(), "Activity 不存在，无法刷新 Wi-Fi 列表",
                Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查权限
        if (ActivityCompat.checkSelfPermission(getCurrentActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(getReactApplicationContext().getApplicationContext(),
                "需要位置权限来刷新 Wi-Fi 列表", Toast.LENGTH_SHORT).show();
            return;
        }

        // Repeats the activity and permission checks because the dialog can outlive the state that
        // was checked when it opened.
        WifiManager wifiManager = (WifiManager)
            getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan, so the results are read once the new scan reports them.
        // If the scan cannot be started, the cached results are shown.
        Context appContext = getReactApplicationContext().getApplicationContext();
        // The receiver unregisters itself on its first call, so each refresh handles at most one
        // scan broadcast. It is registered before startScan, so an early result is not missed.
        BroadcastReceiver scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                appContext.unregisterReceiver(this);

                List<ScanResult> wifiList = wifiManager.getScanResults();
                List<String> wifiNames = new ArrayList<>();

                // 更新 Wi-Fi 列表
                for (ScanResult scanResult : wifiList) {
                    String ssid = scanResult.SSID;
                    if (ssid != null && !ssid.isEmpty()) {
                        wifiNames.add(ssid);
                    }
                }

                // This runs on the main thread, because the receiver is registered without a
                // handler and the direct call comes from the click listener.
                adapter.updateWifiList(wifiNames);  // 更新适配器的数据
            }
        };
        appContext.registerReceiver(scanReceiver,
            new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {  // 开始扫描 Wi-Fi
            // When the scan request is refused, the receiver is called directly to show the cached
            // results. A null intent is enough because onReceive never reads it, and its
            // unregister call also removes the registration made above.
            scanReceiver.onReceive(appContext, null);
        }
    }
}
