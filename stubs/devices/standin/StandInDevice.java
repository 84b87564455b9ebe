/*
 * Stand-in Bluetooth LE device for runs and tests on Robolectric (not the product's hardware): it
 * answers the app's GATT calls through Robolectric's Bluetooth shadows. A subclass defines the
 * services and what the device does with each write; this base does the radio part: advertising,
 * accepting connections, delivering callbacks on its own thread as a phone's Bluetooth stack
 * would, notifications, and a log of everything written to it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class StandInDevice {
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Context context;
    public final String address;
    public final String name;
    public final BluetoothDevice device;
    /** Callbacks reach the app on this thread, never inside the app's own GATT call. */
    public final ExecutorService radio = Executors.newSingleThreadExecutor();
    /** Every value written to the device, in order, with the characteristic it went to. */
    public final List<Write> writes = Collections.synchronizedList(new ArrayList<>());
    public final List<BluetoothGattService> services = new ArrayList<>();
    public volatile BluetoothGatt gatt;
    public volatile BluetoothGattCallback appCallback;
    /** Every app client that connected; notifications reach each one still connected, as on a phone. */
    private final List<Link> links = new java.util.concurrent.CopyOnWriteArrayList<>();

    protected StandInDevice(Context context, String address, String name) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.name = name;
        BluetoothAdapter adapter = adapter(context);
        this.device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        buildServices();
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Turns the phone's Bluetooth on. */
    public static void enableBluetooth(Context context) {
        shadowOf(adapter(context)).setEnabled(true);
    }

    /** Adds this device's services with addService. */
    protected abstract void buildServices();

    /** What the device does with one written value. */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    protected final BluetoothGattService addService(String uuid16) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid16), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    protected final BluetoothGattCharacteristic addWrite(BluetoothGattService service, String uuid16) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(uuid16),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        return ch;
    }

    protected final BluetoothGattCharacteristic addNotify(BluetoothGattService service, String uuid16) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(uuid16),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        return ch;
    }

    public static UUID uuid(String uuid16) {
        return UUID.fromString("0000" + uuid16 + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Starts advertising: the result goes to every scan that is running now and to scans started
     * later. An empty filter list counts as no filter, as on a phone.
     */
    public final ScanResult advertise(int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter(context).getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        shadow.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams params : shadow.getActiveScans()) {
            ScanCallback callback = params.scanCallback();
            if (callback != null && matches(params.scanFilters(), result)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        return result;
    }

    /**
     * Keeps advertising while no app is connected, as a device does, again after a link ends:
     * every period the result goes to the scans running then (Robolectric hands its stored
     * results only to scans without filters).
     */
    public final void keepAdvertising(int rssi, long periodMillis) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt g = gatt;
                ShadowBluetoothGatt shadow = g == null ? null : Shadow.extract(g);
                if (shadow == null || !shadow.isConnected() || shadow.isClosed()) advertise(rssi);
                main.postDelayed(this, periodMillis);
            }
        });
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) if (f.matches(result)) return true;
        return false;
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        appCallback = shadow.getGattCallback();
        gatt = newGatt;
        Link link = new Link(newGatt, appCallback);
        links.add(link);
        shadow.setGattCallback(link);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) shadow.allowCharacteristicNotification(ch);
        }
        radio.execute(() -> shadow.notifyConnection(address));
    }

    /** Drops the link from the device's side. */
    public final void dropLink() {
        BluetoothGatt g = gatt;
        if (g == null) return;
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        radio.execute(() -> shadow.notifyDisconnection(address));
    }

    /** Sends a notification on a characteristic of this device. */
    public final void notify(BluetoothGattCharacteristic ch, byte[] value) {
        byte[] copy = value.clone();
        radio.execute(() -> {
            ch.setValue(copy);
            for (Link link : links) {
                ShadowBluetoothGatt shadow = Shadow.extract(link.gatt);
                if (shadow.isConnected() && !shadow.isClosed()) link.app.onCharacteristicChanged(link.gatt, ch, copy);
            }
        });
    }

    /** Waits until every callback queued so far has reached the app. */
    public final void settle() {
        try {
            radio.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final void shutdown() {
        radio.shutdownNow();
    }

    /** All bytes written to one characteristic, joined in order. */
    public final byte[] stream(UUID characteristic) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (writes) {
            for (Write w : writes) if (w.characteristic.equals(characteristic)) out.write(w.value, 0, w.value.length);
        }
        return out.toByteArray();
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        String clean = hex.replaceAll("\\s", "");
        byte[] out = new byte[clean.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static final class Write {
        public final UUID characteristic;
        public final byte[] value;

        Write(UUID characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    /**
     * Installed in place of the app's callback: every event is handed on from the radio thread,
     * and each write is shown to the device after the app heard that it completed.
     */
    final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            radio.execute(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.execute(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue() != null ? ch.getValue().clone() : new byte[0];
            UUID id = ch.getUuid();
            writes.add(new Write(id, value));
            radio.execute(() -> {
                app.onCharacteristicWrite(g, ch, status);
                onWrite(id, value);
            });
        }
    }
}
