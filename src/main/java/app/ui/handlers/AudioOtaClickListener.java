/*
 * Handles clicks on the audio OTA screen, with each instance bound to one control by kind. Kinds
 * 0, 5 and any kind above 5 close the screen through finishWithResult. Kind 1 stops scanning and
 * closes the scan dialog, 2 asks for BLE permissions, 3 unbinds the current device, and 4 starts a
 * firmware transfer after confirmation. Kinds 2 and 3 do nothing while otaRunning is set, and all
 * state they read or change lives on the activity.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.view.View;

import app.api.ApiClient;
import app.ble.DeviceController;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioOtaActivity;

public final class AudioOtaClickListener implements View.OnClickListener {
    public final int kind;
    public final AudioOtaActivity activity;

    public AudioOtaClickListener(AudioOtaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AudioOtaActivity activity = this.activity;
        switch (kind) {
        case 0:
            int flag = AudioOtaActivity.UNUSED_FLAG;
            activity.finishWithResult();
            return;
        case 1:
            int flag2 = AudioOtaActivity.UNUSED_FLAG;
            activity.stopScan();
            activity.dismissScanDialog();
            return;
        case 2:
            if (!activity.otaRunning) {
                activity.requestBlePermissions();
                return;
            }
            return;
        case 3:
            if (!activity.otaRunning) {
                // The OTA manager is cancelled first, if one exists, before any device state is
                // cleared.
                DeviceController controller = activity.otaManager;
                if (controller != null) {
                    controller.cancel();
                }
                // A restored device is forgotten only locally: scanning isn't stopped and
                // ApiClient.clearDevice isn't called. Both of those happen for a device that
                // wasn't restored.
                if (activity.isRestored) {
                    activity.deviceId = null;
                    activity.deviceName = null;
                    activity.isRestored = false;
                    activity.updateDeviceView();
                    return;
                }
                activity.stopScan();
                activity.deviceId = null;
                activity.deviceName = null;
                ApiClient.clearDevice(activity, null, null);
                activity.updateDeviceView();
                return;
            }
            return;
        case 4:
            // When updates are locked, the start button just closes the screen instead of
            // transferring.
            if (activity.updateLocked) {
                activity.finishWithResult();
                return;
            }
            String deviceId = activity.deviceId;
            // An empty id counts as no device, so the button falls back to asking for BLE
            // permissions.
            if (deviceId != null && !deviceId.isEmpty()) {
                byte[] firmware = activity.firmwareData;
                // With a device but no firmware bytes loaded, only a toast is shown and no dialog
                // opens.
                if (firmware == null) {
                    ToastHelper.showToast(activity, "没有可传输的数据", 0);
                    return;
                }
                Object[] os = new Object[2];
                // The confirmation message gets two format arguments: the number of name filters
                // and the firmware size from formatSize. The transfer itself starts only from the
                // dialog's positive button, via AudioOtaDialogListener kind 1.
                int length = activity.nameFilters.length;
                String size = AudioOtaActivity.formatSize(firmware.length);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.audio_ota_start);
                os[0] = length;
                os[1] = size;
                builder.setMessage(activity.getString(R.string.audio_ota_confirm_batch, os))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.audio_ota_start, new AudioOtaDialogListener(activity, 1))
                    .show();
                return;
            }
            activity.requestBlePermissions();
            return;
        case 5:
            int flag3 = AudioOtaActivity.UNUSED_FLAG;
            activity.finishWithResult();
            return;
        default:
            int flag4 = AudioOtaActivity.UNUSED_FLAG;
            activity.finishWithResult();
            return;
        }
    }
}
