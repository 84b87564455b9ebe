/*
 * Routes a dialog button press to one of three actions on the programmable Bluetooth activity,
 * chosen by the action code fixed at construction. Code 0 resets the shared static countdown
 * overlay and reseeds it from the activity's program id and preset index, then saves a draft and
 * finishes the activity. Code 1 saves and exits at once. Any other code posts a BluetoothRunnable
 * that saves and exits later.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

import ble.program.BleCountdownOverlay;

public final class BluetoothDialogListener implements DialogInterface.OnClickListener {
    public final BluetoothProgrammableActivity activity;
    public final int action;

    public BluetoothDialogListener(BluetoothProgrammableActivity bluetoothProgrammableActivity, int action) {
        this.action = action;
        this.activity = bluetoothProgrammableActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                BluetoothProgrammableActivity activity = this.activity;
                String programId = activity.programId;
                int presetIndex = activity.presetIndex;
                BleCountdownOverlay.reset();
                BleCountdownOverlay.state = 2;
                BleCountdownOverlay.label = programId;
                // A negative preset index such as -1 is clamped, so the counter starts at 0.
                BleCountdownOverlay.counter = Math.max(0, presetIndex);
                BleCountdownOverlay.samples.clear();
                BleCountdownOverlay.currentAction = null;
                BleCountdownOverlay.currentSpeedLevel = 0;
                activity.saveDraft();
                activity.finish();
                return;
            case 1:
                BluetoothProgrammableActivity activity2 = this.activity;
                int requestCode = BluetoothProgrammableActivity.REQUEST_CODE;
                activity2.saveAndExit();
                return;
            default:
                BluetoothProgrammableActivity activity3 = this.activity;
                int requestCode2 = BluetoothProgrammableActivity.REQUEST_CODE;
                // A BluetoothRunnable with code 1 takes its default branch, which calls
                // saveAndExit, so this path ends like case 1 but only once the posted task runs.
                activity3.postAction(new BluetoothRunnable(activity3, 1));
                return;
        }
    }
}
