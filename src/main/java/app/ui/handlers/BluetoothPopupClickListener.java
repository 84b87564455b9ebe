package app.ui.handlers;

import android.view.View;
import android.widget.PopupWindow;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

import ble.program.DeviceItem;

/**
 * Handles clicks on the device popup rows: dismisses the popup, then acts on the item.
 */
public final class BluetoothPopupClickListener implements View.OnClickListener {

    /**
     * Only 0 shows the confirmation. Every other value requests a load.
     */
    public final int kind;
    public final BluetoothProgrammableActivity activity;
    public final DeviceItem item;

    /**
     * @param listenerKind 0 = show the load confirmation, otherwise request a load from the device
     */
    public BluetoothPopupClickListener(BluetoothProgrammableActivity activity, DeviceItem item, int listenerKind) {
        this.kind = listenerKind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // The popup is dismissed and its reference cleared before acting. When no popup is
                // open, the action still runs.
                if (activity.popupWindow != null) {
                    activity.popupWindow.dismiss();
                    activity.popupWindow = null;
                }
                activity.showLoadConfirm(item);
                break;
            default:
                // Same teardown as kind 0, so a later popup starts from null.
                if (activity.popupWindow != null) {
                    activity.popupWindow.dismiss();
                    activity.popupWindow = null;
                }
                activity.requestLoadProgram(item);
                break;
        }
    }
}
