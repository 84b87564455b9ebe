/*
 * Routes Bluetooth LE scan callbacks to one owner, chosen by the integer mode given at
 * construction; target holds that owner and is cast to the type the mode expects. Mode 0 feeds
 * AudioOtaActivity, mode 1 app.ble.BleScanner and mode 2 BleManager. In onScanResult, mode 3 and
 * any other value take the ble.BleScanner path. The mode 0, mode 2 and default result paths drop
 * results without a device or a non-empty name, deduplicate by address against the owner's
 * collection, and hand new or changed devices on through the main thread or the owner's handler.
 * Scan failures in modes 1 to 3 clear the owner's scanning flag and post a failure task.
 */
package app.ui.handlers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import app.ble.BleScanner;
import app.ble.ScanListener;
import app.ble.ScanResultRunnable;
import app.core.ResultUiTask;
import app.core.TaskRunner;
import app.runner.UiTaskRunnable;
import app.ui.PendingTask;
import app.util.BleScanUtils;

import ble.BleManager;
import ble.DeviceInfo;

import com.raldevan.app.ui.AudioOtaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BleScanCallback extends ScanCallback {

    /**
     * Selects the branch in each override. Unlisted values reach the default branches, which in
     * onScanResult means the ble.BleScanner handling and elsewhere the platform's default.
     */
    public final int mode;
    /**
     * Owner cast to a different type in each mode; a target whose type does not match the mode
     * throws ClassCastException on the first callback that casts it.
     */
    public final Object target;

    public BleScanCallback(int n, Object object) {
        this.mode = n;
        this.target = object;
    }

    /**
     * Mode 3 feeds each batched result to onScanResult; because this callback's mode is still 3,
     * those calls take the default branch and the callbackType argument is ignored. Mode 1 skips a
     * null list, and other modes get the platform default.
     */
    @Override
    public void onBatchScanResults(List list) {
        switch (this.mode) {
            default: {
                super.onBatchScanResults(list);
                return;
            }
            case 3: {
                for (ScanResult scanResult : (List<ScanResult>) list) {
                    this.onScanResult(1, scanResult);
                }
                return;
            }
            case 1: {
                if (list == null) return;
                for (ScanResult scanResult : (List<ScanResult>) list) {
                    BleScanner.handleScanResult((BleScanner)this.target, scanResult);
                }
                return;
            }
        }
    }

    /**
     * Modes 1 to 3 reset the owner's scanning flag whether or not a listener exists; the failure
     * task is posted only when one is registered.
     */
    @Override
    public void onScanFailed(int n) {
        switch (this.mode) {
            default: {
                super.onScanFailed(n);
                return;
            }
            case 3: {
                ble.BleScanner scanner = (ble.BleScanner)this.target;
                scanner.scanning = false;
                ble.ScanListener listener = scanner.listener;
                if (listener != null) {
                    scanner.handler.post(new TaskRunner(12, listener));
                }
                return;
            }
            case 2: {
                BleManager bleManager = (BleManager)this.target;
                bleManager.scanning = false;
                if (bleManager.scanListener != null) {
                    // Unlike mode 1, this passes the error code together with this callback rather
                    // than the listener.
                    bleManager.mainHandler.post(new ScanResultRunnable(n, 3, this));
                }
                return;
            }
            case 1: {
                BleScanner bleScanner = (BleScanner)this.target;
                bleScanner.scanning = false;
                ScanListener listener = bleScanner.listener;
                if (listener != null) {
                    bleScanner.mainHandler.post(new ScanResultRunnable(n, 0, listener));
                }
                return;
            }
        }
    }

    @Override
    public final void onScanResult(int n, ScanResult result) {
        switch (this.mode) {
            default: {
                BluetoothDevice device = result.getDevice();
                if (device == null) return;
                String name = com.bumptech.glide.c_2.scanResultName(result);
                if (name == null || name.isEmpty()) return;
                int rssi = result.getRssi();
                String address = device.getAddress();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.address = address;
                deviceInfo.name = name;
                deviceInfo.rssi = rssi;
                ble.BleScanner scanner = (ble.BleScanner)this.target;
                // A linear search by address keeps at most one entry per device. Example: address
                // A is stored as name X, rssi -60. A result X at -55 replaces the entry without
                // notifying. A later result named Y replaces it again and does notify.
                for (int index = 0; index < scanner.devices.size(); index++) {
                    DeviceInfo existing = (DeviceInfo)scanner.devices.get(index);
                    if (!address.equals(existing.address)) {
                        continue;
                    }
                    boolean sameName = name.equals(existing.name);
                    boolean rssiChanged = rssi != existing.rssi;
                    if (!sameName || rssiChanged) {
                        scanner.devices.set(index, deviceInfo);
                    }
                    if (!sameName) {
                        ble.ScanListener listener = scanner.listener;
                        if (listener != null) {
                            // On the main looper onDevice is called directly; otherwise
                            // ResultUiTask is posted through scanner.handler.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                listener.onDevice(deviceInfo);
                                return;
                            }
                            scanner.handler.post(new ResultUiTask(scanner, 8, deviceInfo));
                            return;
                        }
                    }
                    return;
                }
                // For an unseen address the entry is appended, the scan record goes to
                // BleScanUtils with the address, and then the listener is notified as above.
                scanner.devices.add(deviceInfo);
                BleScanUtils.handleScanRecord(result.getScanRecord(), address);
                ble.ScanListener listener = scanner.listener;
                if (listener != null) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        listener.onDevice(deviceInfo);
                        return;
                    }
                    scanner.handler.post(new ResultUiTask(scanner, 8, deviceInfo));
                }
                return;
            }
            case 2: {
                BluetoothDevice device = result.getDevice();
                if (device == null) return;
                String address = device.getAddress();
                String name = com.bumptech.glide.c_2.scanResultName(result);
                if (name == null || name.isEmpty()) return;
                int rssi = result.getRssi();
                BleManager bleManager = (BleManager)this.target;
                // scanResults records seen addresses and scanDevices their last name. An address
                // already seen returns early unless it has a stored name that differs, so an rssi
                // change alone never produces a new PendingTask.
                boolean contains = bleManager.scanResults.contains(address);
                HashMap scanDevices = bleManager.scanDevices;
                String previousName = (String)scanDevices.get(address);
                boolean nameChanged = previousName != null && !name.equals(previousName);
                if (contains && !nameChanged) return;
                if (!contains) {
                    bleManager.scanResults.add(address);
                }
                scanDevices.put(address, name);
                BleScanUtils.handleScanRecord(result.getScanRecord(), address);
                if (bleManager.scanListener != null) {
                    bleManager.mainHandler.post(new PendingTask(this, device, rssi, name));
                }
                return;
            }
            case 1: {
                BleScanner.handleScanResult((BleScanner)this.target, result);
                return;
            }
            case 0: {
                if (result.getDevice() == null) return;
                String name = AudioOtaActivity.getDeviceDisplayName(result);
                // Names that are blank after trimming are dropped before the filter runs.
                if (name == null || name.trim().isEmpty()) return;
                AudioOtaActivity audioOtaActivity = (AudioOtaActivity)this.target;
                // A null nameFilter accepts every name; otherwise the pattern needs a match
                // anywhere in the trimmed name, because find is used, not matches.
                boolean matches = audioOtaActivity.nameFilter == null
                        || (!name.trim().isEmpty() && audioOtaActivity.nameFilter.matcher(name.trim()).find());
                if (!matches) return;
                ArrayList scanResults = audioOtaActivity.scanResults;
                // Only the first ScanResult per address is kept; later results for the same
                // device, even with a new rssi, are ignored and post nothing.
                for (Object item : scanResults) {
                    if (((ScanResult)item).getDevice().getAddress().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                scanResults.add(result);
                audioOtaActivity.mainHandler.post(new UiTaskRunnable(4, this));
                return;
            }
        }
    }
}
