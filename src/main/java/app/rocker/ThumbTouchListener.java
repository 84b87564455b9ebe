/*
 * Handles drags on one ControlPad thumb: the thumb follows the finger within the pad's offset
 * bounds, and a thumb above its resting offset counts as pressed. Each change between pressed and
 * released is reported once through ControlPad.dispatchButton, with haptic feedback and vibration
 * on entering a press. Lifting the finger animates the thumb back to rest and sends a release if a
 * press was still reported.
 */
package app.rocker;

import app.ui.AnimatorUpdater;
import app.ui.handlers.CompatApis;
import compat.HapticEffects;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 风琴按钮拉杆的触摸监听
 */
public final class ThumbTouchListener implements View.OnTouchListener {
    public final ControlPad owner;
    public final String buttonId;
    public final ImageView thumbImage;
    /**
     * Press state last reported for this button; dispatchButton is called only when it flips.
     */
    public boolean pressed = false;
    public float touchStartY;

    public ThumbTouchListener(final ControlPad owner, final String btnId, final ImageView thumbImage) {
        this.owner = owner;
        this.buttonId = btnId;
        this.thumbImage = thumbImage;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent ev) {
        if (owner.disabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.touchStartY = ev.getY();
                thumbImage.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).start();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaY = ev.getY() - touchStartY;
                // Example: with the thumb resting at maxOffset (≈21.8dp scaled), a 20dp upward
                // drag gives about 1.8dp, which is below rest and so counts as pressed; further
                // upward drags stop at minOffset.
                float clampedOffset = Math.max(owner.minOffset, Math.min(owner.maxOffset, owner.thumbOffset + deltaY));
                thumbImage.setTranslationY(clampedOffset);

                // 判断是否为按压（向上移动）
                boolean isActive = clampedOffset < owner.thumbOffset;

                // Feedback fires only on the transition into a press, not on every move while the
                // button is held.
                if (isActive && !pressed) {
                    // 由非按压进入按压：启动轻震
                    try { thumbImage.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); } catch (Throwable t) {}
                    if (owner.vibrator != null) {
                        try {
                            if (owner.vibrator.hasVibrator()) {
                                // Android 8.0 and later take an effect object, while older
                                // versions use a plain 180ms vibration; throwables are swallowed
                                // so missing vibration support never interrupts the drag.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    owner.vibrator.vibrate(HapticEffects.defaultEffect());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    owner.vibrator.vibrate(CompatApis.createOneShotVibration(180L));
                                } else {
                                    @SuppressWarnings("deprecation")
                                    int legacyDuration = 180;
                                    owner.vibrator.vibrate(legacyDuration);
                                }
                            }
                        } catch (Throwable t) {}
                    }
                }

                if (isActive != pressed) {
                    pressed = isActive;
                    ControlPad.dispatchButton(owner, buttonId, pressed);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The thumb returns to the pad's resting offset, not to 0, over 200ms.
                ValueAnimator animator = ValueAnimator.ofFloat(thumbImage.getTranslationY(), owner.thumbOffset);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new AnimatorUpdater(4, thumbImage));
                animator.start();

                thumbImage.animate().scaleX(1f).scaleY(1f).setDuration(150).start();

                // A release is sent only if a press was reported, so a touch with no upward drag
                // sends nothing.
                if (pressed) {
                    pressed = false;
                    ControlPad.dispatchButton(owner, buttonId, false);
                }
                return true;
            }
        }
        // Any other action is left unconsumed.
        return false;
    }
}
