/*
 * Handles the buttons of the bluetooth-enable dialog for the home fragment: id 0 sends the user to
 * turn bluetooth on, and any other id only dismisses. Either way the fragment's
 * settingsDialogShown flag is cleared when the click finishes, so the dialog can be offered again.
 */
package app.ui.handlers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import ble.BleScanner;
import ble.StatusListener;

public final class BluetoothEnableClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final MiniProgramHomeFragment owner;

    public BluetoothEnableClickListener(MiniProgramHomeFragment owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        MiniProgramHomeFragment owner = this.owner;
        switch (id) {
            case 0:
                BleScanner scanner = owner.bleScanner;
                BluetoothAdapter adapter = scanner.adapter;
                // Without an adapter nothing is launched; the flag is still cleared after the
                // switch.
                if (adapter == null) {
                    break;
                }
                try {
                    // From API 31 the code opens the system bluetooth settings page instead of
                    // sending an enable request; below that it sends the enable request only when
                    // the adapter is currently off.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Context context = scanner.context;
                        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                    } else {
                        boolean enabled = adapter != null && adapter.isEnabled();
                        if (!enabled) {
                            Context context2 = scanner.context;
                            Intent intent2 = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            intent2.addFlags(268435456);
                            // If the enable request cannot be started, the scanner's own
                            // openBluetoothSettings is used instead.
                            try {
                                context2.startActivity(intent2);
                            } catch (SecurityException e) {
                                scanner.openBluetoothSettings();
                            } catch (Exception e2) {
                                scanner.openBluetoothSettings();
                            }
                        }
                    }
                } catch (SecurityException e3) {
                    StatusListener listener = scanner.statusListener;
                    if (listener != null) {
                        listener.onFailure(1);
                    }
                } catch (Exception e4) {
                }
                owner.settingsDialogShown = false;
                break;
            default:
                break;
        }
        owner.settingsDialogShown = false;
    }
}
