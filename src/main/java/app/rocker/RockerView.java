/*
 * Vertical drag control: a thumb slides along a centered track. Its offset is clamped to
 * ±maxOffset, scaled into [-1, 1] and turned into a direction code and a speed in steps of 5.
 * updateDirection forwards only changed pairs to notifyDirection, as a state from RockerBarModel.
 * notifyDirection tilts steering wheels in MODE2, updates the car sound and sends a BLE command.
 * On release the left thumb returns to the top and the right one to the bottom. The static
 * activeRocker lets only one rocker be dragged at a time in MODE2.
 */
package app.rocker;

import app.ui.GyroscopeMode;
import app.ui.WidgetHolder;
import app.ui.SteeringWheelView;
import app.ui.GyroControlView;
import app.ui.PlayerState;
import app.ui.AnimatorUpdater;

import app.util.ToastHelper;
import app.util.CarSoundPlayer;

import app.device.DrawableIds;

import app.core.AppUtils;

import app.bridge.Action;

import ui.rockerbar.RockerBarModel;

import ble.BleManager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.InlineHelpers;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class RockerView extends RockerBaseView {

    /**
     * The rocker that holds the drag in MODE2. It is shared by all instances and cleared on
     * release or detach.
     */
    public static RockerView activeRocker;
    /**
     * Time of the last "busy" toast, used to show that toast at most once per 2000 ms.
     */
    public static long lastTouchTime;

    /**
     * Largest thumb travel from the track center: 42 dp truncated to whole pixels. At density
     * 2.625 that is 110.25, stored as 110.
     */
    public final float maxOffset;
    public final RockerSlot anchor;
    public final View thumb;
    public boolean disabled;
    public final ImageView upArrow;
    public final ImageView downArrow;
    public final GradientDrawable background;
    /**
     * True only when the config name is exactly RockerLeft. It picks the rest end, the arrow
     * images and the sign of the speed.
     */
    public final boolean isLeft;
    /**
     * Captured on ACTION_DOWN. Moves add the finger's travel to the start translation instead of
     * using the absolute Y.
     */
    public float touchStartY;
    public float startTranslation;
    public String name;

    public RockerView(Context context, JSONObject config) {
        super(context, config);
        this.disabled = false;
        float offsetDp = 42.0f;
        this.maxOffset = (int) TypedValue.applyDimension(1, offsetDp, getContext().getResources().getDisplayMetrics());
        this.anchor = new RockerSlot(this, 0);
        if (config != null) {
            this.disabled = config.optBoolean("disabled", false);
            String name = config.optString("name", null);
            this.name = name;
            this.isLeft = "RockerLeft".equals(name);
        } else {
            this.isLeft = false;
        }
        setClipToPadding(false);
        setClipChildren(false);
        this.background = new GradientDrawable();
        this.background.setColor(0);
        setBackground(this.background);
        View view = new View(getContext());
        // Circular ring behind the track: a 130 dp square whose corner radius is half its side.
        GradientDrawable ringDrawable = InlineHelpers.filledDrawable(436207615);
        float ringSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f, getContext().getResources().getDisplayMetrics());
        ringDrawable.setCornerRadius(ringSize / 2.0f);
        view.setBackground(ringDrawable);
        addView(view, new FrameLayout.LayoutParams((int) ringSize, (int) ringSize, 17));
        FrameLayout frameLayout = new FrameLayout(getContext());
        GradientDrawable trackDrawable = InlineHelpers.filledDrawable(1560281087);
        trackDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, getContext().getResources().getDisplayMetrics()));
        frameLayout.setBackground(trackDrawable);
        frameLayout.setClipToPadding(false);
        frameLayout.setClipChildren(false);
        int trackWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, getContext().getResources().getDisplayMetrics());
        int trackHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f, getContext().getResources().getDisplayMetrics());
        addView(frameLayout, new FrameLayout.LayoutParams(trackWidth, trackHeight, 17));
        int arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, getContext().getResources().getDisplayMetrics());
        int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0f, getContext().getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The left rocker shows the bottom-arrow image in its track, the right rocker the
        // top-arrow image.
        imageView.setImageResource(this.isLeft ? DrawableIds.c_bottom_arrow : DrawableIds.c_top_arrow);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(arrowWidth, arrowHeight, 17));
        this.thumb = new View(getContext());
        GradientDrawable thumbDrawable = InlineHelpers.filledDrawable(1728053247);
        // A 17.5 dp radius on a 35 dp square draws the thumb as a circle.
        thumbDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.5f, getContext().getResources().getDisplayMetrics()));
        this.thumb.setBackground(thumbDrawable);
        int thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35.0f, getContext().getResources().getDisplayMetrics());
        frameLayout.addView(this.thumb, new FrameLayout.LayoutParams(thumbSize, thumbSize, 17));
        this.upArrow = new ImageView(getContext());
        this.upArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.upArrow.setImageResource(DrawableIds.rocker_arrow_up);
        // Only the arrow for this side's push direction starts visible, at the idle alpha of 0.35
        // that updateArrowAlpha also uses.
        this.upArrow.setAlpha(this.isLeft ? 0.0f : 0.35f);
        addView(this.upArrow, new FrameLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 133.0f, getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.0f, getContext().getResources().getDisplayMetrics()), 49));
        this.downArrow = new ImageView(getContext());
        this.downArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.downArrow.setImageResource(DrawableIds.rocker_arrow_down);
        this.downArrow.setAlpha(this.isLeft ? 0.35f : 0.0f);
        addView(this.downArrow, new FrameLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 133.0f, getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.0f, getContext().getResources().getDisplayMetrics()), 81));
        post(new Action(16, this));
        // Registered here and again in onAttachedToWindow; onDetachedFromWindow removes it from
        // PlayerState.actions.
        PlayerState.getInstance().addAction(this.anchor);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GradientDrawable gradientDrawable = this.background;
        if (gradientDrawable != null) {
            // Half the shorter side gives a circle for a square size and a pill shape otherwise.
            gradientDrawable.setCornerRadius(Math.min(w, h) / 2.0f);
        }
    }

    public void setOnRockerStateChangeListener(ui.rockerbar.RockerStateListener controlStateListener) {
    }

    private void setThumbHighlight(boolean z) {
        // The unhighlighted color matches the thumb's initial fill, so passing false restores the
        // original look.
        if (this.thumb != null && (this.thumb.getBackground() instanceof GradientDrawable)) {
            ((GradientDrawable) this.thumb.getBackground()).setColor(z ? -855638017 : 1728053247);
        }
    }

    /**
     * Only a change in the (direction, speed) pair goes on, so repeated moves at the same rounded
     * speed send nothing. The state from RockerBarModel.setVerticalState is handed to
     * notifyDirection.
     */
    public final void updateDirection(int i, int i2) {
        if (i != this.directionX || i2 != this.directionY) {
            this.directionX = i;
            this.directionY = i2;
            int state = RockerBarModel.setVerticalState(i, i2, "RockerLeft");
            notifyDirection(getContext(), state);
        }
    }

    /**
     * Hides the unused arrow and scales the active one by drag progress. Above a progress of 0.02,
     * alpha ramps from 0 to 1; for example, 0.51 gives 0.49 / 0.98 = 0.5. At or below 0.02 the
     * arrow shows the idle 0.35. The rest position maps to a progress of 0 on both sides.
     */
    public final void updateArrowAlpha(float f) {
        if (this.upArrow != null && this.downArrow != null) {
            if (this.isLeft) {
                this.upArrow.setAlpha(0.0f);
                float progress = (f + 1.0f) / 2.0f;
                float alpha = progress > 0.02f ? Math.min(1.0f, (progress - 0.02f) / 0.98f) : 0.35f;
                this.downArrow.setAlpha(alpha);
            } else {
                this.downArrow.setAlpha(0.0f);
                float progress = (1.0f - f) / 2.0f;
                float alpha = progress > 0.02f ? Math.min(1.0f, (progress - 0.02f) / 0.98f) : 0.35f;
                this.upArrow.setAlpha(alpha);
            }
        }
    }

    /**
     * The last forwarded pair; (1, 0) is the idle value set on release and on reset.
     */
    public int directionX = 1;
    public int directionY = 0;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float f;
        // A disabled view, or one without a thumb, doesn't consume touches.
        if (!this.disabled && this.thumb != null) {
            switch (event.getActionMasked()) {
                // ACTION_DOWN. A blocked touch still returns true, so the rest of that gesture
                // comes here and is ignored by the checks for MOVE and UP.
                case 0:
                    // In MODE2 only one rocker may be dragged at a time.
                    if (PlayerState.getInstance().endOfStream && (GyroscopeMode) PlayerState.getInstance().stream == GyroscopeMode.MODE2) {
                        if (activeRocker != null && activeRocker != this) {
                            long now = SystemClock.elapsedRealtime();
                            // Touches inside the 2000 ms window are ignored silently, without a
                            // second toast.
                            if (now - lastTouchTime < 2000) {
                                return true;
                            }
                            lastTouchTime = now;
                            Context context = getContext();
                            if (context != null) {
                                ToastHelper.showToast(context.getApplicationContext(), context.getString(2131887086), 0);
                            }
                            return true;
                        }
                        activeRocker = this;
                    }
                    this.touchStartY = event.getY();
                    this.startTranslation = this.thumb.getTranslationY();
                    setThumbHighlight(true);
                    // Scales to 1.3 over 120 ms as press feedback; release scales it back to 1.
                    this.thumb.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120L).start();
                    return true;
                // ACTION_UP and ACTION_CANCEL. The rocker that holds the drag, or any rocker when
                // none holds it, animates back to its rest end and reports the idle pair (1, 0).
                case 1:
                case 3:
                    if (activeRocker == null || activeRocker == this) {
                        if (this.thumb != null) {
                            // Rest end: -maxOffset (top) for the left rocker, +maxOffset (bottom)
                            // for the right one.
                            float restTranslation = this.isLeft ? -this.maxOffset : this.maxOffset;
                            float translationY = this.thumb.getTranslationY();
                            ValueAnimator animator = ValueAnimator.ofFloat(translationY, restTranslation);
                            animator.setDuration(200L);
                            animator.setInterpolator(new DecelerateInterpolator());
                            animator.addUpdateListener(new AnimatorUpdater(2, this));
                            animator.start();
                            this.thumb.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                            // Arrows jump straight to their rest alpha instead of following the
                            // 200 ms animation.
                            updateArrowAlpha(this.isLeft ? -1.0f : 1.0f);
                        }
                        setThumbHighlight(false);
                        updateDirection(1, 0);
                    }
                    if (activeRocker == this) {
                        activeRocker = null;
                    }
                    return true;
                // ACTION_MOVE, ignored while another rocker holds the drag.
                case 2:
                    if (activeRocker != null && activeRocker != this) {
                        return true;
                    }
                    // The start translation plus the finger's travel, clamped to ±maxOffset and
                    // then divided by maxOffset into [-1, 1].
                    float offset = Math.max(-this.maxOffset, Math.min(this.maxOffset, this.startTranslation + (event.getY() - this.touchStartY)));
                    this.thumb.setTranslationY(offset);
                    float position = offset / this.maxOffset;
                    int direction = 2;
                    int speed = 0;
                    // f is the travel away from the rest end, from 0 to 1. Above 0.02 it becomes a
                    // speed rounded to a multiple of 5, with a minimum of 5. For the right rocker
                    // at position -0.5: f = 0.75, and round(75) / 5 = 15, which gives speed 75
                    // with direction 2. For f = 0.03: round(3) / 5 = 0.6, which rounds to 1,
                    // giving speed 5. The left rocker uses direction 3 and a negative speed.
                    if (this.isLeft) {
                        f = (1.0f + position) / 2.0f;
                        if (f > 0.02f) {
                            speed = -Math.max(5, Math.round(Math.round(100.0f * f) / 5.0f) * 5);
                            direction = 3;
                        } else {
                            direction = 1;
                        }
                    } else {
                        f = (1.0f - position) / 2.0f;
                        if (f > 0.02f) {
                            speed = Math.max(5, Math.round(Math.round(f * 100.0f) / 5.0f) * 5);
                        } else {
                            direction = 1;
                        }
                    }
                    updateArrowAlpha(position);
                    updateDirection(direction, speed);
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts the slot back after a detach has removed it.
        PlayerState.getInstance().addAction(this.anchor);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Releases the drag lock, so a view that has been removed can't keep blocking other
        // rockers in MODE2.
        if (activeRocker == this) activeRocker = null;
        super.onDetachedFromWindow();
        PlayerState playerState = PlayerState.getInstance();
        RockerSlot slot = this.anchor;
        ArrayList arrayList = (ArrayList) playerState.actions;
        arrayList.remove(slot);
        arrayList.size();
    }

    /**
     * Animates the thumb to its rest end and resets scale, highlight and arrows. It writes
     * directionX and directionY directly, so nothing is sent now. A later updateDirection(1, 0)
     * then counts as unchanged and sends nothing either.
     */
    public static void resetThumb(RockerView rockerView) {
        if (rockerView.thumb == null) return;
        float f = rockerView.maxOffset;
        float target = rockerView.isLeft ? -f : f;
        rockerView.thumb.animate().translationY(target).setDuration(150L).start();
        rockerView.updateArrowAlpha(rockerView.isLeft ? -1.0f : 1.0f);
        rockerView.thumb.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
        rockerView.setThumbHighlight(false);
        rockerView.directionX = 1;
        rockerView.directionY = 0;
    }

    /**
     * Does nothing when RockerBarModel.onStateChanged returns false. Otherwise it tilts each
     * listening steering wheel first. Then, if a speed config exists, it updates the car sound and
     * sends the combined BLE command.
     */
    public static void notifyDirection(Context context, int state) {
        if (!RockerBarModel.onStateChanged(state)) {
            return;
        }

        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // the loop don't interrupt it. Each holder's exceptions are caught, so one failing widget
        // doesn't stop the rest.
        for (WidgetHolder holder : (CopyOnWriteArrayList<WidgetHolder>) RockerBarModel.extraListeners) {
            try {
                SteeringWheelView wheel = holder.widget;
                if (wheel.wheelView != null) {
                    View overlay = wheel.overlayLayer;
                    if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                        GyroControlView sensor = wheel.sensorView;
                        // Tilts only when the wheel view exists, its overlay is visible, and the
                        // gyro view is active in MODE2.
                        if (sensor != null && sensor.active && sensor.getMode() == GyroscopeMode.MODE2) {
                            float angle = 0.0F;

                            switch (AppUtils.toDirection(state)) {
                                case 3:
                                case 5:
                                case 7:
                                    angle = -45.0f;
                                    break;
                                case 4:
                                case 6:
                                case 8:
                                    angle = 45.0f;
                                    break;
                                default:
                                    break;
                            }

                            View wheelView = wheel.wheelView;
                            if (wheelView == null) {
                                continue;
                            }
                            // Cancelling first stops a running tilt, so the 120 ms rotation starts
                            // from the current angle.
                            wheelView.animate().cancel();
                            wheel.wheelView.animate().rotation(angle).setDuration(120L).start();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        JSONObject speedConfig = RockerBarModel.speedConfig;
        if (speedConfig == null) return;
        CarSoundPlayer soundPlayer = CarSoundPlayer.fromContext(context);
        if (soundPlayer != null) {
            soundPlayer.onSpeedChanged(context, state);
        }
        String command = RockerBarModel.pickCombinedCommand(state, speedConfig);
        if (command == null) return;
        BleManager bleManager = BleManager.getInstance(context);
        if (bleManager == null) return;
        // The command is sent only when RockerBarModel.setLastCommand returns true for it.
        if (RockerBarModel.setLastCommand(command)) {
            bleManager.sendHexFrame(command);
        }
    }

    /**
     * Key code 4 maps to speed 100 and key code 5 to -100, both set on the horizontal state under
     * RockerRight. Any other key resets that state to the idle pair (1, 0). Nothing is sent while
     * RockerBarModel.suppressed is set.
     */
    public static void sendKeyCode(Context context, int keyCode) {
        boolean suppressed = RockerBarModel.suppressed;
        if (suppressed) return;
        int i = 0;
        if (keyCode == 4) {
            i = 100;
        } else {
            if (keyCode != 5) {
                int state = RockerBarModel.setHorizontalState(1, 0, "RockerRight");
                notifyDirection(context, state);
                return;
            }
            i = -100;
        }
        int state = RockerBarModel.setHorizontalState(keyCode, i, "RockerRight");
        notifyDirection(context, state);
    }

}
