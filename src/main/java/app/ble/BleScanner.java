package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.TaskRunner;
import app.ui.PendingTask;
import app.ui.handlers.BleScanCallback;

import java.util.HashSet;

/**
 * A one-shot scan that a mini-program page starts: each named device is reported once, and the
 * scan stops by itself after SCAN_DURATION_MS.
 */
public final class BleScanner {
    public static final long SCAN_DURATION_MS = 15000L;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final HashSet<String> seen = new HashSet<>();
    public final TaskRunner timeoutTask = new TaskRunner(6, this);
    public BluetoothLeScanner scanner;
    public BleScanCallback callback;
    public ScanListener listener;
    public volatile boolean scanning;

    public BleScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public final void startScan(ScanListener listener) {
        this.listener = listener;
        if (scanning) return;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled() || (scanner = adapter.getBluetoothLeScanner()) == null) {
            if (listener != null) mainHandler.post(new ScanResultRunnable(1, 0, listener));
            return;
        }
        seen.clear();
        scanning = true;
        callback = new BleScanCallback(1, this);
        try {
            scanner.startScan(null, com.bumptech.glide.c_2.lowLatencyScanSettings(), callback);
        } catch (Exception e) {
            scanning = false;
            if (listener != null) mainHandler.post(new ScanResultRunnable(2, 0, listener));
            return;
        }
        mainHandler.postDelayed(timeoutTask, SCAN_DURATION_MS);
    }

    /** notify tells the listener that the scan finished, when one was running. */
    @SuppressLint("MissingPermission")
    public final void stopScan(boolean notify) {
        mainHandler.removeCallbacks(timeoutTask);
        boolean wasScanning = scanning;
        scanning = false;
        if (wasScanning && scanner != null && callback != null) {
            try { scanner.stopScan(callback); } catch (Exception ignored) { }
        }
        ScanListener l = listener;
        if (notify && wasScanning && l != null) l.onScanFinished();
    }

    @SuppressLint("MissingPermission")
    public static void handleScanResult(BleScanner scanner, ScanResult result) {
        if (!scanner.scanning || result == null) return;
        BluetoothDevice device = result.getDevice();
        if (device == null) return;
        String name = com.bumptech.glide.c_2.scanResultName(result);
        if (name == null || name.trim().isEmpty()) return;
        if (!scanner.seen.add(device.getAddress())) return;
        ScanListener l = scanner.listener;
        if (l != null) scanner.mainHandler.post(new PendingTask(l, name.trim(), result.getRssi(), device.getAddress(), 10));
    }
}
