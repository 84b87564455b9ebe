/*
 * Drives one BLE GATT connection from worker threads. connect blocks until connectLatch is
 * released or 12 s elapse, then starts service discovery and polls for the service list.
 * Operations that touch the GATT object are wrapped in task objects and handed to runOnMainThread,
 * which blocks the caller until they finish. Characteristic lookups accept full UUIDs or uppercase
 * fragments. deliverNotification completes the session's single pending request by setting its
 * result holder and releasing its latch. checkConnected rejects work while gatt is null or
 * connected is false.
 */
package app.ble;

import app.mall.SharedRequestHandler;

import app.media.util.FallbackDataSource;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import tasks.ActivityTask;
import app.camera.preview.ViewDragUtils;
import app.core.AppUtils;
import app.request.PendingRequest;
import app.shared.MtuTask;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Low-level BLE GATT client that wraps Android's BluetoothGatt API. */
public final class BleGattClient {

    /**
     * Descriptor looked up on a notify characteristic and written with ENABLE_NOTIFICATION_VALUE
     * to turn notifications on at the device.
     */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothGatt gatt;
    public boolean connected;
    public int state;
    public int mtu;
    /** Packet size DeviceController settles on; writes fall back to it while mtu is unknown. */
    public int requestedMtu;

    /**
     * Its pendingRequest field is read and cleared under the session's own monitor in
     * deliverNotification.
     */
    public DeviceController session;
    public tasks.Listener listener;
    public String serviceFilter = "";
    public String characteristicFilter = "";
    public String notifyFilter = "";
    public String writeFilter = "";
    public String serviceUuid = "";
    public String characteristicUuid = "";
    public String readFilter = "";
    public int writeType = 1;
    public CountDownLatch connectLatch;
    public AtomicReference<Exception> connectError;
    public CountDownLatch mtuLatch;

    /**
     * Monitor for the descriptor write in enableNotification. descriptorStatus holds -1 while a
     * write is pending, and is volatile so the waiting thread sees the new value.
     */
    public final Object lock = new Object();
    public volatile int descriptorStatus = BluetoothGatt.GATT_SUCCESS;
    public final GattCallback gattCallback = new GattCallback(0, this);

    public BleGattClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Completes the session's pending request when a notification carries its response. */
    public static void deliverNotification(BleGattClient client, BluetoothGattCharacteristic c, byte[] value) {
        if (value == null || value.length == 0 || client.session == null) return;
        byte[] data = Arrays.copyOf(value, value.length);
        DeviceController s = client.session;
        c.getService().getUuid().toString();
        c.getUuid().toString();
        PendingRequest request;
        synchronized (s) {
            request = s.pendingRequest;
        }
        if (request != null && data != null) {
            // Looks for a packet of the request's command type in the notification. If none is
            // found, the request stays pending for a later notification.
            byte[] payload = ViewDragUtils.findPacketByType(request.command, data);
            if (payload != null) {
                Integer.toHexString(request.command);
                ((AtomicReference) request.result).set(payload);
                ((CountDownLatch) request.latch).countDown();
                // Clears pendingRequest only if it is still this request, so a newer request
                // installed after the read above is left alone.
                synchronized (s) {
                    if (s.pendingRequest == request) {
                        s.pendingRequest = null;
                    }
                }
            }
        }
    }

    /**
     * Wraps the connection in a ConnectTask2 and hands it to runOnMainThread, so the call returns
     * only when that task finishes, fails or times out.
     */
    public void connectAsync(String address, boolean wait) {
        runOnMainThread(new ConnectTask2(this,address,wait));
    }

    public void connect(String address) throws Exception {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm != null ? bm.getAdapter() : null;
        if (adapter == null) throw new Exception("蓝牙不可用");

        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The latch and error holder are created before connectGatt, so they exist before any
        // event for this attempt can arrive.
        connectLatch = new CountDownLatch(1);
        connectError = new AtomicReference<>();
        BluetoothGatt newGatt = device.connectGatt(context, false, gattCallback,
                BluetoothDevice.TRANSPORT_LE);

        // On a 12 s timeout the new GATT object is closed and gatt keeps its previous value,
        // because gatt is only assigned after success.
        if (!connectLatch.await(12000, TimeUnit.MILLISECONDS)) {
            try { newGatt.close(); } catch (Exception e) { }
            connectLatch = null;
            throw new Exception("连接超时");
        }
        if (connectError.get() != null) {
            connectLatch = null;
            throw connectError.get();
        }
        connectLatch = null;
        gatt = newGatt;
        if (!newGatt.discoverServices()) {
            throw new Exception("discoverServices 启动失败");
        }
        waitForServices();
        Thread.sleep(200);
    }

    public void disconnect() {
        try {
            // Posts GattStepTask with step 0 and swallows any exception it raises. Failures from
            // closeGatt and refreshGattCache propagate instead.
            runOnMainThread(new GattStepTask(this,0));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void closeGatt() {
        runOnMainThread(new GattStepTask(this,1));
    }
    public void refreshGattCache() {
        runOnMainThread(new GattStepTask(this,2));
    }

    public void enableNotificationAsync(String svc, String ntf) {
        runOnMainThread(new FallbackDataSource(this, svc, ntf, 8));
    }

    public void enableNotification(String svc, String ntf) throws Exception {
        checkConnected();
        BluetoothGattCharacteristic c = findCharacteristicFor(svc, ntf, false);
        if (c == null) throw new Exception(AppUtils.concat("通知特征值不存在: ", ntf));

        // The local enable always happens. If the characteristic has no such descriptor, no
        // descriptor write is sent and the method returns.
        gatt.setCharacteristicNotification(c, true);

        BluetoothGattDescriptor desc = c.getDescriptor(CCC_DESCRIPTOR_UUID);
        if (desc != null) {
            byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            synchronized (lock) {
                // Set to -1 before the write is issued, so a status stored quickly by the callback
                // is not overwritten afterwards.
                descriptorStatus = -1;
                // From API 33 writeDescriptor takes the value and returns a status code. Older
                // levels store the value on the descriptor and return only a boolean.
                if (Build.VERSION.SDK_INT >= 33) {
                    int status = gatt.writeDescriptor(desc, val);
                    if (status != BluetoothGatt.GATT_SUCCESS)
                        throw new Exception("writeDescriptor 失败 status=" + status);
                } else {
                    desc.setValue(val);
                    if (!gatt.writeDescriptor(desc)) throw new Exception("writeDescriptor 返回 false");
                }
                // wait releases lock until it is notified or 5 s pass. The check skips waiting
                // when the status has already arrived.
                if (descriptorStatus == -1) lock.wait(5000);
                // A status still at -1 after the wait counts as no error, so only a reported
                // failure code throws.
                if (descriptorStatus != BluetoothGatt.GATT_SUCCESS && descriptorStatus != -1)
                    throw new Exception("writeDescriptor 失败 status=" + descriptorStatus);
            }
            Thread.sleep(80);
        }
    }

    public void checkConnected() throws Exception {
        if (gatt == null || !connected) throw new Exception("设备未连接");
    }

    /**
     * Returns the cached list at once if it contains tgtSvc. Otherwise it rediscovers and pauses
     * 250 ms. If the service is still absent, it rediscovers once more with a 350 ms pause and
     * returns the list even if the service is missing. Only an empty list throws.
     */
    public List<BluetoothGattService> discoverServices(String tgtSvc) throws Exception {
        checkConnected();
        List<BluetoothGattService> services = gatt.getServices();
        if (services != null && findService(tgtSvc, services) != null) return services;

        if (!gatt.discoverServices()) throw new Exception("discoverServices 失败");
        waitForServices();
        Thread.sleep(250);

        services = gatt.getServices();
        if (services == null || services.isEmpty()) throw new Exception("服务列表为空");

        if (findService(tgtSvc, services) == null) {
            if (!gatt.discoverServices()) throw new Exception("discoverServices 失败");
            waitForServices();
            Thread.sleep(350);
            services = gatt.getServices();
            if (services == null || services.isEmpty()) throw new Exception("服务列表为空");
        }
        return services;
    }

    public int requestMtu(int desired, long timeoutMs) {
        try {
            // Clamps to 23..512, so 600 becomes 512 and 10 becomes 23.
            desired = Math.min(Math.max(desired, 23), 512);
            int d = desired;
            runOnMainThread(new MtuTask(d, 5, this));
            // mtuLatch is read only after the task has run, so a latch set by that task is the one
            // awaited. A timeout is not treated as an error.
            CountDownLatch latch = mtuLatch;
            if (latch != null) {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
            mtuLatch = null;
            int negotiated = mtu;
            // mtu is still 0 if it was never negotiated, and any value below 23 is returned as 0.
            // A negotiated 247 comes back unchanged.
            return negotiated >= 23 ? negotiated : 0;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only the service UUID is uppercased, so uuidStub must already be uppercase: "FF07" finds a
     * service whose UUID contains ff07, while "ff07" matches nothing. The first match in list
     * order wins.
     */
    public static BluetoothGattService findService(String uuidStub, List<BluetoothGattService> services) {
        for (BluetoothGattService s : services)
            if (s.getUuid().toString().toUpperCase().contains(uuidStub)) return s;
        return null;
    }

    public static BluetoothGattCharacteristic findCharacteristic(
            BluetoothGattService service, String uuidStub, boolean wantWrite) {
        // A characteristic must contain the stub and must allow write or write-without-response
        // when wantWrite is set. Otherwise it must allow notify or indicate. The first one passing
        // both tests is returned.
        for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
            if (!ch.getUuid().toString().toUpperCase().contains(uuidStub)) continue;
            int props = ch.getProperties();
            if (wantWrite && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) continue;
            if (!wantWrite && (props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) continue;
            return ch;
        }
        return null;
    }

    public BluetoothGattCharacteristic findCharacteristicFor(String svc, String ntf, boolean wantWrite) {
        if (gatt == null) return null;
        BluetoothGattService service = null;
        if (svc != null && !svc.isEmpty()) {
            // Tries svc as a full UUID first. A fragment makes fromString throw, which falls
            // through to the scan. A null or empty svc ends in null.
            try { service = gatt.getService(UUID.fromString(svc)); } catch (Exception ignored) { }
            if (service == null) {
                String key = svc.toUpperCase();
                Iterator<BluetoothGattService> iterator = gatt.getServices().iterator();
                while (iterator.hasNext()) {
                    BluetoothGattService s = iterator.next();
                    String su = s.getUuid().toString().toUpperCase();
                    // A service matches when its UUID contains the whole key, or when key and UUID
                    // both contain FF07, or both contain FF17. This lets a full UUID with a
                    // different base still find the service by that fragment.
                    if (su.contains(key) || (key.contains("FF07") && su.contains("FF07"))
                            || (key.contains("FF17") && su.contains("FF17"))) {
                        service = s;
                        break;
                    }
                }
                if (service == null && key.contains("FF07"))
                    service = findService("FF07", gatt.getServices());
                else if (service == null && key.contains("FF17"))
                    service = findService("FF17", gatt.getServices());
            }
        }
        if (service == null) return null;

        BluetoothGattCharacteristic ch = null;
        try { ch = service.getCharacteristic(UUID.fromString(ntf)); } catch (Exception ignored) { }
        if (ch != null) return ch;

        String key = ntf.toUpperCase();
        // A key containing both 1001 and 2001 searches for 2001. A stub search that finds nothing
        // returns null without trying the equality loop below. The 1002 and 2002 rule works the
        // same way.
        if (key.contains("1001") || key.contains("2001"))
            return findCharacteristic(service, key.contains("2001") ? "2001" : "1001", wantWrite);
        if (key.contains("1002") || key.contains("2002"))
            return findCharacteristic(service, key.contains("2002") ? "2002" : "1002", wantWrite);

        for (BluetoothGattCharacteristic c : service.getCharacteristics())
            if (c.getUuid().toString().equalsIgnoreCase(ntf)) return c;
        return null;
    }

    public void waitForServices() throws InterruptedException {
        // Polls gatt every 80 ms for up to 8 s and returns quietly at the deadline, so callers can
        // still find an empty list.
        long deadline = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < deadline) {
            BluetoothGatt current = gatt;
            if (current != null && !current.getServices().isEmpty()) return;
            Thread.sleep(80);
        }
    }

    public void runOnMainThread(BleTask task) {
        try {
            // On the main looper the task runs inline, because posting it there and waiting would
            // block the very looper that has to run it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
                return;
            }
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<Exception> error = new AtomicReference<>();
            // The wrapper receives the error holder and latch. A 30 s timeout or a stored
            // exception is rethrown unchecked through sneakyThrow.
            handler.post(new ActivityTask(task,error,done,8));
            if (!done.await(30, TimeUnit.SECONDS)) throw new Exception("BLE 操作超时");
            if (error.get() != null) throw error.get();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void writeCharacteristicAsync(String svc, String wrt, byte[] data) {
        runOnMainThread(new SharedRequestHandler(this,svc,wrt,data));
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
