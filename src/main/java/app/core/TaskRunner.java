/*
 * Runs one of several jobs on the target, chosen by kind: a splash fallback, stopping scans, a
 * reconnect, calling onReady, pausing a preview player, and two long BLE jobs. Kind 7 pairs with a
 * device over a new GATT client, saves its filters and UUIDs, and posts the outcome through the
 * helper. Kind 8 downloads firmware, shuts down any current BLE link, builds a new client and
 * controller, and starts the transfer on its own thread.
 */
package app.core;

import app.mall.TaskRunnable;
import app.mall.TexturePool;
import app.media.util.AppHelper;
import app.ble.BleGattClient;
import app.ble.BleScanner;
import app.ble.DeviceController;
import app.ble.WelcomerFinisher;
import app.ble.GattCallback;
import app.account.ApiResult;
import app.account.DialogUtil;
import app.api.ApiClient;
import ble.BleManager;
import ble.ScanGuard;
import ble.ScanListener;
import ble.ConnectionListener;
import app.webbridge.JsBridge;
import codec.BitReader;
import tasks.ActivityTask;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.raldevan.app.ads.NativeAdActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each kind casts target to its own type, so a mismatched target throws ClassCastException. A
 * kind without its own case does nothing. The CameraX, material and other library code that the
 * minified build merged here runs from the library itself.
 */
public final class TaskRunner implements Runnable {
  /**
   * Selects the case in run. The ConnectionListener constructor always sets it to 9.
   */
  public final int kind;
  public final Object target;

  public TaskRunner(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {

      case 3: {
        var splashActivity = (NativeAdActivity) target;
        // Acts only if nothing was shown or started yet and the activity is still alive, so a late
        // timeout does nothing.
        if (!splashActivity.placeholderShown && ! splashActivity.proceeded && !splashActivity.isFinishing()) {
          Log.w("NativeAdActivity", "Splash render timeout, fallback");
          splashActivity.showPlaceholder();
        }
        return;
      }

      case 6:
        ((BleScanner) target).stopScan(true);
        return;

      case 7: {
        var helper = ((AppHelper) target);
        // The value in helper.code is the one sent to pair. If it fails isHexColor, code 6 is
        // posted before any BLE work begins.
        var error = ((String) helper.code);
        var activity = (Activity) helper.activity;
        String deviceId = null, deviceName = null;

        try {
          if (!AppHelper.isHexColor(error)) {
            helper.postEvent(false, 6, 0, 0, null,
                com.bumptech.glide.d_2.l(2131886603), null, null);
            return;
          }

          var bleManager = BleManager.getInstance(activity);
          String address;
          // A live connection's non-empty target address is used first. Otherwise the saved
          // welcomer_deviceId preference is used, and a missing preference becomes an empty
          // string.
          if (bleManager.isConnected() && (address = bleManager.targetAddress) != null &&
              !(address).isEmpty()) {
          } else {
            address = ApiClient.getPrefs(activity).getString("welcomer_deviceId", null);
            if (address == null)
              address = "";
          }
          deviceId = address;

          if (deviceId.isEmpty()) {
            helper.postEvent(false, 1, 0, 0, null,
                com.bumptech.glide.d_2.l(2131886361), null, null);
            return;
          }
          deviceName = helper.getDeviceName(deviceId);

          helper.closeDevice(deviceId);
          // The old link is closed and the code waits 500 ms before building a new client. The
          // sleep is inside the try, so an interrupt is posted as an error with code 1.
          Thread.sleep(500);
          // Keeping the client in helper.source lets the finally block disconnect it on every
          // path.
          helper.source = new BleGattClient(activity);
          helper.loadWelcomerStages();

          ((BleGattClient) helper.source).serviceFilter = deviceId;
          ((BleGattClient) helper.source).connectAsync(deviceId, true);
          ((BleGattClient) helper.source).closeGatt();
          ApiClient.saveFilters(activity,
              ((BleGattClient) helper.source).characteristicFilter,
              ((BleGattClient) helper.source).notifyFilter,
              ((BleGattClient) helper.source).writeFilter);

          // If the cache refresh or the UUID save fails, the error is dropped and pairing still
          // runs.
          try {
            ((BleGattClient) helper.source).refreshGattCache();
            ApiClient.saveUuids(activity,
                ((BleGattClient) helper.source).serviceUuid,
                ((BleGattClient) helper.source).characteristicUuid,
                ((BleGattClient) helper.source).readFilter);
          } catch (Exception exception1) {
            exception1.getMessage();
          }

          DeviceController controller = new DeviceController((BleGattClient) helper.source);
          BitReader result = controller.pair(error);
          String responseHex = AppHelper.toHexString(result.data);

          // Only code 0 counts as success. For example, code 3 posts false and 3 with the text
          // from getMessageForCode(3), along with the response hex.
          if (result.code == 0) helper.postEvent(true, 0, result.arg1, result.arg2, responseHex, null, deviceId, deviceName);
          else helper.postEvent(false, result.code, result.arg1, result.arg2, responseHex,
                AppHelper.getMessageForCode(result.code), deviceId, deviceName);

        } catch (Exception exception) {
          // Any exception thrown above lands here and posts code 1. deviceId and deviceName hold
          // whatever was found so far, which may still be null.
          helper.postEvent(false, 1, 0, 0, null, exception.getMessage() != null ? exception.getMessage() :
              com.bumptech.glide.d_2.l(2131886152), deviceId, deviceName);
        } finally {
          // A failed disconnect is ignored, and source is cleared on every exit.
          try {
            var gatt = (BleGattClient) helper.source;
            if (gatt != null) gatt.disconnect();
          } catch (Exception ignored) {
          }

          helper.source = null;
        }

        return;
      }

      case 8: {
        var finisher = (WelcomerFinisher) target;
        try {
          // finished is checked before and after each slow step (download, one-second sleep,
          // controller setup). A finish requested in the meantime ends the job with the same
          // message.
          if (finisher.finished) {
            finisher.startFinishThread(com.bumptech.glide.d_2.l(2131886586), null, null, false);
            return;
          }

          String text = com.bumptech.glide.d_2.l(2131887428);
          var task = new ActivityTask(finisher,
              "loading_dat", text, 7);

          // Only the status text goes through the handler. The download itself blocks this thread.
          finisher.handler.post(task);
          var api = finisher.request;
          ApiResult cached = DialogUtil.download(api.firmwareUrl, api.deviceName, api.firmwareVersion, api.programId);
          if (finisher.finished) {
            finisher.startFinishThread(com.bumptech.glide.d_2.l(2131886586), null, null, false);
            return;
          }

          // Both a failed result and a null payload end the job, using the result's own message
          // when it has one.
          if (!cached.success || (byte[]) cached.payload == null) {
            String errorMessage = cached.message != null ? cached.message :
                com.bumptech.glide.d_2.l(2131887427);
            finisher.startFinishThread(errorMessage, null, null, false);
            return;
          }

          String publicDeviceId = finisher.readDeviceId();
          if (publicDeviceId.isEmpty()) {
            finisher.startFinishThread(com.bumptech.glide.d_2.l(2131887425), null, null, false);
            return;
          }

          String name = finisher.readDeviceName(publicDeviceId);
          finisher.deviceId = publicDeviceId;
          finisher.deviceName = name;

          // Stop the running BLE connection before the transfer
          var bleManager = BleManager.getInstance(finisher.activity);
          // Auto-reconnect, the timeout and scanning are stopped first. Errors here are dropped so
          // the disconnect below still runs.
          if (bleManager != null) {
            try {
              ScanGuard.setEnabled(true);
              bleManager.stopAutoReconnect();
              bleManager.cancelTimeout();
              bleManager.stopScan();
            } catch (Exception ignored) {
            }

            int connState;
            // Disconnects when connected or when connectionState is any value from 2 to 6.
            // connState is read only if isConnected is false.
            if (bleManager.isConnected() || (connState = bleManager.connectionState) == 2 || connState == 6 ||
                connState == 3 || connState == 4 || connState == 5) {
              " @".concat(publicDeviceId);
              try {
                bleManager.disconnect();
                bleManager.closeGatt();
              } catch (Exception exception1) {
                // If disconnect or closeGatt throws, disconnect is tried once more on its own.
                exception1.getMessage();

                try {
                  bleManager.disconnect();
                } catch (Exception ignored) {
                }
              }
            }
          }

          try {
            // An interrupt only cuts this pause short. The job carries on to the finished check.
            Thread.sleep(1000);
          } catch (InterruptedException ignored) {
          }

          if (finisher.finished) {
            finisher.startFinishThread(com.bumptech.glide.d_2.l(2131886586), publicDeviceId, name, false);
            return;
          }

          finisher.connection = new BleGattClient(finisher.activity);
          finisher.loadStageIds();
          finisher.stopper = new DeviceController(finisher.connection);
          finisher.stopper.listener = new androidx.lifecycle.Z_2(finisher, publicDeviceId, name);
          // If finish was requested during setup, the new controller is cancelled before the
          // finish is reported.
          if (finisher.finished) {
            finisher.stopper.cancel();
            finisher.startFinishThread(com.bumptech.glide.d_2.l(2131886586), publicDeviceId, name, false);
            return;
          }

          ArrayList<String> completeOtaStages2 = new ArrayList<>();
          // A null stage array in cached.detail gives an empty list instead of an error.
          if ((String[]) cached.detail != null)
            completeOtaStages2.addAll(Arrays.asList((String[]) cached.detail));

          String transferText = com.bumptech.glide.d_2.l(2131887430);
          var task2 = new ActivityTask(finisher,
              "transferring", transferText, 7);
          finisher.handler.post(task2);

          // The transfer runs on its own thread
          var task3 = new TaskRunnable(finisher.stopper,
              (byte[]) cached.payload, publicDeviceId, finisher.request.getStages(), completeOtaStages2, 15);
          // run returns as soon as the thread starts, so failures inside the transfer never reach
          // the catch below.
          new Thread(task3, "WelcomerNativeOta").start();
        } catch (Exception exception1) {
          // A requested finish takes priority, then the exception message, then a fallback string.
          String msg = finisher.finished ? com.bumptech.glide.d_2.l(2131886586) :
              exception1.getMessage() != null ? exception1.getMessage() : com.bumptech.glide.d_2.l(2131887426);
          finisher.startFinishThread(msg, null, null, false);
        }
        return;
      }

    case 9:
      // Any exception from onReady is caught and dropped.
      try {
        ((ConnectionListener) target).onReady();
      } catch (Exception exception) {
        exception.getMessage();
      }
      return;

    case 10:
      var boxyManager = ((BleManager) ((GattCallback) target).target);
      // The flag is read when the task runs, so a reconnect is skipped if autoReconnect was turned
      // off after posting. The manager's current targetAddress is used.
      if (boxyManager.autoReconnect)
        boxyManager.connectGatt(boxyManager.targetAddress);
      return;

    // This BleScanner is the one in package ble, not the app.ble scanner that kind 6 stops.
    case 11:
      ((ble.BleScanner) target).stopScan();
      return;

    case 12:
      ((ScanListener) target).onStop();
      return;

    case 17:
      var jsBridge = (JsBridge) target;
      // The null check, isPlaying and pause all run under playerLock. Any error from the player is
      // dropped.
      synchronized (jsBridge.playerLock) {
        try {
          MediaPlayer player;
          if ((player = jsBridge.previewPlayer) != null && player.isPlaying()) player.pause();
        } catch (Exception exception) {
          exception.getMessage();
        }
      }
      return;
    }
  }

  /**
   * Builds a kind-9 runner that calls onReady on the listener when it runs.
   */
  public TaskRunner(ConnectionListener listener, String tag) {
    kind = 9;
    target = listener;
  }
}
