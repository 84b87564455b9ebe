/*
 * Shows a two-state speed switch drawn like the gauge, with a pointer image over a background
 * image. setActive points it at 335° when active or 203° when inactive, optionally animated over
 * 200 ms. It also sets RockerBarModel's full-speed scale and, when connected, sends the command
 * picked for the combined state. On attach, a DeferredPost is registered with
 * VisibilityBroadcaster and the scale is set again from where the pointer sits.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.device.DrawableIds;
import app.mall.ActionClickListener;
import ble.BleManager;
import ui.rockerbar.RockerBarModel;

import org.json.JSONObject;

public final class SpeedToggleView extends FrameLayout {
    public final DeferredPost pointerUpdater;
    public final ImageView pointerView;

    /**
     * True when the pointer is at 203°, the inactive position; onAttachedToWindow derives the
     * scale from it.
     */
    public boolean pointerAtTarget;

    public SpeedToggleView(Context context) {
        super(context);
        // Registered in VisibilityBroadcaster.callbacks only between attach and detach.
        this.pointerUpdater = new DeferredPost(this, /* tag: state update */ 0x01);
        this.pointerAtTarget = false;

        int widthCd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getContext().getResources().getDisplayMetrics());
        int heightCd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, getContext().getResources().getDisplayMetrics());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(widthCd, heightCd);
        setLayoutParams(containerParams);
        setBackgroundColor(Color.TRANSPARENT);

        ImageView bgImage = new ImageView(getContext());
        bgImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            bgImage.setImageResource(DrawableIds.speed_bg);
        } catch (Exception ignored) {
        }

        int bgW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, getContext().getResources().getDisplayMetrics());
        int bgH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88.0f, getContext().getResources().getDisplayMetrics());
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(bgW, bgH, Gravity.CENTER);
        addView(bgImage, bgParams);

        pointerView = new ImageView(getContext());
        pointerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            pointerView.setImageResource(DrawableIds.speed_pointer);
        } catch (Exception ignored) {
        }
        int pw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getContext().getResources().getDisplayMetrics());
        int ph = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getContext().getResources().getDisplayMetrics());
        FrameLayout.LayoutParams ptrParams = new FrameLayout.LayoutParams(pw, ph, Gravity.CENTER);
        addView(pointerView, ptrParams);

        // Starts active without animation; this already calls setFullSpeedScale(true) and may send
        // a BLE command during construction.
        setActive(true, false);

        // Click handler
        setOnClickListener(new ActionClickListener(0x0A, this));
    }

    private void setPointerAngle(float angle) {
        if (this.pointerView != null) {
            this.pointerView.setRotation(angle);
            // Normalises into [0, 360), so 563° counts as 203° and marks the pointer as at target.
            float a = ((angle % 360.0f) + 360.0f) % 360.0f;
            this.pointerAtTarget = Math.abs(a - 203.0f) < 1.0f;
        }
    }

    public final void setActive(boolean active, boolean animate) {
        // Set from the requested state before the pointer moves, so inactive reads as true even
        // while an animation has not yet reached 203°.
        this.pointerAtTarget = !active;
        float angle;
        if (active) {
            angle = 335.0f;
        } else {
            angle = 203.0f;
        }
        ImageView pointer;
        // Animates only when asked and a pointer exists, from its current rotation to the target;
        // each frame goes to an AnimatorUpdater.
        if (animate && (pointer = this.pointerView) != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(pointer.getRotation(), angle);
            animator.setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new AnimatorUpdater(1, this));
            animator.start();
        } else {
            setPointerAngle(angle);
        }
        // The scale is set at once, even when animating. The combined command is then re-sent
        // unless combinedState() is 1, the config is missing, the command is empty or the device
        // is not connected, and any exception is swallowed.
        RockerBarModel.setFullSpeedScale(active);
        try {
            int combined = RockerBarModel.combinedState();
            if (combined != 1) {
                JSONObject speedConfig = RockerBarModel.speedConfig;
                if (speedConfig != null) {
                    String command = RockerBarModel.pickCombinedCommand(combined, speedConfig);
                    if (command != null && !command.isEmpty()) {
                        BleManager bleManager = BleManager.getInstance(getContext());
                        if (bleManager != null && bleManager.isConnected()) {
                            bleManager.sendHexFrame(command);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeferredPost updater = this.pointerUpdater;
        VisibilityBroadcaster.callbacks.addIfAbsent(updater);

        // Initial state update
        try {
            updater.applyState(VisibilityBroadcaster.enabled);
        } catch (Exception ignored) {
        }

        // A pointer at 203° gives scale false, and any other angle gives true, so the model
        // matches what the switch shows after re-attach.
        boolean atTarget = this.pointerAtTarget;
        RockerBarModel.setFullSpeedScale(true ^ atTarget);
    }

    @Override
    public final void onDetachedFromWindow() {

        // Only the callback is removed; the model's full-speed scale stays as it was last set.
        DeferredPost updater = this.pointerUpdater;
        VisibilityBroadcaster.callbacks.remove(updater);

        super.onDetachedFromWindow();
    }
}
