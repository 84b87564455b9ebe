/*
 * Wraps the platform Bluetooth LE scanner in a shared instance that runs one scan at a time.
 * setStatusListener must be called first: it registers an adapter-state receiver once, reports a
 * missing adapter or a non-on state, and sets enabled, without which startScan does nothing.
 * startScan clears devices, starts an unfiltered scan and posts a 20-second task on the
 * main-thread handler; stopScan cancels that task and ends the scan.
 */
package ble;

import app.compat.ReceiverCompat;
import app.core.TaskRunner;
import app.ui.handlers.ActionBroadcastReceiver;
import app.ui.handlers.BleScanCallback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public final class BleScanner {
    public static BleScanner instance;
    public final Context context;
    public BluetoothAdapter adapter;
    public BluetoothLeScanner scanner;
    public BleScanCallback scanCallback;
    public ActionBroadcastReceiver stateReceiver; public StatusListener statusListener;
    public ScanListener listener;
    /**
     * enabled turns true only in setStatusListener with an adapter present; scanning is set before
     * the platform start and cleared again if that start throws.
     */
    public boolean scanning = false; public boolean enabled = false;
    public final ArrayList<DeviceInfo> devices = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public static synchronized BleScanner getInstance(Context context) {
        if (instance == null) instance = new BleScanner(context);
        return instance;
    }
    public BleScanner(final Context context) {
        // Uses the application context for the long-lived instance; without a Bluetooth service or
        // adapter, both adapter and scanner stay null.
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(
                Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
            if (adapter != null) scanner = adapter.getBluetoothLeScanner();
        }
    }
    public final void setStatusListener(final StatusListener listener) {
        this.statusListener = listener;
        if (adapter == null) {
            if (listener != null) listener.onFailure(2);
            return;
        }
        if (stateReceiver == null) {
            stateReceiver = new ActionBroadcastReceiver(7, this);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= 33)
                ReceiverCompat.register(context, stateReceiver, filter);
            else context.registerReceiver(stateReceiver, filter);
        }
        int state = adapter.getState();
        // Any state other than on or turning on is passed to onState.
        if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_TURNING_ON) {
            if (listener != null) listener.onState(state);
        }
        enabled = true;
    }
    public final void openBluetoothSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); context.startActivity(intent);
        } catch (Exception ignored) {}
    }
    /**
     * Re-fetches a missing adapter and keeps a scanner only while the adapter is enabled; any
     * exception nulls the scanner, which makes startScan return silently.
     */
    public final void refreshScanner() {
        try {
            if (adapter == null) {
                final BluetoothManager manager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager != null) adapter = manager.getAdapter();
            }
            if (adapter != null && adapter.isEnabled())
                scanner = adapter.getBluetoothLeScanner();
            else scanner = null;
        } catch (Exception e) { scanner = null; }
    }
    /**
     * The listener is stored before the checks, so a running scan stopped here sends onStop to the
     * new listener before its onStart. A set ScanGuard flag also blocks scanning.
     */
    public final void startScan(final ScanListener listener) {
        this.listener = listener;
        if (!enabled || ScanGuard.enabled.get()) return; if (scanning) stopScan(); if (adapter == null
                || !adapter.isEnabled())
        { if (statusListener != null) statusListener.onFailure(2); return; }
        refreshScanner(); if (scanner == null) return; devices.clear(); scanning = true;
        scanCallback = new BleScanCallback(3, this); if (this.listener != null)
            this.listener.onStart();
        ScanSettings settings = com.bumptech.glide.c_2.lowLatencyScanSettings();
        List<ScanFilter> filters = new ArrayList<>();
        // Each failure clears scanning and calls onStop; a SecurityException also reports failure
        // code 1, and an IllegalStateException refreshes the scanner for the next attempt.
        try { scanner.startScan(filters, settings, scanCallback); }
        catch (SecurityException e) { scanning = false;
            if (statusListener != null) statusListener.onFailure(1);
            if (this.listener != null) this.listener.onStop(); return;
        } catch (IllegalStateException e) { scanning = false;
            refreshScanner(); if (this.listener != null) this.listener.onStop(); return; } catch (
                Exception e) { scanning = false;
                if (this.listener != null) this.listener.onStop(); return;
        }
        // Clearing first leaves only one delayed task pending, run 20000 ms after a successful
        // start.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TaskRunner(11, this), 20000);
    }
    public final void stopScan() {
        // The flag is copied and cleared before stopping, so a repeated call neither stops the
        // platform scan nor sends onStop again; pending handler tasks are cleared either way.
        handler.removeCallbacksAndMessages(null); boolean scanning = this.scanning;
        final BleScanCallback callback = scanCallback; this.scanning = false;
        if (scanner != null && scanning && callback != null) {
            final int count = devices.size();
            try { scanner.stopScan(callback); }
            catch (SecurityException ignored) {} catch (IllegalStateException e) { refreshScanner(); }
            catch (Exception ignored) {}
        }
        if (scanning && listener != null) { try { listener.onStop(); } catch (Exception ignored) {} }
    }
}
