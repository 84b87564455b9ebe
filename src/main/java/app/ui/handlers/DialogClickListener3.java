package app.ui.handlers;

import android.content.DialogInterface;

import app.runner.ActivityCallback;

import ble.program.DeviceItem;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

/**
 * Dialog click listener for BluetoothProgrammableActivity: kind 0 loads the program of the
 * given device, any other kind hands a callback for the device to the activity.
 */
public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final BluetoothProgrammableActivity activity;
    public final DeviceItem device;
    public final int kind;

    public DialogClickListener3(BluetoothProgrammableActivity activity, DeviceItem device, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceItem device = this.device;
        BluetoothProgrammableActivity activity = this.activity;
        // The button index is ignored, so every button acts the same. Any kind other than 0 goes
        // through runTask as ActivityCallback code 10 instead of loading directly.
        if (this.kind != 0) {
            activity.getClass();
            activity.runTask(new ActivityCallback(activity, 10, device));
        } else {
            activity.loadProgram(device);
        }
    }
}
