/*
 * Routes several app and system broadcasts to one target object, with the integer kind given at
 * construction choosing the branch. Kind 0 refreshes a mini-program list after a download
 * broadcast. Kind 1 recreates the main activity when the language changes. Kind 2 handles
 * screen-off and user-present in a mini-program activity. Kind 6 and every unlisted kind react to
 * Bluetooth adapter state changes. Each branch checks the action string itself, so a receiver
 * registered for extra actions ignores them.
 */
package app.ui.handlers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import app.util.CarSoundPlayer;
import ble.BleManager;
import ble.BleScanner;
import ble.ConnectionTask;
import ble.StatusListener;

/**
 * One receiver class handles several broadcasts. The kind selects the branch and fixes the type
 * that target is cast to, so kind and target must be paired correctly when the receiver is
 * constructed.
 * The library code that the minified build merged here (media3, appcompat) runs from the library itself.
 */
public final class ActionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Selects the onReceive branch; 0, 1, 2 and 6 have their own cases, and any other value, such
     * as 3, falls to the default scanner branch.
     */
    public final int kind;
    /**
     * Each branch casts this to a different class, so a kind paired with the wrong target throws
     * ClassCastException on the first matching broadcast.
     */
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
                        // A language broadcast without a language extra falls back to the value
                        // com.bumptech.glide.d_2.k returns for the activity.
                        if (stringExtra == null) {
                            stringExtra = com.bumptech.glide.d_2.k(mainActivity);
                        }
                        // Recreation runs only for a different language on an activity that is not
                        // finishing; currentLanguage is updated first, so a repeat broadcast with
                        // the same value does nothing.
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
            case 6:
                if (intent != null) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        int intExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                        // 10 and 13 are BluetoothAdapter.STATE_OFF and STATE_TURNING_OFF; a
                        // missing extra reads as Integer.MIN_VALUE and matches neither.
                        if (intExtra == 10 || intExtra == 13) {
                            BleManager bleManager = (BleManager) this.target;
                            // The connection task is posted to the manager's main handler instead
                            // of running inside onReceive.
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
                    // When the adapter goes off or is turning off, the scan stops and the scanner
                    // reference is dropped; 12 (STATE_ON) calls refreshScanner instead.
                    if (intExtra2 == 10 || intExtra2 == 13) {
                        bleScanner.stopScan();
                        bleScanner.scanner = null;
                    } else if (intExtra2 == 12) {
                        bleScanner.refreshScanner();
                    }
                    // The listener receives every state value, including STATE_TURNING_ON (11) and
                    // the MIN_VALUE default, not only those acted on above.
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
