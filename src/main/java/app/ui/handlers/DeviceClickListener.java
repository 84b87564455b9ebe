/*
 * Handles a tap on a nearby device row by connecting to the Bluetooth device whose scanned name
 * matches the row's key. The tap is dropped when the row is locked, unbound or keyless, or when
 * the adapter has no loading view. It then stops scanning, checks that Bluetooth is on and looks
 * up the address in the fragment's scanner list. Before connecting it records the payload uuid and
 * name on the fragment's adapter and schedules a TaskRunnable 100 ms later.
 */
package app.ui.handlers;

import android.view.View;

import app.mall.TaskRunnable;
import ble.BleManager;
import ble.BleScanner;
import ble.DeviceInfo;
import app.util.ToastHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DeviceClickListener implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final NearbyUsersAdapter adapter;
    public final JSONObject payload;
    public final String deviceKey;
    public final boolean locked;

    public DeviceClickListener(NearbyUsersAdapter adapter, boolean locked, ItemViewHolder holder, String deviceKey, JSONObject payload) {
        this.adapter = adapter;
        this.locked = locked;
        this.holder = holder;
        this.deviceKey = deviceKey;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        NearbyUsersAdapter adapter = this.adapter;
        adapter.getClass();
        if (this.locked) {
            return;
        }
        int adapterPosition = this.holder.getAdapterPosition();
        if (adapter.loadingView == null) {
            return;
        }
        // getAdapterPosition returns -1 when the holder is not bound to a position, so the
        // position is only used as a guard here.
        if (adapterPosition == -1) {
            return;
        }
        String key = this.deviceKey;
        if (key == null) {
            return;
        }
        if (key.isEmpty()) {
            return;
        }
        MiniProgramHomeFragment deviceModel = adapter.loadingView.fragment;
        JSONObject payload = this.payload;
        String deviceName = this.deviceKey;
        if (deviceName == null || deviceName.isEmpty()) {
            return;
        }
        deviceModel.stopScanning();
        BleManager manager = BleManager.getInstance(deviceModel.requireContext());
        if (!manager.isBluetoothEnabled()) {
            ToastHelper.showToast(deviceModel.requireContext(), deviceModel.getString(2131886431), 0);
            return;
        }
        BleScanner scanner = deviceModel.bleScanner;
        String findDeviceMac = null;
        // Use the address of the first scanned device with this name
        if ( scanner != null) {
            // The loop walks a snapshot copy, so changes to scanner.devices during the loop don't
            // affect it.
            for ( DeviceInfo entry : new ArrayList<DeviceInfo>(scanner.devices)) {
                if ( deviceName.equals(entry.name)) {
                    findDeviceMac = entry.address;
                    break;
                }
            }
        }
        // A name that no scanned device carries, or a match with an empty address, shows a toast
        // and stops before any connection is tried.
        if (findDeviceMac == null || findDeviceMac.isEmpty()) {
            ToastHelper.showToastRes(deviceModel.requireContext(), 2131888009);
            return;
        }
        String uuid = payload.optString("uuid", "");
        NearbyUsersAdapter deviceAdapter = deviceModel.adapter;
        deviceAdapter.getClass();
        // optString returns the empty default when the key is missing, so the adapter is only
        // updated when the payload carries a uuid.
        if (!uuid.isEmpty() && !deviceName.isEmpty()) {
            deviceAdapter.currentUuid = uuid;
            deviceAdapter.currentName = deviceName;
            deviceAdapter.notifyUuidChanged(uuid);
        }
        boolean[] connOpened = { false };
        // The task is queued before connect is called; the one-element array starts false and
        // gives the task a mutable flag.
        deviceModel.mainHandler.postDelayed(new TaskRunnable(deviceModel, connOpened, payload, deviceName, findDeviceMac, 8), 100L);
        manager.connect(findDeviceMac, deviceName);
    }
}
