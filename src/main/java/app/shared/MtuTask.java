package app.shared;

import android.annotation.SuppressLint;

import app.ble.BleGattClient;
import app.ble.BleTask;

import java.util.concurrent.CountDownLatch;

/** Kind 5: asks the client's GATT for an MTU; onMtuChanged releases mtuLatch. */
public final class MtuTask implements BleTask {
    public final int value;
    public final int kind;
    public final Object target;

    public MtuTask(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() throws Exception {
        BleGattClient client = (BleGattClient) target;
        client.checkConnected();
        CountDownLatch latch = new CountDownLatch(1);
        client.mtuLatch = latch;
        // A request the stack refuses gets no callback, so the waiter is released at once.
        if (!client.gatt.requestMtu(value)) latch.countDown();
    }
}
