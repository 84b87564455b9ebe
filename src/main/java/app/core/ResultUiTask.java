package app.core;

import android.app.Activity;

import app.bridge.ActionWrapper;

import ble.BleScanner;
import ble.DeviceInfo;
import ble.ScanListener;

import com.raldevan.app.ui.MiniProgramActivity;

/**
 * Hands a result to the main thread; kind 7 passes a device data frame to BleManager's
 * touchHandler, 8 a found device to a BleScanner's listener, 9 stops a page's accessory scan, 10
 * resumes a page's WebView, 11 tells where the page's audio was saved.
 */
public final class ResultUiTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public ResultUiTask(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                ((ActionWrapper) target).onDeviceData((byte[]) payload);
                break;
            case 8: {
                ScanListener listener = ((BleScanner) target).listener;
                if (listener != null) listener.onDevice((DeviceInfo) payload);
                break;
            }
            case 9: {
                Activity activity = (Activity) payload;
                if (activity instanceof MiniProgramActivity) ((MiniProgramActivity) activity).cancelScanning();
                break;
            }
            case 10:
                ((android.webkit.WebView) target).onResume();
                break;
            case 11: {
                Activity activity = (Activity) target;
                androidx.lifecycle.Z_2 saved = (androidx.lifecycle.Z_2) payload;
                app.util.ToastHelper.showToast(activity, activity.getString(com.raldevan.app.R.string.audio_saved_to,
                        saved.c + "/" + saved.b), 0);
                break;
            }
            default:
                break;

        }
    }
}
