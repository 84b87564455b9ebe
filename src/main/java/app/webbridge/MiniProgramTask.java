/*
 * Runs one of four mini-program actions chosen by mode: 0 disconnects the BLE device, 1 starts a
 * BLE scan, 2 reports BLE status to the page, and any other value opens a QR scanner. The scan and
 * scanner actions behave differently depending on whether the activity is a MiniProgramActivity;
 * outside one, scanning is refused with a notice and the scanner is started as a separate
 * activity. Results reach the page through JsBridge helpers that are given the WebView.
 */
package app.webbridge;

import app.network.MultiTypeDelegate;
import app.util.ToastHelper;
import ble.BleManager;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.raldevan.app.R;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.QRCodeScannerActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** BLE disconnect, status, scan and QR scanner entry for mini programs. */
public final class MiniProgramTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final WebView webView;

    public MiniProgramTask(Activity activity, WebView webView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void run() {
        switch (mode) {
            // Disconnect stops the activity's audio track first, then disconnects, sends the
            // resulting status to the page, and only after that detaches the web views.
            case 0: {
                Activity act = activity;
                boolean miniProgram = act instanceof MiniProgramActivity;
                if (miniProgram) {
                    ((MiniProgramActivity) act).stopAudioTrack();
                }
                BleManager.getInstance(act).disconnect();
                JsBridge.sendBleStatus(act, webView);
                if (miniProgram) {
                    ((MiniProgramActivity) act).detachWebViews();
                }
                return;
            }
            case 1: {
                Activity act = activity;
                // Scanning starts only from a MiniProgramActivity; anywhere else a notice toast is
                // shown instead.
                if (!(act instanceof MiniProgramActivity)) {
                    ToastHelper.showToastRes(act, R.string.ble_notice);
                    return;
                }
                MiniProgramActivity miniAct = (MiniProgramActivity) act;
                // No scan is started while the activity has an active audio task.
                if (miniAct.hasActiveAudioTask()) return;
                // Stores the WebView as a weak reference on the activity, so the activity does not
                // keep the view reachable; null when no view was given.
                miniAct.webView = webView != null ? new WeakReference<>(webView) : null;
                BleManager.getInstance(miniAct).startScan(new MultiTypeDelegate(17, miniAct));
                return;
            }
            case 2: {
                JsBridge.sendBleStatus(activity, webView);
                return;
            }
            // Any mode other than 0, 1 or 2 opens the QR scanner.
            default: {
                Activity act = activity;
                if (act instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) act).openQrScanner(webView);
                } else {
                    try {
                        Intent scan = new Intent(act, QRCodeScannerActivity.class);
                        // Asks the scanner activity for the raw result, and a toast then tells the
                        // user to scan from inside a mini program.
                        scan.putExtra("return_raw_result", true);
                        act.startActivity(scan);
                        ToastHelper.showToast(act, "请在子程序内使用扫一扫绑定配件", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        try {
                            JSONObject resp = new JSONObject();
                            resp.put("success", false);
                            resp.put("message", "扫码不可用");
                            JsBridge.sendBleEvent(webView, "accessory_qr_result", resp);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }
}
