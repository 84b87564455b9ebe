/*
 * Defers one of two calls on the programmable Bluetooth activity until the runnable is run: code 0
 * refreshes the connection status, and every other code saves and exits.
 */
package app.ui.handlers;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

public final class BluetoothRunnable implements Runnable {
    public final BluetoothProgrammableActivity activity;
    public final int action;

    public BluetoothRunnable(BluetoothProgrammableActivity bluetoothProgrammableActivity, int action) {
        this.action = action;
        this.activity = bluetoothProgrammableActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BluetoothProgrammableActivity activity = this.activity;
                int requestCode = BluetoothProgrammableActivity.REQUEST_CODE;
                activity.refreshConnectionStatus();
                return;
            // BluetoothDialogListener posts this with code 1, so that path lands here.
            default:
                BluetoothProgrammableActivity activity2 = this.activity;
                int requestCode2 = BluetoothProgrammableActivity.REQUEST_CODE;
                activity2.saveAndExit();
                return;
        }
    }
}
