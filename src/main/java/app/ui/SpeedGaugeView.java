/*
 * Shows a speed gauge: a background image with a pointer image rotated on top, and high and low
 * command strings read from JSON config. When attached while VisibilityBroadcaster.enabled is
 * false, it sends the high command over BLE together with a command picked from RockerBarModel,
 * then turns the pointer to 335°. This happens once per MiniProgramActivity start time, tracked in
 * the static lastTrigger, or once per view when no start time exists. If the device is not
 * connected, it posts further attempts 250 ms apart, up to 10 in all. A DeferredPost stays
 * registered in VisibilityBroadcaster.callbacks while the view is attached.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.device.DrawableIds;
import app.mall.ActionClickListener;
import app.mall.DeferredTask2;
import ble.BleManager;
import ui.rockerbar.RockerBarModel;

import com.raldevan.app.ui.MiniProgramActivity;

import org.json.JSONObject;

public final class SpeedGaugeView extends FrameLayout {
    /**
     * Shared by every instance: the start time of the session that last sent, beginning at
     * MIN_VALUE, which differs from the 0 meaning "no start time".
     */
    public static long lastTrigger = Long.MIN_VALUE;
    public final DeferredPost pointerUpdater;
    public final ImageView pointerView;
    public String lowCommand;
    public String highCommand;
    /**
     * True when the pointer sits within 1° of 203°, as computed in setPointerAngle.
     */
    public boolean pointerAtTarget;
    /**
     * Records a successful send made while no activity start time was available.
     */
    public boolean autoPlayed;

    public Handler handler;
    /**
     * Counts send attempts since the last detach; it is reset only in onDetachedFromWindow.
     */
    public int retryCount;

    /**
     * Returns the trimmed value, or null when the key is absent or the value is blank; "  A1 "
     * gives "A1" and "   " gives null.
     */
    public static String readTrimmedString(String key, JSONObject json) {
        String value = json.optString(key, null);
        if (value != null) {
            value = value.trim();
            if (!value.isEmpty()) return value;
        }
        return null;
    }

    /**
     * Does nothing when combinedState() is 1 or speedConfig is null; otherwise it picks a command
     * for that state from the config and sends it only when non-empty and connected. Any exception
     * is swallowed.
     */
    public static void sendCommand(BleManager bleManager) {
        try {
            int combined = RockerBarModel.combinedState();
            if (combined != 1) {
                JSONObject speedConfig = RockerBarModel.speedConfig;
                if (speedConfig != null) {
                    String command = RockerBarModel.pickCombinedCommand(combined, speedConfig);
                    if (command != null && !command.isEmpty() && bleManager.isConnected()) {
                        bleManager.sendHexFrame(command);
                    }
                }
            }
        } catch (Exception ignored) {
            // ignore send failures
        }
    }

    /**
     * Every call counts as one attempt. On a connected manager it sends highCommand, then the
     * combined command, sets the pointer to 335°, and records the send so onAttachedToWindow will
     * not repeat it. If there is no connection or an exception is thrown, a DeferredTask2 with the
     * same start time is posted 250 ms later; calls 1 to 9 post one and the 10th does not.
     */
    public final void triggerCommand(long startNanos) {
        // When the broadcaster flag is set, the call returns before counting an attempt or sending
        // anything.
        if (VisibilityBroadcaster.enabled) return;
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        retryCount++;
        try {
            BleManager bleManager = BleManager.getInstance(getContext());
            if (bleManager == null || !bleManager.isConnected()) {
                // ignore - not connected yet, schedule retry below
            } else {
                bleManager.sendHex(highCommand, false, false);
                sendCommand(bleManager);
                setPointerAngle(335.0f);

                // A start time of 0 means the context gave none, so the per-instance flag is used
                // instead of the shared field.
                if (startNanos != 0) {
                    lastTrigger = startNanos;
                } else {
                    autoPlayed = true;
                }
                return;
            }
        } catch (Exception ignored) {
            // ignore send failures
        }

        if (retryCount < 10 && handler != null) {
            final long retryStartNanos = startNanos;
            handler.postDelayed(new DeferredTask2(this, retryStartNanos, 2), 250);
        }
    }

    /**
     * The view itself is 24 × 48 dp, while the centred background image is 44 × 88 dp, larger than
     * its container.
     */
    public SpeedGaugeView(Context context, JSONObject json) {
        super(context);
        this.pointerAtTarget = false;
        this.autoPlayed = false;
        this.retryCount = 0;
        this.pointerUpdater = new DeferredPost(this, /* tag */ 0x00);

        final int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24f,
                getContext().getResources().getDisplayMetrics());
        final int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48f,
                getContext().getResources().getDisplayMetrics());

        FrameLayout.LayoutParams root =
                new FrameLayout.LayoutParams(width, height);
        setLayoutParams(root);
        setBackgroundColor(Color.TRANSPARENT);

        final ImageView baseView = new ImageView(getContext());
        baseView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A failing image load is swallowed and the image is left empty; the same applies to the
        // pointer below.
        try {
            baseView.setImageResource(DrawableIds.speed_bg);
        } catch (Exception ignored) {
        }

        final int innerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 44f,
                getContext().getResources().getDisplayMetrics());
        final int innerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 88f,
                getContext().getResources().getDisplayMetrics());

        addView(baseView, new FrameLayout.LayoutParams(
                innerWidth, innerHeight, Gravity.CENTER));

        pointerView = new ImageView(getContext());
        pointerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            pointerView.setImageResource(DrawableIds.speed_pointer);
        } catch (Exception ignored) {
        }

        final int pointerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5f,
                getContext().getResources().getDisplayMetrics());
        final int pointerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25f,
                getContext().getResources().getDisplayMetrics());

        FrameLayout.LayoutParams pointerParams = new FrameLayout.LayoutParams(
                pointerWidth, pointerHeight, Gravity.CENTER);
        pointerView.setLayoutParams(pointerParams);
        addView(pointerView);
        // The view starts at 335°, which is far from 203°, so pointerAtTarget stays false.
        setPointerAngle(335.0f);

        // Each command prefers the "CMD" key and falls back to the "Cmd" spelling. With null JSON
        // both stay null, and attaching then sends nothing.
        if (json != null) {
            this.lowCommand = readTrimmedString("lowCMD", json);
            if (lowCommand == null) {
                this.lowCommand = readTrimmedString("lowCmd", json);
            }
            this.highCommand = readTrimmedString("highCMD", json);
            if (highCommand == null) {
                this.highCommand = readTrimmedString("highCmd", json);
            }
        }

        // Click handler
        setOnClickListener(new ActionClickListener(/* listenerId */ 9, this));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeferredPost updater = this.pointerUpdater;
        VisibilityBroadcaster.callbacks.addIfAbsent(updater);

        // initial state update
        try {
            // Gives the updater the current flag at once instead of waiting for the next
            // broadcast; a failure here does not stop the send check.
            updater.applyState(VisibilityBroadcaster.enabled);
        } catch (Exception ignored) {
        }

        if (!VisibilityBroadcaster.enabled) {
            long startNanos = 0;
            Context context = getContext();
            if (context instanceof MiniProgramActivity) {
                MiniProgramActivity wizard = (MiniProgramActivity) context;
                startNanos = wizard.startNanos;
            }

            // With a start time, a send happens only if lastTrigger differs from it; startNanos
            // 500 with lastTrigger 500 skips the send, even for another gauge in the same session.
            // Without a start time, the send happens only while autoPlayed is false.
            if (startNanos != 0 ? lastTrigger != startNanos : !autoPlayed) {
                String high = this.highCommand;
                if (high != null && !high.isEmpty()) {
                    triggerCommand(startNanos);
                }
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {

        DeferredPost updater = this.pointerUpdater;
        // Removing the updater stops broadcasts reaching a detached view.
        VisibilityBroadcaster.callbacks.remove(updater);

        if (handler != null) {
            try {
                // Removes every pending post on this handler, including queued attempts; then the
                // handler and count are cleared, so a later attach gets a fresh 10 attempts.
                handler.removeCallbacksAndMessages(null);
            } catch (Exception ignored) {
            }
        }
        this.handler = null;
        retryCount = 0;

        super.onDetachedFromWindow();
    }

    public void setPointerAngle(float angle) {
        ImageView pointer = this.pointerView;
        if (pointer != null) {
            pointer.setRotation(angle);
            // Maps any angle into [0, 360); -157 gives (-157 + 360) % 360 = 203, and 563 also
            // gives 203, so both count as at target.
            float normalized = ((angle % 360f) + 360f) % 360f;
            this.pointerAtTarget = Math.abs(normalized - 203.0f) < 1.0f;
        }
    }
}
