package app.ui.handlers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import app.mall.ActionRunnable2;
import app.media.ReceiverMenuBase;
import app.util.CarSoundPlayer;
import ble.BleManager;
import ble.BleScanner;
import ble.ConnectionTask;
import ble.StatusListener;
import power.ChargingStateMonitor;

/**
 * One receiver class handles several broadcasts. The kind selects the branch and fixes the type
 * that target is cast to, so kind and target must be paired correctly when the receiver is
 * constructed.
 */
public final class ActionBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ActionBroadcastReceiver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action;
        switch (this.kind) {
            case 0:
                if ("com.raldevan.app.ACTION_MINI_PROGRAM_DOWNLOADED".equals(intent.getAction())) {
                    ((MiniProgramHomeFragment) this.target).refreshList();
                    return;
                }
                return;
            case 1:
                if (intent != null) {
                    if ("com.raldevan.app.ACTION_LANGUAGE_CHANGED".equals(intent.getAction())) {
                        String stringExtra = intent.getStringExtra("language");
                        MainActivity mainActivity = (MainActivity) this.target;
                        if (stringExtra == null) {
                            stringExtra = com.bumptech.glide.d_2.k(mainActivity);
                        }
                        // Recreate only when the language really changed and the activity is not
                        // finishing, so repeated broadcasts do not recreate it again.
                        if (!stringExtra.equals(mainActivity.currentLanguage) && !mainActivity.isFinishing()) {
                            mainActivity.currentLanguage = stringExtra;
                            mainActivity.recreate();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (intent != null) {
                    action = intent.getAction();
                    MiniProgramActivity miniProgramActivity = (MiniProgramActivity) this.target;
                    // Screen off ends the session. ACTION_USER_PRESENT, sent after unlock,
                    // notifies the activity that it is in the foreground again.
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        CarSoundPlayer carSoundPlayer = miniProgramActivity.lifecycleHelper;
                        if (carSoundPlayer != null) {
                            carSoundPlayer.onSessionEnd();
                            return;
                        }
                        return;
                    }
                    if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        int i = MiniProgramActivity.DEFAULT_MODE;
                        miniProgramActivity.notifyForeground();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // The flag passed on is true while the device is not plugged in.
                    ((Handler) ((ChargingStateMonitor) this.target).handler).post(new ActionRunnable2(this, intent.getIntExtra("plugged", -1) <= 0, 18));
                    return;
                }
                return;
            case 4:
                // Maps the active connection to a network type code; 0 when it cannot be determined, 1 when offline.
                int networkType = 0;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                resolve:
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException unused) {
                        break resolve;
                    }
                    // No active network, or one that is not connected, reports 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                    } else {
                        // Types 0, 4 and 5 are mobile types, classified by subtype. Wi-Fi (1) maps
                        // to 2, WiMAX (6) to 5, Ethernet (9) to 7, and any other type to 8.
                        switch (activeNetworkInfo.getType()) {
                            case 0:
                            case 4:
                            case 5:
                                // GPRS and EDGE (1, 2) map to 3, and other legacy cellular types
                                // to 4. LTE (13) maps to 5, and IWLAN (18) to 2, the same as
                                // Wi-Fi. NR (20) maps to 9 only when Y0.v_2.a is at least 29,
                                // otherwise 0. Unknown subtypes map to 6.
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        networkType = Y0.v_2.a >= 29 ? 9 : 0;
                                        break;
                                    default:
                                        networkType = 6;
                                        break;
                                }
                                break;
                            case 1:
                                networkType = 2;
                                break;
                            case 6:
                                networkType = 5;
                                break;
                            case 9:
                                networkType = 7;
                                break;
                            default:
                                networkType = 8;
                                break;
                        }
                    }
                }
                Y0.n_2 networkObserver = (Y0.n_2) this.target;
                // Only a result of 5 with Y0.v_2.a at least 31 goes through the telephony
                // callback; every other result is reported directly.
                if (Y0.v_2.a < 31 || networkType != 5) {
                    Y0.n_2.a(networkObserver, networkType);
                    return;
                }
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                    Y0.m_2 networkTypeCallback = new Y0.m_2(networkObserver);
                    telephonyManager.registerTelephonyCallback(context.getMainExecutor(), networkTypeCallback);
                    telephonyManager.unregisterTelephonyCallback(networkTypeCallback);
                    return;
                } catch (RuntimeException unused2) {
                    Y0.n_2.a(networkObserver, 5);
                    return;
                }
            case 5:
                ((ReceiverMenuBase) this.target).refresh();
                return;
            case 6:
                if (intent != null) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        // A missing extra yields Integer.MIN_VALUE, which matches no adapter
                        // state.
                        int intExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                        // 10 and 13 are STATE_OFF and STATE_TURNING_OFF; the connection task is
                        // posted to the main handler rather than run here.
                        if (intExtra == 10 || intExtra == 13) {
                            BleManager bleManager = (BleManager) this.target;
                            bleManager.mainHandler.post(new ConnectionTask(bleManager, 0));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int intExtra2 = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    BleScanner bleScanner = (BleScanner) this.target;
                    // Off or turning off stops the scan and drops the scanner, and STATE_ON (12)
                    // rebuilds it. The listener still receives every state, including ones ignored
                    // here.
                    if (intExtra2 == 10 || intExtra2 == 13) {
                        bleScanner.stopScan();
                        bleScanner.scanner = null;
                    } else if (intExtra2 == 12) {
                        bleScanner.refreshScanner();
                    }
                    StatusListener listener = bleScanner.statusListener;
                    if (listener != null) {
                        listener.onState(intExtra2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
