/*
 * Holds the state for finishing an audio OTA rename run inside MiniProgramActivity. finish handles
 * a user cancel: it flags the run and cancels the active controller. It then fills a missing
 * device id and name from the connected BleManager, the saved preferences or the scan target, and
 * hands off to startFinishThread, which starts at most one UiTask thread. The volatile fields are
 * written and read across threads. loadStageIds copies the saved stage service and characteristic
 * ids into the GATT client.
 */
package app.ble;

import android.os.Handler;
import android.os.Looper;

import com.raldevan.app.ui.MiniProgramActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.util.ConfigStore;
import ble.BleManager;
import app.api.ApiClient;

/**
 * 在 MiniProgramActivity 内收尾音频 OTA 改名流程:
 * 取消时补全设备 id / 名称, 再在后台线程 "AudioOtaInlineFinish" 中完成收尾.
 */
public final class WelcomerFinisher {

    // ==================== State ====================
    public final MiniProgramActivity activity;
    public final ConfigStore callback;
    public final OtaParams request;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** 保证收尾线程只启动一次. */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /** 用户取消时置 true. */
    public volatile boolean finished = false;
    /** 改名中持有的 deviceId / name. */
    public volatile String deviceId;
    public volatile String deviceName;
    /** GATT 客户端. */
    public BleGattClient connection;
    /** 当前活跃的 DeviceController. */
    public DeviceController stopper;

    public final CountDownLatch ready = new CountDownLatch(1);

    public WelcomerFinisher(MiniProgramActivity activity, OtaParams request, ConfigStore callback) {
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    /** 用户取消: 停 controller, 缺少设备信息时从连接或 pref 补全, 再启动收尾线程. */
    public final void finish() {
        // Set first, so threads reading the volatile flag see the cancel before the controller is
        // stopped.
        finished = true;

        DeviceController s = stopper;
        if (s != null) {
            // A failing cancel is ignored, so the finish thread still starts.
            try { s.cancel(); } catch (Exception ignored) { }
        }

        String id = this.deviceId;
        String name = this.deviceName;

        // Only a missing id triggers the lookup; a held id keeps the held name, even if that is
        // null. Example: no held id, manager not connected, no saved id → id is "", name stays as
        // held, and the thread gets a null id.
        if (id == null || id.isEmpty()) {
            id = readDeviceId();
            if (!id.isEmpty()) {
                name = readDeviceName(id);
            }
        }

        // A cancel always passes success false; an empty id is passed as null.
        startFinishThread(
                com.bumptech.glide.d_2.l(2131886586),
                id.isEmpty() ? null : id,
                name,
                false);
    }

    public final void startFinishThread(
            String message, String deviceId, String deviceName, boolean success) {
        // Only the first caller starts a thread, and its arguments are the ones used. Later calls,
        // including a second finish, return here.
        if (!started.compareAndSet(false, true)) return;
        new Thread(
                new UiTask(this, deviceId, deviceName, message, success),
                "AudioOtaInlineFinish").start();
    }

    /** 优先取已连接设备的地址, 否则取 pref 中保存的 deviceId, 都没有时返回空串. */
    public final String readDeviceId() {
        MiniProgramActivity a = activity;
        BleManager b = BleManager.getInstance(a);
        // The manager's target address counts only while it reports a connection.
        if (b.isConnected()) {
            String addr = b.targetAddress;
            if (addr != null && !addr.isEmpty()) return addr;
        }
        String saved = ApiClient.getPreferences(a).getString("welcomer_deviceId", null);
        return saved != null ? saved : "";
    }

    /** 优先取已连接设备的名称, 其次取扫描目标的 name, 否则回落为 id. */
    public final String readDeviceName(String id) {
        MiniProgramActivity a = activity;
        BleManager b = BleManager.getInstance(a);
        if (b.isConnected()) {
            String bleName = b.getDeviceName();
            if (bleName != null && !bleName.isEmpty()) return bleName;
        }
        // The scan target is consulted whenever no non-empty BLE name was found, connected or not.
        JSONObject target = ApiClient.getScanTarget(a);
        if (target != null) {
            String sn = target.optString("name", "");
            if (!sn.isEmpty()) return sn;
        }
        return id;
    }

    /** 从 pref 读取 stage 1 / stage 2 的服务与特征值 UUID 并写入 GATT 客户端. */
    public final void loadStageIds() {
        BleGattClient conn = connection;
        // Without a client nothing is loaded.
        if (conn == null) return;
        MiniProgramActivity a = activity;
        String s1Svc = ApiClient.getPreferences(a).getString("welcomer_stage1_serviceId", null);
        String s1WriteCh = ApiClient.getPreferences(a).getString("welcomer_stage1_writeCharId", null);
        String s1NotifyCh = ApiClient.getPreferences(a).getString("welcomer_stage1_notifyCharId", null);
        // Stage 1 maps the saved write id into notifyFilter and the notify id into writeFilter,
        // the same fields GattStepTask step 1 fills. A missing characteristic id becomes an empty
        // string, and without a service id the stage 1 fields keep their values.
        if (s1Svc != null && !s1Svc.isEmpty()) {
            conn.characteristicFilter = s1Svc;
            conn.notifyFilter = s1WriteCh != null ? s1WriteCh : "";
            conn.writeFilter = s1NotifyCh != null ? s1NotifyCh : "";
        }
        String s2Svc = ApiClient.getPreferences(a).getString("welcomer_stage2_serviceId", null);
        String s2CmdCh = ApiClient.getPreferences(a).getString("welcomer_stage2_cmdCharId", null);
        String s2AskCh = ApiClient.getPreferences(a).getString("welcomer_stage2_askCharId", null);
        // Stage 2 fills serviceUuid, characteristicUuid and readFilter, the fields GattStepTask's
        // second step sets, under the same rules.
        if (s2Svc != null && !s2Svc.isEmpty()) {
            conn.serviceUuid = s2Svc;
            conn.characteristicUuid = s2CmdCh != null ? s2CmdCh : "";
            conn.readFilter = s2AskCh != null ? s2AskCh : "";
        }
    }
}
