package tasks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.ble.BleTask;
import app.ble.WelcomerFinisher;
import app.mall.TextInfo;
import app.remote.ProgramApi;
import app.webbridge.JsBridge;

import ble.BleManager;

import com.raldevan.app.ads.MiniProgramAdGateActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Runs one step picked by kind with three arguments: 4 asks whether the mini-program shows ads
 * (uuid, BLE MAC) for the ad gate, 5 then opens the mini-program and closes the gate, 7 shows an
 * inline OTA stage on its page, 8 runs a BleTask on the main thread for a waiting caller, 9 turns
 * on BleManager's notifications, 13 takes a mall page's order to Alipay.
 */
public final class ActivityTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ActivityTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                MiniProgramAdGateActivity gate = (MiniProgramAdGateActivity) target;
                boolean adEnabled = false;
                try {
                    TextInfo config = ProgramApi.fetchAdConfig((String) first, (String) second);
                    adEnabled = config.flag;
                } catch (Exception e) {
                    e.getMessage();
                }
                gate.handler.post(new ActivityTask(gate, adEnabled, null, 5));
                break;
            }
            case 5: {
                MiniProgramAdGateActivity gate = (MiniProgramAdGateActivity) target;
                if (gate.isFinishing() || gate.isDestroyed()) break;
                // With ads on, the ad screen comes first and opens the program itself; either
                // way the program gets the extras the gate was given.
                Intent intent = new Intent(gate, Boolean.TRUE.equals(first) ? com.raldevan.app.ads.NativeAdActivity.class : MiniProgramActivity.class);
                Bundle extras = gate.getIntent() != null ? gate.getIntent().getExtras() : null;
                if (extras != null) intent.putExtras(extras);
                gate.startActivity(intent);
                gate.finish();
                break;
            }
            case 7: {
                WelcomerFinisher finisher = (WelcomerFinisher) target;
                WebView webView = (WebView) finisher.callback.webView;
                if (webView == null) break;
                try {
                    JSONObject detail = new JSONObject();
                    detail.put("stage", first);
                    detail.put("message", second);
                    JsBridge.sendOtaEvent(webView, "ota_progress", detail);
                } catch (Exception ignored) {
                }
                break;
            }
            case 8: {
                CountDownLatch done = (CountDownLatch) second;
                try {
                    ((BleTask) target).run();
                } catch (Exception e) {
                    ((AtomicReference<Exception>) first).set(e);
                } finally {
                    done.countDown();
                }
                break;
            }
            case 9:
                try {
                    ((BleManager) target).enableNotifications((BluetoothGatt) first, (BluetoothGattCharacteristic) second);
                } catch (Exception e) {
                    e.getMessage();
                }
                break;
            case 13: {
                // The page sends the signed order string, alone or as orderStr in a JSON object.
                String order = ((String) second).trim();
                try {
                    if (order.startsWith("{")) order = new JSONObject(order).optString("orderStr", "").trim();
                } catch (Exception ignored) {
                }
                if (order.isEmpty()) break;
                new Thread(new app.mall.ActionRunnable((android.app.Activity) first, order,
                        new app.pay.Listener((app.webbridge.MallShootBridge) target))).start();
                break;
            }
            default:
                break;
        }

    }
}
