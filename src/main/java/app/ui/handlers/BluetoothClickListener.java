/*
 * Routes a click on a program step's text field to one of two editing dialogs on the owning
 * Bluetooth activity. Mode values 1 and 3 open the duration dialog, while 0, 2 and every other
 * value open the step value dialog. The step and the text view are passed through unchanged, so
 * the activity's dialog edits that step and can write back into that view.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

import ble.program.BleProgramStep;

public final class BluetoothClickListener implements View.OnClickListener {
    /**
     * Chooses the dialog: 1 or 3 opens the duration dialog, and any other value opens the step
     * value dialog.
     */
    public final int mode;
    public final BluetoothProgrammableActivity activity;
    /**
     * May be null; a click then opens no dialog.
     */
    public final TextView view;
    public final BleProgramStep entry;

    public BluetoothClickListener(BluetoothProgrammableActivity bluetoothProgrammableActivity, TextView textView, BleProgramStep bleProgramStep, int mode) {
        this.mode = mode;
        this.activity = bluetoothProgrammableActivity;
        this.view = textView;
        this.entry = bleProgramStep;
    }

    @Override
    public final void onClick(View view) {
        int currentMode = this.mode;
        BleProgramStep bleProgramStep = this.entry;
        TextView textView = this.view;
        BluetoothProgrammableActivity bluetoothProgrammableActivity = this.activity;
        // Each branch returns right after its call, so one click opens at most one dialog.
        switch (currentMode) {
            // Step value dialog for mode 0, for example a step row's value cell.
            case 0: {
                int code = BluetoothProgrammableActivity.DEFAULT_CODE;
                if (textView != null) {
                    bluetoothProgrammableActivity.showStepValueDialog(bleProgramStep, textView);
                    return;
                } else {
                    bluetoothProgrammableActivity.getClass();
                    return;
                }
            }
            // Duration dialog for mode 1; mode 3 below does the same.
            case 1: {
                int code = BluetoothProgrammableActivity.DEFAULT_CODE;
                if (textView != null) {
                    bluetoothProgrammableActivity.showDurationDialog(bleProgramStep, textView);
                    return;
                } else {
                    bluetoothProgrammableActivity.getClass();
                    return;
                }
            }
            case 2: {
                int code = BluetoothProgrammableActivity.DEFAULT_CODE;
                if (textView != null) {
                    bluetoothProgrammableActivity.showStepValueDialog(bleProgramStep, textView);
                    return;
                } else {
                    bluetoothProgrammableActivity.getClass();
                    return;
                }
            }
            case 3: {
                int code = BluetoothProgrammableActivity.DEFAULT_CODE;
                if (textView != null) {
                    bluetoothProgrammableActivity.showDurationDialog(bleProgramStep, textView);
                    return;
                } else {
                    bluetoothProgrammableActivity.getClass();
                    return;
                }
            }
            // Unlisted modes, such as 4 or -1, fall back to the step value dialog, the same as
            // modes 0 and 2.
            default: {
                int code = BluetoothProgrammableActivity.DEFAULT_CODE;
                if (textView != null) {
                    bluetoothProgrammableActivity.showStepValueDialog(bleProgramStep, textView);
                    return;
                } else {
                    bluetoothProgrammableActivity.getClass();
                    return;
                }
            }
        }
    }
}
