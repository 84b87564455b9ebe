/*
 * Shows Wi-Fi network names in a RecyclerView and tries to join the network whose row is tapped. A
 * tap runs connectToWifi, which checks permissions first and then looks for a saved configuration.
 * If none is saved, it uses the latest scan result to decide whether to ask for a password in
 * showPasswordDialog or to join an open network directly; both paths end in connectToNewWifi. That
 * method uses a network request on Android 10 and later, or a WifiConfiguration on older versions.
 * A successful connection dismisses the dialog passed in, and the networkCallback field carries
 * the outstanding request from one attempt to the next.
 */
package com.garraro.higo.testCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {

    /**
     * Both codes go to the hosting Activity's result callbacks; nothing here reads the result, so
     * after granting, the user has to tap the row again.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 2;
    /**
     * Must be an Activity: connectToWifi casts it to request permissions and start the settings
     * screen, outside its try block, so any other Context throws ClassCastException there.
     */
    private Context context;
    private WifiManager wifiManager;
    private List<String> wifiList;
    private String selectedSsid; // 用于保存选中的 Wi-Fi SSID
    /**
     * The dialog that hosts this list; it is closed after a connection succeeds.
     */
    private AlertDialog wifiDialog;
    /**
     * Kept so a new Android 10+ request can unregister the previous one; reset to null when the
     * system reports the network unavailable.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The list is kept by reference and must be mutable, because updateWifiList clears and refills
     * this same object.
     */
    public WifiListAdapter(List<String> wifiList, Context context, AlertDialog wifiDialog) {
        this.wifiList = wifiList;
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.wifiDialog = wifiDialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_1 holds one TextView with id text1, which ViewHolder looks up.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String wifiName = wifiList.get(position);
        holder.wifiName.setText(wifiName);

        // The listener captures this row's name at bind time, and a rebind replaces it.
        holder.itemView.setOnClickListener(v -> {
            // 保存选中的 Wi-Fi SSID
            selectedSsid = wifiName;
            connectToWifi(wifiName);
        });
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    /**
     * Each failed check ends this attempt after asking for the missing permission, so the user
     * taps again once it is granted.
     */
    private void connectToWifi(String wifiName) {
        // 动态申请权限
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            Toast.makeText(context, "需要位置权限来扫描Wi-Fi", Toast.LENGTH_SHORT).show();
            return; // 等待权限申请结果
        }

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CHANGE_WIFI_STATE}, REQUEST_CODE_LOCATION);
            Toast.makeText(context, "需要更改Wi-Fi状态权限", Toast.LENGTH_SHORT).show();
            return; // 等待权限申请结果
        }

        // 检查写入设置权限
        if (!Settings.System.canWrite(context)) {
            // Write-settings access is granted on a system screen, not through a runtime
            // permission prompt; the package URI opens that screen for this app.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            Toast.makeText(context, "请授予写入设置权限", Toast.LENGTH_SHORT).show();
            return; // 等待用户授予权限
        }

        // 检查是否有写入权限
        if (!Settings.System.canWrite(context)) {
            Toast.makeText(context, "未授予写入设置权限，无法连接Wi-Fi", Toast.LENGTH_SHORT).show();
            return;
        }

        // SecurityException is caught separately so a revoked permission shows its own message,
        // not the generic error.
        try {
            // 检查 Wi-Fi 是否已配置
            WifiConfiguration config = getWifiConfiguration(wifiName);
            if (config != null) {
                // The second argument asks the system to disable the other saved networks while
                // enabling this one.
                wifiManager.enableNetwork(config.networkId, true);
                Toast.makeText(context, "连接到 " + wifiName, Toast.LENGTH_SHORT).show();
            } else {
                // 如果 Wi-Fi 未配置且为加密网络，请求用户输入密码
                ScanResult scanResult = findScanResult(wifiName);
                // The capabilities string looks like "[WPA2-PSK-CCMP][ESS]", so the substring
                // "WPA" also matches WPA2 and WPA3. A name missing from the scan results gives
                // null and takes the open-network path.
                if (scanResult != null && (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA"))) {
                    showPasswordDialog(wifiName);
                } else {
                    // 连接到开放的 Wi-Fi 网络
                    connectToNewWifi(wifiName, null);
                }
            }
        } catch (SecurityException e) {
            // 异常处理
            Log.e("WifiListAdapter", "Permission denied: " + e.getMessage());
            Toast.makeText(context, "权限不足，无法连接到 Wi-Fi【" + wifiName + "】", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // 处理其他可能的异常
            Log.e("WifiListAdapter", "Error connecting to Wi-Fi: " + e.getMessage());
            Toast.makeText(context, "连接 Wi-Fi 时发生错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the permission is missing, when nothing matches, or when the lookup throws
     * SecurityException; the caller treats every one of these as "not saved".
     */
    private WifiConfiguration getWifiConfiguration(String wifiName) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "需要位置权限来获取已配置的 Wi-Fi", Toast.LENGTH_SHORT).show();
            return null;
        }

        try {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configuredNetworks) {
                // Saved SSIDs are stored in double quotes, so the name Home matches the entry
                // "Home" with its quotes.
                if (config.SSID.equals("\"" + wifiName + "\"")) {
                    return config;
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "权限不足，无法获取已配置的 Wi-Fi", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Scan results hold the bare SSID without quotes, and this returns the first match from the
     * most recent scan without starting a new scan.
     */
    private android.net.wifi.ScanResult findScanResult(String wifiName) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        List<android.net.wifi.ScanResult> scanResults = wifiManager.getScanResults();
        for (android.net.wifi.ScanResult result : scanResults) {
            if (result.SSID.equals(wifiName)) {
                return result;
            }
        }
        return null;
    }

    private void showPasswordDialog(String wifiName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("输入WiFi密码");

        final EditText passwordInput = new EditText(context);
        builder.setView(passwordInput);

        builder.setPositiveButton("连接", (dialog, which) -> {
            String password = passwordInput.getText().toString();
            // An empty entry is a non-null empty string, so it still takes the password branch in
            // connectToNewWifi.
            connectToNewWifi(wifiName, password);
        });

        builder.setNegativeButton("取消", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * A null password means an open network; any other value is used as a WPA2/WPA-PSK key.
     */
    private void connectToNewWifi(String wifiName, String password) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 配置
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
            specifierBuilder.setSsid(wifiName);
            if (password != null) {
                specifierBuilder.setWpa2Passphrase(password);
            }

            WifiNetworkSpecifier wifiNetworkSpecifier = specifierBuilder.build();

            // The request asks the system for a Wi-Fi network that matches the specifier, and the
            // system handles the user's confirmation itself.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Unregistering releases the earlier request, so this adapter keeps at most one
            // outstanding network request.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // A network gained through a specifier is not made the default, so binding the
                    // process sends this app's traffic over it.
                    connectivityManager.bindProcessToNetwork(network);
                    Toast.makeText(context, "成功连接到 " + wifiName, Toast.LENGTH_SHORT).show();
                    // 关闭弹窗
                    if (wifiDialog.isShowing()) {
                        wifiDialog.dismiss();
                    }
                }

                @Override
                public void onUnavailable() {
                    // Clearing the field makes the next attempt skip unregistering this callback.
                    networkCallback = null;
                    Toast.makeText(context, "无法连接到 " + wifiName, Toast.LENGTH_SHORT).show();
                }
            };
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        } else {
            // 旧版Android配置
            WifiConfiguration config = new WifiConfiguration();
            // The old API expects both the SSID and the passphrase in double quotes, as in the
            // saved-network lookup.
            config.SSID = "\"" + wifiName + "\"";
            if (password != null) {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            int netId = wifiManager.addNetwork(config);
            // addNetwork returns -1 when the configuration is rejected.
            if (netId == -1) {
                Toast.makeText(context, "无法连接到 " + wifiName, Toast.LENGTH_SHORT).show();
                return;
            }
            // The sequence is disconnect, enable the new network with the others disabled, then
            // reconnect. The toast and dismissal happen once these calls return, without waiting
            // for the link to come up.
            wifiManager.disconnect(); // 断开当前连接
            if (!wifiManager.enableNetwork(netId, true)) { // 启用新配置的网络
                Toast.makeText(context, "无法连接到 " + wifiName, Toast.LENGTH_SHORT).show();
                return;
            }
            wifiManager.reconnect(); // 尝试重新连接到新的网络
            Toast.makeText(context, "成功连接到 " + wifiName, Toast.LENGTH_SHORT).show();
            // 关闭弹窗
            if (wifiDialog.isShowing()) {
                wifiDialog.dismiss();
            }
        }
    }

    /**
     * Changes the list passed to the constructor in place; notifyDataSetChanged then rebinds every
     * row.
     */
    public void updateWifiList(List<String> newWifiList) {
        this.wifiList.clear();
        this.wifiList.addAll(newWifiList);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's text1 view so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView wifiName;

        ViewHolder(View itemView) {
            super(itemView);
            wifiName = itemView.findViewById(android.R.id.text1);
        }
    }
}
