/*
 * Groups a Bluetooth programmable activity, one BleProgramStep and the TextView for its status, so
 * a handler can reach all three through one object.
 */
package app.ui.handlers;

import android.widget.TextView;

import ble.program.BleProgramStep;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

public final class ProgrammableViewHolder {
    public final BluetoothProgrammableActivity activity;
    public final BleProgramStep presenter;
    public final TextView statusView;

    public ProgrammableViewHolder(BluetoothProgrammableActivity activity, BleProgramStep stepView, TextView statusView) {
        this.activity = activity;
        this.presenter = stepView;
        this.statusView = statusView;
    }
}
