/*
 * Runs one of two steps of a device connection on the audio OTA screen, chosen by the mode passed
 * in. Mode 0 connects through the activity's GATT client, closes and refreshes the GATT cache, and
 * saves the device, the client's filters and its service settings through ApiClient. It enables
 * notifications when both required filters are set, then posts a mode-1 instance to the activity's
 * main handler. Any other mode applies the connected device to the screen. If mode 0 throws, an
 * AudioOtaErrorRunnable with mode 0 is posted instead.
 */
package app.ui.handlers;

import android.os.Handler;

import app.ble.BleGattClient;
import app.api.ApiClient;
import app.util.ToastHelper;
import com.raldevan.app.ui.AudioOtaActivity;

public final class AudioOtaConnectRunnable implements Runnable {
    public final String deviceName;
    /**
     * Selects the branch in run: 0 does the connection and the saves, and any other value updates
     * the UI.
     */
    public final int switching;
    public final AudioOtaActivity activity;
    public final String address;

    public AudioOtaConnectRunnable(AudioOtaActivity audioOtaActivity, String str, String str2, int i) {
        this.switching = i;
        this.activity = audioOtaActivity;
        this.address = str;
        this.deviceName = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.deviceName;
        String str2 = this.address;
        AudioOtaActivity audioOtaActivity = this.activity;
        switch (this.switching) {
            case 0:
                Handler handler = audioOtaActivity.mainHandler;
                try {
                    // If this call or any later step up to the post throws, the catch posts the
                    // error runnable and the success step never runs.
                    audioOtaActivity.gattClient.connectAsync(str2, false);
                    audioOtaActivity.gattClient.closeGatt();
                    try {
                        // A failed cache refresh is ignored, so the device and settings are still
                        // saved.
                        audioOtaActivity.gattClient.refreshGattCache();
                    } catch (Exception e) {
                    }
                    ApiClient.saveDevice(audioOtaActivity, str2, str);
                    BleGattClient bleGattClient0 = audioOtaActivity.gattClient;
                    ApiClient.saveFilters(audioOtaActivity, bleGattClient0.characteristicFilter, bleGattClient0.notifyFilter, bleGattClient0.writeFilter);
                    BleGattClient bleGattClient = audioOtaActivity.gattClient;
                    ApiClient.saveServiceConfig(audioOtaActivity, bleGattClient.serviceUuid, bleGattClient.characteristicUuid, bleGattClient.readFilter);
                    BleGattClient bleGattClient2 = audioOtaActivity.gattClient;
                    String characteristicFilter = bleGattClient2.characteristicFilter;
                    // Notifications are enabled only when both the characteristic filter and the
                    // write filter are non-null; otherwise this step is skipped and success is
                    // still posted.
                    if (characteristicFilter != null) {
                        String writeFilter = bleGattClient2.writeFilter;
                        if (writeFilter != null) {
                            bleGattClient2.enableNotificationAsync(characteristicFilter, writeFilter);
                        }
                    }
                    // Posts a new instance with mode 1 after all saves finish; the constructor
                    // takes the address before the name, so the order here is swapped back on
                    // purpose.
                    handler.post(new AudioOtaConnectRunnable(audioOtaActivity, str2, str, 1));
                    return;
                } catch (Exception e2) {
                    handler.post(new AudioOtaErrorRunnable(audioOtaActivity, e2, 0));
                    return;
                }
            default:
                int i2 = AudioOtaActivity.UNUSED_FLAG;
                // 8 is View.GONE, which hides the progress indicator.
                audioOtaActivity.progressContainer.setVisibility(8);
                audioOtaActivity.deviceId = str2;
                audioOtaActivity.deviceName = str;
                // The id and name are set and isRestored is cleared before updateDeviceView, so
                // the view is built from the new device.
                audioOtaActivity.isRestored = false;
                audioOtaActivity.updateDeviceView();
                // Shows a fixed success message with the short duration 0.
                ToastHelper.showToast(audioOtaActivity, "连接成功", 0);
                return;
        }
    }
}
