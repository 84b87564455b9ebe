/*
 * A vertical rocker control builds a fixed layout of a round backdrop, a slider track, two fading
 * direction arrows and a draggable thumb. Vertical drags become a state (1 at rest, 2 dragged up,
 * 3 dragged down) and a signed offset rounded to steps of 5. onTouchEvent clamps the drag, moves
 * the thumb, fades the arrows and passes each change to applyState. applyState records the state
 * in RockerBarModel and, over a connected BLE link, sends the chosen hex command through
 * storeValue. When stepless speed is on and the rocker leaves zero offset, a full-speed key from
 * buildKey is sent first, and the real command and speed go to a PendingTask posted 60 ms later on
 * the main-thread handler. Attach and detach register and remove the view's callbacks and cancel
 * any pending task.
 */
package app.rocker;

import app.ui.DeferredPost;
import app.ui.PlayerState;
import app.ui.PendingTask;
import app.ui.VisibilityBroadcaster;
import app.ui.AnimatorUpdater;
import app.device.DrawableIds;
import app.core.AppUtils;
import app.util.CarSoundPlayer;
import ble.BleManager;
import ui.rockerbar.RockerBarModel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.InlineHelpers;

import java.util.Locale;

import org.json.JSONObject;

public final class RockerView4 extends RockerBaseView {

    /**
     * Fraction of maxTravel (10%) a drag must pass before a direction state is chosen;
     * updateArrowAlpha also uses it as the span over which an arrow fades from 0 to 1.
     */
    private static final float DRAG_UNIT = 0.1f;
    /**
     * Offsets are snapped to multiples of this value.
     */
    private static final float SPEED_STEP = 5f;
    /**
     * Milliseconds between sending the full-speed start key and running the PendingTask that
     * carries the real command.
     */
    private static final long PRESS_DELAY = 60L;

    /**
     * Largest thumb translation in pixels, either way from centre, and the divisor that turns a
     * drag into the -1..1 value used for states and arrow alpha.
     */
    public final float maxTravel;
    public final View thumb;
    public final GradientDrawable trackBackground;
    public final ImageView upArrow;
    public final ImageView downArrow;

    /**
     * pendingTask is posted on this main-looper handler, so it must also be removed through this
     * handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public float touchStartY;
    public boolean disabled = false;
    public PendingTask pendingTask;
    /**
     * Current state, starting at rest; applyState compares it with offset to skip updates that
     * change nothing.
     */
    public int state = 1;
    /**
     * Signed drag percentage: positive when dragged up, negative when dragged down, 0 at rest.
     */
    public int offset = 0;
    /**
     * Set after a start key is sent; cleared on ordinary sends, on cancelling a pending task, on
     * return to state 1 and on detach; while set, applyState takes the ordinary send path.
     */
    public boolean pendingStart = false;
    public String rockerName;
    /**
     * Added to VisibilityBroadcaster.callbacks on attach and removed on detach.
     */
    public final DeferredPost attachCallback = new DeferredPost(this, 2);
    public final RockerSlot stateCallback =
            new RockerSlot(this, 3);

    /**
     * speedConfig may be null, leaving disabled false and rockerName null, so applyState then
     * takes the vertical path.
     */
    public RockerView4(Context c, JSONObject speedConfig) {
        super(c, speedConfig);
        if (speedConfig != null) {
            disabled = speedConfig.optBoolean("disabled", false);
            rockerName = speedConfig.optString("name", null);
        }

        // Clipping is turned off so the translated thumb, which grows to 1.3x when pressed, and
        // the arrows can draw past this view's bounds.
        setClipToPadding(false);
        setClipChildren(false);

        // 21 * 2 = 42 dp, truncated to whole pixels; at a density of 2.0 this gives 84 px.
        maxTravel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 21 * 2f,
                getContext().getResources().getDisplayMetrics());

        // The root background stays transparent; onSizeChanged rounds its corners to half the
        // smaller side.
        trackBackground = new GradientDrawable();
        trackBackground.setColor(Color.TRANSPARENT);
        setBackground(trackBackground);

        setClipToOutline(false);
        setOutlineProvider(null);

        // total_root
        View totalRoot = new View(getContext());
        GradientDrawable totalRootBg = InlineHelpers.filledDrawable(0x19ffffff);
        float totalRootSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 130,
                getContext().getResources().getDisplayMetrics());
        // A corner radius of half the 130 dp size turns the square into a circle.
        totalRootBg.setCornerRadius(totalRootSize / 2f);
        totalRoot.setBackground(totalRootBg);

        FrameLayout.LayoutParams totalRootLp = new FrameLayout.LayoutParams(
                (int) totalRootSize, (int) totalRootSize,
                Gravity.CENTER);
        addView(totalRoot, totalRootLp);

        // slider_bg
        int sliderWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 36,
                getContext().getResources().getDisplayMetrics());
        int sliderHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 130,
                getContext().getResources().getDisplayMetrics());

        // These LayoutParams are reused for thumbGroup, so the thumb group has the track's size
        // and centre.
        FrameLayout.LayoutParams sliderLp = new FrameLayout.LayoutParams(sliderWidth, sliderHeight, Gravity.CENTER);
        View sliderBg = new View(getContext());
        GradientDrawable sliderBgGd = InlineHelpers.filledDrawable(0x5cffffff);
        sliderBgGd.setCornerRadius(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                        getContext().getResources().getDisplayMetrics()));
        sliderBg.setBackground(sliderBgGd);
        addView(sliderBg, sliderLp);

        // up_arrow
        upArrow = new ImageView(getContext());
        upArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        upArrow.setImageResource(DrawableIds.rocker_arrow_up);
        upArrow.setVisibility(View.VISIBLE);
        // Both arrows start invisible through alpha rather than visibility, so updateArrowAlpha
        // can fade them in as the drag grows.
        upArrow.setAlpha(0f);
        upArrow.setClipToOutline(false);

        FrameLayout.LayoutParams upArrowLp = new FrameLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148,
                        getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                        getContext().getResources().getDisplayMetrics()),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        upArrowLp.topMargin = 0;
        addView(upArrow, upArrowLp);

        // down_arrow
        downArrow = new ImageView(getContext());
        downArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        downArrow.setImageResource(DrawableIds.rocker_arrow_down);
        downArrow.setVisibility(View.VISIBLE);
        downArrow.setAlpha(0f);
        downArrow.setClipToOutline(false);

        FrameLayout.LayoutParams downArrowLp = new FrameLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148,
                        getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                        getContext().getResources().getDisplayMetrics()),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        downArrowLp.bottomMargin = 0;
        addView(downArrow, downArrowLp);

        // thumb_group
        FrameLayout thumbGroup = new FrameLayout(getContext());
        thumbGroup.setClipToPadding(false);
        thumbGroup.setClipChildren(false);
        // The thumb group shares the track's LayoutParams, so the thumb's zero translation sits at
        // the track's centre.
        addView(thumbGroup, sliderLp);

        // top_arrow
        ImageView topArrow = new ImageView(getContext());
        topArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topArrow.setImageResource(DrawableIds.c_top_arrow);

        FrameLayout.LayoutParams topArrowLp = new FrameLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19,
                        getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11,
                        getContext().getResources().getDisplayMetrics()),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The small arrows are inset 16 dp from the track ends inside the thumb group.
        topArrowLp.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        thumbGroup.addView(topArrow, topArrowLp);

        // bottom_arrow
        ImageView bottomArrow = new ImageView(getContext());
        bottomArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomArrow.setImageResource(DrawableIds.c_bottom_arrow);

        FrameLayout.LayoutParams bottomArrowLp = new FrameLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19,
                        getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11,
                        getContext().getResources().getDisplayMetrics()),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottomArrowLp.bottomMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        thumbGroup.addView(bottomArrow, bottomArrowLp);

        // thumb
        thumb = new View(getContext());
        GradientDrawable thumbGd = InlineHelpers.filledDrawable(0x66ffffff);
        thumbGd.setCornerRadius(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35f / 2,
                getContext().getResources().getDisplayMetrics()));
        thumb.setBackground(thumbGd);

        int thumbSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35,
                getContext().getResources().getDisplayMetrics());

        FrameLayout.LayoutParams thumbLp = new FrameLayout.LayoutParams(thumbSize, thumbSize,
                Gravity.CENTER);
        // The thumb is centred, so translationY 0 is the rest position that every release animates
        // back to.
        thumbGroup.addView(thumb, thumbLp);

        // Registered here and again on each attach if missing. onDetachedFromWindow removes it.
        PlayerState.getInstance().addAction(stateCallback);
    }

    public void setOnRockerStateChangeListener(ui.rockerbar.RockerStateListener listener) {
    }

    /**
     * The trimmed input's first six characters plus the speed percent for steps, as two uppercase
     * hex digits (100 gives "64"), are followed by the input from index 8. Input shorter than 8
     * characters after trimming is returned unchanged.
     */
    public static String buildKey(int steps, String base) {
        String clean = base.trim();
        if (clean.length() < 8) return clean;
        // The speed byte is masked to its low 8 bits so the format always yields exactly two hex
        // digits.
        int speed = RockerBarModel.effectiveSpeed(steps);
        String hex = String.format(Locale.US, "%02X", speed & 0xFF);
        // For example "AABBCCDDEEFF" at speed 100 keeps "AABBCC", adds "64", then appends from
        // index 8, giving "AABBCC64EEFF"; the characters at indexes 6 and 7 are replaced.
        StringBuilder newPrefix = new StringBuilder().append(clean.substring(0, 6)).append(hex);
        return InlineHelpers.appendFrom(8, clean, newPrefix);
    }

    /**
     * Null or blank input is ignored, and the trimmed frame is sent only when
     * RockerBarModel.setLastCommand returns true for it.
     */
    public static void storeValue(BleManager ble, String raw) {
        if (raw == null) return;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return;
        if (!RockerBarModel.setLastCommand(trimmed)) return;
        ble.sendHexFrame(trimmed);
    }

    private void setThumbHighlight(boolean active) {
        if (thumb == null || !(thumb.getBackground() instanceof GradientDrawable)) return;
        // A brighter fill is used while the thumb is pressed; the dim one matches the colour set
        // in the constructor.
        int color = active ? 0xccffffff : 0x66ffffff;
        ((GradientDrawable) thumb.getBackground()).setColor(color);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeferredPost cb = attachCallback;
        VisibilityBroadcaster.callbacks.addIfAbsent(cb);
        PlayerState.getInstance().addAction(stateCallback);
        try {
            cb.applyState(VisibilityBroadcaster.enabled);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VisibilityBroadcaster.callbacks.remove(attachCallback);
        ((java.util.ArrayList) PlayerState.getInstance().actions).remove(stateCallback);
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        pendingStart = false;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (trackBackground != null) {
            // For example a 200 x 300 view gets a radius of 100, giving pill-shaped ends.
            float r = Math.min(w, h) / 2f;
            trackBackground.setCornerRadius(r);
        }
        setClipToOutline(false);
        setOutlineProvider(null);
    }

    /**
     * Animates the thumb to the given translation over 50 ms.
     */
    public final void moveThumb(float y) {
        if (thumb == null) return;
        thumb.animate()
                .translationY(y)
                .setDuration(50)
                .start();
    }

    /**
     * Returns the thumb to rest size and position, dims it, hides both arrows and reports state 1,
     * which applyState ignores if the rocker is already at rest.
     */
    public final void reset() {
        if (thumb == null) return;
        thumb.animate()
                .translationY(0f)
                .setDuration(150)
                .start();
        thumb.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(150)
                .start();

        setThumbHighlight(false);
        updateArrowAlpha(0f);

        applyState(1, 0, false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled leaves the touch unconsumed, so this view receives no
        // further events for that gesture.
        if (disabled || thumb == null) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Later moves are measured from the finger's start point, not from the thumb's
                // position.
                touchStartY = event.getY();
                setThumbHighlight(true);
                thumb.animate()
                        .scaleX(1.3f)
                        .scaleY(1.3f)
                        .setDuration(120)
                        .start();
                return true;

            case MotionEvent.ACTION_MOVE: {
                float rawY = event.getY() - touchStartY;
                // For example with maxTravel 84, a finger moved 120 px up (rawY -120) is clamped
                // to -84.
                float clampedY = Math.max(-maxTravel, Math.min(maxTravel, rawY));
                float normalizedY = 0f + clampedY;

                thumb.setTranslationY(normalizedY);

                // norm runs from -1 at full upward travel to 1 at full downward travel.
                float norm = normalizedY / maxTravel;

                int newState;
                int newOffset;

                // Offset is the drag percentage rounded to steps of 5
                if (norm <= -DRAG_UNIT) {
                    newState = 2;
                    int scaled = Math.round(Math.abs(norm) * 100f);
                    int rounded = Math.round(scaled / SPEED_STEP);
                    newOffset = (int) (rounded * SPEED_STEP);
                } else if (norm >= DRAG_UNIT) {
                    newState = 3;
                    int scaled = Math.round(Math.abs(norm) * 100f);
                    int rounded = Math.round(scaled / SPEED_STEP);
                    newOffset = -(int) (rounded * SPEED_STEP);
                } else {
                    newState = 1;
                    newOffset = 0;
                }

                updateArrowAlpha(norm);
                // Move events that leave the state and offset unchanged return early in
                // applyState, so nothing is resent.
                applyState(newState, newOffset, false);
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (thumb != null) {
                    // Animates the thumb from wherever it was released back to centre over 200 ms;
                    // the updates go to an AnimatorUpdater given this view.
                    ValueAnimator anim = ValueAnimator.ofFloat(thumb.getTranslationY(), 0f);
                    anim.setDuration(200);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addUpdateListener(new AnimatorUpdater(5, this));
                    anim.start();

                    thumb.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(150)
                            .start();
                }

                setThumbHighlight(false);
                updateArrowAlpha(0f);
                // Every release or cancel reports rest, whatever the drag reached.
                applyState(1, 0, false);
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The fade is linear inside the dead zone and full beyond it: norm -0.05 gives the up arrow
     * alpha 0.5, while -0.3 gives 1. Only one arrow is visible at a time, and norm 0 hides both.
     */
    public final void updateArrowAlpha(float norm) {
        if (upArrow == null || downArrow == null) {
            return;
        }

        if (norm <= 0f) {
            float factor = 0f;
            if (norm >= -DRAG_UNIT) {
                factor = -norm / DRAG_UNIT;
            } else {
                factor = 1f;
            }
            upArrow.setAlpha(factor);
            downArrow.setAlpha(0f);
        } else {
            float factor = 0f;
            if (norm <= DRAG_UNIT) {
                factor = norm / DRAG_UNIT;
            } else {
                factor = 1f;
            }
            upArrow.setAlpha(0f);
            downArrow.setAlpha(factor);
        }
    }

    public final void applyState(int newState, int newOffset, boolean fromButton) {
        // Unchanged input is skipped unless fromButton is set; lastOffset keeps the old offset so
        // a start from zero can be detected below.
        if (!fromButton && newState == state && newOffset == offset) return;

        int lastOffset = offset;
        state = newState;
        offset = newOffset;

        int code;
        if ("RockerRight".equals(rockerName)) {
            // The right rocker maps its vertical drag onto a horizontal state code
            int axis = AppUtils.axisOf(newState);
            int val = 0;
            int horizontalState = 1;
            // Any axis other than 1 or 2 leaves horizontal state 1 with value 0.
            switch (axis) {
                case 1:
                    horizontalState = 4;
                    val = Math.abs(newOffset);
                    break;
                case 2:
                    horizontalState = 5;
                    // The value is never positive: an offset of 35 becomes -35, and -35 stays -35.
                    val = (newOffset <= 0) ? newOffset : -Math.abs(newOffset);
                    break;
            }
            code = RockerBarModel.setHorizontalState(horizontalState, val, rockerName);
        } else {
            code = RockerBarModel.setVerticalState(newState, newOffset, rockerName);
        }

        // When suppressed, nothing is sent, the delayed stop is not scheduled and a pending task
        // is not cancelled, even on return to rest.
        if (RockerBarModel.suppressed) return;
        JSONObject speedConfig = RockerBarModel.speedConfig;
        // A sound update and a send happen only when a speed config exists and
        // RockerBarModel.onStateChanged accepts the code.
        if (speedConfig != null && RockerBarModel.onStateChanged(code)) {
            CarSoundPlayer sp = CarSoundPlayer.fromContext(getContext());
            if (sp != null) {
                sp.onSpeedChanged(getContext(), code);
            }
            String finalValue = RockerBarModel.pickCombinedCommand(code, speedConfig);
            if (null != finalValue) {
                BleManager ble = BleManager.getInstance(getContext());
                // Without a connected BLE manager the method returns here, which also skips the
                // delayed stop and the rest-state cleanup at the end.
                if (null == ble || !ble.isConnected()) return;

                boolean stepEnabled = false;
                try {
                    // A failure while reading the setting is treated as stepless speed being off.
                    stepEnabled = RockerBarModel.isSteplessSpeedEnabled(speedConfig);
                } catch (Exception ignored) {
                }
                // Code 1 always takes the ordinary single-send path.
                boolean hasStep = stepEnabled && code != 1;

                if (hasStep) {
                    int effectiveSpeed = 0;
                    RockerBarModel rv;
                    // Motion codes take the speed percent from the vertical model; otherwise the
                    // offset's magnitude is used, capped at 100.
                    if (RockerBarModel.isMotionState(code) && null != (rv = RockerBarModel.verticalModel)) {
                        effectiveSpeed = rv.speedPercent;
                    } else {
                        effectiveSpeed = Math.min(100, Math.abs(newOffset));
                    }

                    // Any earlier queued task is cancelled first, so at most one PendingTask is
                    // ever queued.
                    if (null != pendingTask) {
                        handler.removeCallbacks(pendingTask);
                        pendingTask = null;
                        pendingStart = false;
                    }

                    // A start means moving off zero offset with a positive speed, for example rest
                    // to offset 35; later changes during the same drag send finalValue directly.
                    boolean start = Math.abs(lastOffset) == 0 && effectiveSpeed > 0;
                    if (start && !pendingStart) {
                        pendingStart = true;

                        // The key is built for 100 steps and sent at once; the real command and
                        // effectiveSpeed follow through the task PRESS_DELAY ms later.
                        String key = buildKey(100, finalValue);
                        storeValue(ble, key);

                        PendingTask task =
                                new PendingTask(this, finalValue, effectiveSpeed, ble, 1);
                        pendingTask = task;
                        handler.postDelayed(task, PRESS_DELAY);
                    } else {
                        storeValue(ble, finalValue);
                        pendingStart = false;
                    }
                } else {
                    storeValue(ble, finalValue);
                    pendingStart = false;
                }
            }
        }

        // Reached on every change that was not suppressed and did not stop on a missing BLE link,
        // including changes that sent nothing.
        RockerBarModel.scheduleDelayedStop(getContext());
        // At rest any queued start task is cancelled, so a quick release within PRESS_DELAY stops
        // the delayed command from running.
        if (state == 1) {
            if (null != pendingTask) {
                handler.removeCallbacks(pendingTask);
                pendingTask = null;
            }
            pendingStart = false;
        }
    }
}
