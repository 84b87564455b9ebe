/*
 * Handles a button on a dialog shown by the audio OTA screen: action 0 closes the activity, and
 * any other action starts an update run. Starting a run resets the activity's run flags, start
 * time and progress, then refreshes its UI and copies its name filters. If the shared BleManager
 * is connected to the target device, it drops that link. It then hands the controller, firmware
 * bytes, device id, stage list and filters to a TaskRunnable on a new background thread. All state
 * it changes lives on the activity.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.ble.DeviceController;
import app.ble.OtaParams;
import app.mall.TaskRunnable;
import ble.BleManager;
import com.raldevan.app.ui.AudioOtaActivity;

import java.util.ArrayList;
import java.util.List;

public final class AudioOtaDialogListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick: 0 finishes the activity, and every other value starts the
     * update.
     */
    public final int action;
    public final AudioOtaActivity activity;

    public AudioOtaDialogListener(AudioOtaActivity audioOtaActivity, int i5) {
        this.action = i5;
        this.activity = audioOtaActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i5) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                AudioOtaActivity audioOtaActivity = this.activity;
                // The run state is reset before the refresh calls that follow, so they run against
                // the new values.
                audioOtaActivity.otaRunning = true;
                audioOtaActivity.updateLocked = false;
                audioOtaActivity.startTime = System.currentTimeMillis();
                audioOtaActivity.progress = 0;
                audioOtaActivity.setConnectingState(true);
                audioOtaActivity.updateProgress(0);
                audioOtaActivity.updateActionButtonState();
                // The filters are copied into a new list, so the background task gets its own list
                // instead of the activity's collection.
                ArrayList arrayList = new ArrayList();
                for (String str : audioOtaActivity.nameFilters) {
                    arrayList.add(str);
                }
                // restoreBleIds runs before deviceId is read, so the checks below use whatever id
                // it leaves.
                audioOtaActivity.restoreBleIds();
                String str2 = audioOtaActivity.deviceId;
                // A restore is flagged and the link dropped only when the manager is connected to
                // this same address, compared ignoring case. A null or empty deviceId, or a
                // connection to any other address, is left alone.
                if (str2 != null && !str2.isEmpty()) {
                    BleManager bleManager2 = BleManager.getInstance(audioOtaActivity);
                    if (bleManager2.isConnected()) {
                        String str3 = bleManager2.targetAddress;
                        if (str3 != null && str3.equalsIgnoreCase(str2)) {
                            audioOtaActivity.restoreRequested = true;
                            bleManager2.disconnect();
                            audioOtaActivity.isRestored = false;
                        }
                    }
                }
                DeviceController deviceController = audioOtaActivity.otaManager;
                String str4 = audioOtaActivity.deviceId;
                byte[] bArr = audioOtaActivity.firmwareData;
                OtaParams otaParams = audioOtaActivity.params;
                // A null params object passes a null stage list to the task.
                List entries = otaParams != null ? otaParams.getStages() : null;
                // The work runs on its own named thread, so onClick returns at once.
                new Thread(new TaskRunnable(deviceController, bArr, str4, entries, arrayList, 15), "WelcomerNativeOta").start();
                return;
        }
    }
}
