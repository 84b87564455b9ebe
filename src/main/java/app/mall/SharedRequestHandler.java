/*
 * Handles three unrelated callbacks. A picked-image result stores the Uri, frees the previous
 * bitmap and loads the new image into a preview. A chosen option index starts a TaskRunner on
 * ShareDialogs' background executor. A BLE characteristic write resolves default UUIDs, picks the
 * write type and, for writes needing a response, blocks on the client's lock for the status.
 */
package app.mall;

import app.ble.BleGattClient;
import app.ble.BleTask;
import androidx.activity.result.ActivityResultCallback;
import app.util.IntCallback;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;


/**
 * Serves several callback interfaces. The four fields mean different things for each constructor,
 * so each method works only on an instance built by its matching constructor.
 * The CameraX code that the minified build merged here runs from the library itself.
 */
public final class SharedRequestHandler implements
        IntCallback,
        ActivityResultCallback,
        BleTask {

    public final Object first;
    public final Object owner;
    public final Object second;
    public final Object third;

    public SharedRequestHandler(Activity activity, Uri[] selectedUri, Bitmap[] bitmaps, ImageView preview) {
        this.first = activity;
        this.owner = selectedUri;
        this.second = bitmaps;
        this.third = preview;
    }

    public SharedRequestHandler(Object owner, Object first, Object second, Object third) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public SharedRequestHandler(BleGattClient client, String serviceUuid, String characteristicUuid, byte[] data) {
        this.owner = client;
        this.second = serviceUuid;
        this.first = characteristicUuid;
        this.third = data;
    }

    @Override
    public void onActivityResult(Object result) {
        Uri uri = (Uri) result;
        // The caller's one-slot arrays receive the new Uri and the freed bitmap slot. A null Uri
        // or a finishing activity changes nothing.
        if (uri != null && !((Activity) this.first).isFinishing()) {
            ((Uri[]) this.owner)[0] = uri;
            Bitmap[] bitmaps = (Bitmap[]) this.second;
            Bitmap bitmap = bitmaps[0];
            // The old bitmap is recycled only if it is not already recycled. The slot is set to
            // null either way.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmaps[0].recycle();
            }
            bitmaps[0] = null;
            ImageView preview = (ImageView) this.third;
            ((RequestBuilder) Glide.with(preview).load(uri).centerCrop()).into(preview);
        }
    }

    @Override
    public void accept(int index) {
        // Only indices 0 to 4 read an option and start a task. Negative values and 5 or more do
        // nothing.
        if (index >= 0) {
            String[] options = (String[]) this.owner;
            if (index < 5) {
                String option = options[index];
                VideoPublishCallback listener = (VideoPublishCallback) this.third;
                Activity activity = (Activity) this.first;
                String itemId = (String) this.second;
                TaskRunner task = new TaskRunner(activity, itemId, listener, option);
                ShareDialogs.backgroundExecutor.execute(task);
            }
        }
    }

    @Override
    public void run() throws Exception {
        BleGattClient client = (BleGattClient) this.owner;
        String serviceUuid = (String) this.second;
        String characteristicUuid = (String) this.first;
        byte[] data = (byte[]) this.third;
        client.checkConnected();
        // A null or empty UUID falls back to the client's stage ids: stage 2 when writeType
        // is 2, stage 1 otherwise.
        if (serviceUuid == null || serviceUuid.isEmpty()) {
            if (client.writeType == 2) {
                serviceUuid = client.serviceUuid;
            } else {
                serviceUuid = client.characteristicFilter;
            }
        }
        if (characteristicUuid == null || characteristicUuid.isEmpty()) {
            if (client.writeType == 2) {
                characteristicUuid = client.characteristicUuid;
            } else {
                characteristicUuid = client.notifyFilter;
            }
        }

        BluetoothGattCharacteristic characteristic = client.findCharacteristicFor(serviceUuid, characteristicUuid, true);
        // A missing characteristic aborts the task with an exception naming both UUIDs.
        if (characteristic == null) {
            throw new Exception("写特征值不存在 service=" + serviceUuid + " char=" + characteristicUuid);
        }

        // WRITE_NO_RESPONSE when supported, otherwise a default write that waits for a response
        int writeType;
        // Bit 4 is BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, and 1 and 2 are
        // WRITE_TYPE_NO_RESPONSE and WRITE_TYPE_DEFAULT.
        if ((characteristic.getProperties() & 4) != 0) {
            writeType = 1;
        } else {
            writeType = 2;
        }
        boolean needsResponse = writeType == 2;

        int mtu = client.mtu;
        if (mtu < 23) {
            mtu = client.requestedMtu;
            if (mtu <= 0) {
                mtu = 23;
            }
        }
        mtu -= 3;
        Math.max(mtu, 20);
        int length = data.length;

        synchronized (client.lock) {
            // descriptorStatus is reset to -1 under the lock before the write. -1 is the
            // no-reply-yet marker tested after the write, so an earlier status cannot be mistaken
            // for this one's.
            client.descriptorStatus = -1;
            characteristic.setWriteType(writeType);

            // API 33 and up use the overload that takes the value and returns a status code, where
            // 0 is success. Older levels set the value on the characteristic and get only a
            // boolean back.
            if (Build.VERSION.SDK_INT >= 33) {
                int status = client.gatt.writeCharacteristic(characteristic, data, writeType);
                if (status != 0) throw new Exception("写入失败 status=" + status);
            } else {
                characteristic.setValue(data);
                if (!client.gatt.writeCharacteristic(characteristic)) throw new Exception("writeCharacteristic 返回 false");
            }

            // Default writes wait up to 8 seconds on the lock, which wait releases meanwhile,
            // unless a status has already replaced -1. A status still -1 after the timeout, or any
            // non-zero status, throws.
            if (needsResponse) {
                if (client.descriptorStatus == -1) {
                    client.lock.wait(8000L);
                }
                if (client.descriptorStatus != 0) {
                    throw new Exception("写入失败 status=" + client.descriptorStatus);
                }
            }
        }
    }
}
