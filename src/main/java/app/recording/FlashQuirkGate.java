package app.recording;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;
import androidx.camera.camera2.internal.compat.quirk.StillCaptureFlashStopRepeatingQuirk;
import androidx.camera.camera2.internal.compat.quirk.TorchIsClosedAfterImageCapturingQuirk;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.internal.compat.quirk.SurfaceOrderQuirk;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Flash-related capture helpers.
 *
 * <p>An instance built with a quirk kind records in {@link #enabled} whether that quirk is
 * present on the device and uses it to decide whether capture requests need special handling:
 * <ul>
 *   <li>{@link #KIND_STOP_REPEATING}: quirk class {@link StillCaptureFlashStopRepeatingQuirk}.</li>
 *   <li>{@link #KIND_TORCH_CLOSED}: quirk class {@link TorchIsClosedAfterImageCapturingQuirk}.</li>
 *   <li>any other kind: quirk class {@link SurfaceOrderQuirk}.</li>
 * </ul>
 * The shared instance from {@link #getInstance()} uses the same flag as a ready latch.
 */
public final class FlashQuirkGate {

    public static final int KIND_STOP_REPEATING = 5;
    public static final int KIND_TORCH_CLOSED = 6;

    public static volatile FlashQuirkGate instance;

    public boolean enabled;

    /**
     * The quirk is looked up once here, so enabled reflects the device quirk list at construction
     * time. Only markReady and reset change it afterwards.
     */
    public FlashQuirkGate(int kind) {
        switch (kind) {
            case KIND_STOP_REPEATING:
                this.enabled = DeviceQuirks.get(StillCaptureFlashStopRepeatingQuirk.class) != null;
                break;
            case KIND_TORCH_CLOSED:
                this.enabled = DeviceQuirks.get(TorchIsClosedAfterImageCapturingQuirk.class) != null;
                break;
            default:
                this.enabled = androidx.camera.core.internal.compat.quirk.DeviceQuirks
                        .get(SurfaceOrderQuirk.class) != null;
        }
    }

    public FlashQuirkGate() {
    }

    /**
     * Copies the given capture config and adds an option that sets {@code FLASH_MODE} to off.
     */
    public static CaptureConfig withFlashModeOff(CaptureConfig config) {
        // Template type, surfaces and implementation options are copied first. The FLASH_MODE off
        // option is added after them.
        CaptureConfig.Builder builder = new CaptureConfig.Builder();
        builder.setTemplateType(config.getTemplateType());
        for (DeferrableSurface surface : Collections.unmodifiableList(config.getSurfaces())) {
            builder.addSurface(surface);
        }
        builder.addImplementationOptions(config.getImplementationOptions());
        MutableOptionsBundle options = MutableOptionsBundle.create();
        options.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.FLASH_MODE), CaptureRequest.FLASH_MODE_OFF);
        builder.addImplementationOptions(new Camera2ImplConfig(OptionsBundle.from(options)));
        return builder.build();
    }

    /**
     * Double-checked locking: the volatile instance field makes the fully built gate visible to
     * threads that skip the lock. The shared gate starts with enabled false, so awaitReady blocks
     * until some caller runs markReady.
     */
    public static FlashQuirkGate getInstance() {
        if (instance == null) {
            synchronized (FlashQuirkGate.class) {
                if (instance == null) {
                    FlashQuirkGate gate = new FlashQuirkGate();
                    gate.enabled = false;
                    instance = gate;
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without looking at any request when the quirk is absent or needed is false.
     * Otherwise returns true if any request uses auto or always flash.
     */
    public boolean hasAutoFlashRequest(ArrayList<CaptureRequest> requests, boolean needed) {
        if (!enabled || !needed) {
            return false;
        }
        for (CaptureRequest request : requests) {
            int aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
            if (aeMode == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                    || aeMode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param requests  capture requests to inspect
     * @param summary   must be true for the requests to be inspected
     * @return {@code true} when this gate is enabled, {@code summary} is true and a request
     *         uses {@code FLASH_MODE_TORCH}
     */
    public boolean hasTorchRequest(ArrayList<CaptureRequest> requests, boolean summary) {
        if (!enabled || !summary) {
            return false;
        }
        for (CaptureRequest request : requests) {
            Integer flashMode = request.get(CaptureRequest.FLASH_MODE);
            // Requests that carry no FLASH_MODE are skipped rather than treated as torch.
            if (flashMode != null && flashMode == CaptureRequest.FLASH_MODE_TORCH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for the call that moves enabled from false to true. notifyAll wakes every
     * thread blocked in awaitReady.
     */
    public boolean markReady() {
        synchronized (this) {
            if (enabled) {
                return false;
            }
            enabled = true;
            notifyAll();
            return true;
        }
    }

    /**
     * After this, awaitReady blocks again until the next markReady.
     */
    public void reset() {
        synchronized (this) {
            enabled = false;
        }
    }

    /**
     * The loop rechecks enabled after every wake, so spurious wakeups do not return early. An
     * interrupt does not end the wait; the interrupt status is restored once the flag is set, so
     * callers can still see it.
     */
    public void awaitReady() {
        synchronized (this) {
            boolean interrupted = false;
            while (!enabled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
