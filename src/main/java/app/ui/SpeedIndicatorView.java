/*
 * Toggle view for stepless speed. setOpened stores the state, dims or brightens the icon and tells
 * RockerBarModel. It then sends the command the model picks for the combined state over Bluetooth
 * LE.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ble.BleManager;
import app.device.DrawableIds;
import ui.rockerbar.RockerBarModel;

import org.json.JSONObject;

public final class SpeedIndicatorView extends FrameLayout {
    public boolean opened;

    public ImageView speedIcon;

    public SpeedIndicatorView(Context context) {
        super(context);
    }

    public final void sendSpeed() {
        try {
            int combinedState = RockerBarModel.combinedState();
            // A combined state of 1 sends nothing; any exception in the send path is swallowed.
            if (combinedState == 1) {
                return;
            }
            JSONObject config = RockerBarModel.speedConfig;
            if (config == null) {
                return;
            }
            String command = RockerBarModel.pickCombinedCommand(combinedState, config);
            if (command != null && !command.isEmpty()) {
                BleManager bleManager = BleManager.getInstance(getContext());
                // The frame is sent only when a BleManager exists and reports a connection.
                if (bleManager != null && bleManager.isConnected()) {
                    bleManager.sendHexFrame(command);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void updateIcon() {
        try {
            speedIcon.setImageResource(DrawableIds.stepless_speed);
        } catch (Exception e) {
        }
        // When closed, the icon is shown at 40% opacity.
        float alpha = opened ? 1.0f : 0.4f;
        speedIcon.setAlpha(alpha);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        updateIcon();
        RockerBarModel.setSteplessSpeedEnabled(opened);
        sendSpeed();
    }
}
