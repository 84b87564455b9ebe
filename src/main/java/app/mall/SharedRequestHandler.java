package app.mall;

import app.ble.BleGattClient;
import app.ble.BleTask;
import app.callback.Completer;
import app.callback.CompleterCallback;
import app.camera.preview.ViewDragUtils;
import app.capture.CameraControl;
import app.capture.CaptureHooks;
import app.capture.CaptureTask;
import app.capture.RequestRunnable;
import app.capture.SessionFutureCallback;
import app.common.CameraDeviceHolder;
import app.compat.CameraAccessError;
import app.compat.DeviceCompat;
import app.concurrent.AsyncResult;
import app.core.CaptureSessionHandle;
import app.core.CaptureSessionRegistry;
import app.future.AsyncTransform;
import app.future.AudioEncoderUtils;
import app.future.ColorFilter2;
import app.media.util.SurfaceClosedException;
import app.media.util.SurfaceHandle;
import app.media2.ImageUtils;
import app.pipeline.ResultSink;
import app.request.PendingRequest;
import androidx.activity.result.ActivityResultCallback;
import app.session.CaptureSessionConfig;
import app.support.Checks;
import app.util.IntCallback;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Serves several callback interfaces. The four fields mean different things for each constructor,
 * so each method works only on an instance built by its matching constructor.
 */
public final class SharedRequestHandler implements
        IntCallback,
        ActivityResultCallback,
        CompleterCallback,
        AsyncTransform,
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

    /**
     * characteristicUuid goes into first and serviceUuid into second; run reads them back in the
     * same swapped order.
     */
    public SharedRequestHandler(BleGattClient client, String serviceUuid, String characteristicUuid, byte[] data) {
        this.owner = client;
        this.second = serviceUuid;
        this.first = characteristicUuid;
        this.third = data;
    }

    /**
     * After an abort the sink is cancelled and any pending request is left untouched. Otherwise
     * the pending request is submitted once and cleared under task.lock, so racing flushes cannot
     * submit it twice.
     */
    public void flushPendingRequest() {
        CaptureTask task = (CaptureTask) this.owner;
        ResultSink sink = (ResultSink) this.second;
        CameraControl control = (CameraControl) this.third;
        if (task.aborted) {
            sink.onCancelled();
            CaptureHooks.onAborted();
            return;
        }
        synchronized (task.lock) {
            PendingRequest request = task.pendingRequest;
            if (request != null) {
                control.submit(new RequestRunnable(task, request, 1), true);
                task.pendingRequest = null;
            }
        }
    }

    @Override
    public AsyncResult apply(Object input) {
        CaptureSessionHandle session = (CaptureSessionHandle) this.owner;
        CameraDevice device = (CameraDevice) this.first;
        CaptureSessionConfig config = (CaptureSessionConfig) this.second;
        List surfaces = (List) this.third;
        // With closeQuirk enabled, sessions still being created are closed before this one opens.
        if (session.closeQuirk.enabled) {
            for (CaptureSessionHandle creating : (ArrayList<CaptureSessionHandle>) session.registry.getCreatingSessions()) {
                creating.finishClose();
            }
        }
        session.log("start openCaptureSession");
        ColorFilter2 failed;
        synchronized (session.lock) {
            // The session joins creatingSessions under the registry lock first, so a later open
            // with the quirk can find and close it. A disabled opener gets an already-failed
            // result carrying a CancellationException.
            if (!session.openerDisabled) {
                CaptureSessionRegistry registry = session.registry;
                synchronized (registry.lock) {
                    ((LinkedHashSet) registry.creatingSessions).add(session);
                }
                Handler handler = session.handler;
                CameraDeviceHolder holder = new CameraDeviceHolder(device, handler);
                // The open future is stored on the session before the callback is attached;
                // callers receive a guarded view of it.
                AudioEncoderUtils.addCallback(session.openFuture = ViewDragUtils.executeTask(new SharedRequestHandler(session, surfaces, holder, config)), new SessionFutureCallback(17, session), ImageUtils.getSharedPoolInstance());
                return AudioEncoderUtils.guard(session.openFuture);
            }
            CancellationException cause = new CancellationException("Opener is disabled");
            failed = new ColorFilter2(1, cause);
        }
        return failed;
    }

    @Override
    public void onActivityResult(Object result) {
        Uri uri = (Uri) result;
        // A null pick or a finishing activity is ignored. The old bitmap is recycled and its slot
        // cleared before the new uri is loaded into the preview.
        if (uri != null && !((Activity) this.first).isFinishing()) {
            ((Uri[]) this.owner)[0] = uri;
            Bitmap[] bitmaps = (Bitmap[]) this.second;
            Bitmap bitmap = bitmaps[0];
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
        // Negative indices and indices of 5 or more are ignored. A valid pick runs on the
        // background executor.
        if (index >= 0) {
            String[] options = (String[]) this.owner;
            if (index < 5) {
                String option = options[index];
                SelectionListener listener = (SelectionListener) this.third;
                Activity activity = (Activity) this.first;
                String itemId = (String) this.second;
                SelectionTask task = new SelectionTask(activity, itemId, listener, option);
                TaskExecutors.background.execute(task);
            }
        }
    }

    @Override
    public Object attachCompleter(Completer completer) throws SurfaceClosedException, CameraAccessError {
        CaptureSessionHandle session = (CaptureSessionHandle) this.owner;
        List surfaces = (List) this.first;
        CameraDeviceHolder holder = (CameraDeviceHolder) this.second;
        CaptureSessionConfig config = (CaptureSessionConfig) this.third;
        // Surfaces held from a previous open are released before the new ones are acquired.
        synchronized (session.lock) {
            synchronized (session.lock) {
                synchronized (session.lock) {
                    List held = session.heldSurfaces;
                    if (held != null) {
                        for (SurfaceHandle surface : (List<SurfaceHandle>) held) {
                            surface.release();
                        }
                        session.heldSurfaces = null;
                    }
                }
                // Surfaces are acquired in list order. If one is already closed, heldSurfaces
                // stays null and nothing from this list remains held.
                if (!surfaces.isEmpty()) {
                    int index = 0;
                    try {
                        do {
                            ((SurfaceHandle) surfaces.get(index)).acquire();
                            index++;
                        } while (index < surfaces.size());
                    } catch (SurfaceClosedException e) {
                        // release the surfaces acquired so far before rethrowing
                        for (int i = index - 1; i >= 0; i--) {
                            ((SurfaceHandle) surfaces.get(i)).release();
                        }
                        throw e;
                    }
                }
                session.heldSurfaces = surfaces;
            }
            // A second attach on the same session fails this check. The completer is stored before
            // createCaptureSession is called.
            Checks.checkState("The openCaptureSessionCompleter can only set once!", session.openCompleter == null);
            session.openCompleter = completer;
            ((DeviceCompat) holder.compat).createCaptureSession(config);
            return "openCaptureSession[session=" + session + "]";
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
        if (characteristic == null) {
            throw new Exception("写特征值不存在 service=" + serviceUuid + " char=" + characteristicUuid);
        }

        // WRITE_NO_RESPONSE when supported, otherwise a default write that waits for a response
        int writeType;
        if ((characteristic.getProperties() & 4) != 0) {
            writeType = 1;
        } else {
            writeType = 2;
        }
        // Only default writes wait for the reported status.
        boolean needsResponse = writeType == 2;

        int mtu = client.mtu;
        // An MTU below the BLE minimum of 23 falls back to the requested value, then to 23. The
        // 3-byte header is subtracted, so 23 leaves 20.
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
            // The status is reset under the lock before writing, so -1 afterwards means no result
            // has been reported yet.
            client.descriptorStatus = -1;
            characteristic.setWriteType(writeType);

            // From API 33 the write returns a status code where 0 means success; earlier versions
            // set the value first and get a boolean back.
            if (Build.VERSION.SDK_INT >= 33) {
                int status = client.gatt.writeCharacteristic(characteristic, data, writeType);
                if (status != 0) throw new Exception("写入失败 status=" + status);
            } else {
                characteristic.setValue(data);
                if (!client.gatt.writeCharacteristic(characteristic)) throw new Exception("writeCharacteristic 返回 false");
            }

            if (needsResponse) {
                // Waits up to 8000 ms only if no status has arrived yet; wait releases writeLock
                // meanwhile. A timeout leaves -1 and throws.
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
