/*
 * Turns a drag on the knob into one of nine direction codes and sends them out. Touch events
 * record a start point, and moveKnob clamps the drag offset to maxRadius. It then sorts the offset
 * into eight 45° sectors, plus a centre dead zone that gives code 1. Only a change of sector calls
 * dispatchDirection, which converts the code into left and right rocker states for RockerBarModel.
 * When the state change is accepted, it also updates the car sound and may send a BLE hex command.
 * Releasing the knob animates it back and always sends code 1.
 */
package app.rocker;

import app.core.AppUtils;
import app.ui.NavigationView;
import app.util.CarSoundPlayer;

import ble.BleManager;

import ui.rockerbar.RockerBarModel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * Drag-to-steer joystick. RockerView3 builds its ring, knob and arrow; until then outerRing is
 * null and touches are ignored.
 */
public final class JoystickView extends FrameLayout {
    public boolean disabled;
    public boolean dragging;
    public FrameLayout knob;
    public ImageView knobArrow;
    /**
     * Starts at 0, so the first press, which gives code 1, always dispatches.
     */
    public int lastDirection;
    public float maxRadius;
    public NavigationView outerRing;
    public float startX;
    public float startY;

    public final void dispatchDirection(int direction) {
        // The switch turns the mapped value into a left and right pair; for example, mapped 2
        // gives left 3 and right 1.
        int mapped = AppUtils.mapDirection(direction);
        // These defaults stay in place only for mapped 5 (2 and 4); every other case overrides at
        // least one of them.
        int leftValue = 2;
        int rightValue = 4;
        switch (mapped) {
            case 1:
                rightValue = 1;
                break;
            case 2:
                rightValue = 1;
                leftValue = 3;
                break;
            case 3:
                leftValue = 1;
                break;
            case 4:
                // Case 4 falls through into case 6, so both set right to 5, and case 4 also sets
                // left to 1.
                leftValue = 1;
                // falls through
            case 6:
                rightValue = 5;
                break;
            case 5:
                break;
            case 7:
                leftValue = 3;
                break;
            case 8:
                rightValue = 5;
                leftValue = 3;
                break;
            // Any mapped value outside 1 to 8 gives left 1 and right 1.
            default:
                leftValue = 1;
                rightValue = 1;
                break;
        }
        // A value of 1 gives state 0 and any other value gives 100; for example, left 3 and right
        // 1 give 100 and 0.
        int horizontalState = rightValue == 1 ? 0 : 100;
        RockerBarModel.setVerticalState(leftValue, leftValue == 1 ? 0 : 100, "RockerLeft");
        int rightState = RockerBarModel.setHorizontalState(rightValue, horizontalState, "RockerRight");
        JSONObject jSONObject = RockerBarModel.speedConfig;
        // Sound and BLE follow only when speedConfig exists and onStateChanged accepts the
        // returned right state.
        if (jSONObject != null && RockerBarModel.onStateChanged(rightState)) {
            CarSoundPlayer carSoundPlayerFromContext = CarSoundPlayer.fromContext(getContext());
            if (carSoundPlayerFromContext != null) {
                carSoundPlayerFromContext.onSpeedChanged(getContext(), rightState);
            }
            String strPickCombinedCommand = RockerBarModel.pickCombinedCommand(rightState, jSONObject);
            if (strPickCombinedCommand != null) {
                BleManager bleManager = BleManager.getInstance(getContext());
                // The frame is sent only when a BleManager exists and setLastCommand accepts the
                // command; otherwise the method returns without sending.
                if (bleManager == null || !RockerBarModel.setLastCommand(strPickCombinedCommand)) {
                    return;
                }
                bleManager.sendHexFrame(strPickCombinedCommand);
            }
        }
    }

    public final void highlightKnob(boolean pressed) {
        if (this.knob.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) this.knob.getBackground()).setColor(pressed ? -1644167169 : 1728053247);
        }
        // A pressed knob is drawn at 1.2 times its size and returns to 1.0 on release.
        this.knob.setScaleX(pressed ? 1.2f : 1.0f);
        this.knob.setScaleY(pressed ? 1.2f : 1.0f);
    }

    public final void moveKnob(float dx, float dy) {
        if (this.outerRing == null || this.knob == null) {
            return;
        }
        float distance = (float) Math.sqrt((dy * dy) + (dx * dx));
        float limit = this.maxRadius;
        // Offsets beyond maxRadius are scaled back onto the circle; with maxRadius 100, (120, 160)
        // has distance 200, scale 0.5, and becomes (60, 80).
        if (distance > limit && distance > 0.001f) {
            float scale = limit / distance;
            dx *= scale;
            dy *= scale;
        }
        this.knob.setTranslationX(dx);
        this.knob.setTranslationY(dy);
        int direction = 1;
        // When both axes are under half a pixel, the code stays 1 as a dead zone, which is what
        // moveKnob(0, 0) produces.
        if (!(Math.abs(dx) < 0.5f) || !(Math.abs(dy) < 0.5f)) {
            // angle in degrees
            float angle = (float) Math.atan2(dy, dx) * 57.295776f;
            // Each code covers a 45° sector; for example, (-10, 10) gives 135° → 8, straight up
            // gives -90° → 2, and right gives 0° → 5.
            if (angle >= 67.5f && angle < 112.5f) {
                direction = 3;
            } else if (angle >= 112.5f && angle < 157.5f) {
                direction = 8;
            } else if (!(angle >= 157.5f) && !(angle < -157.5f)) {
                if (angle >= -157.5f && angle < -112.5f) {
                    direction = 6;
                } else if (angle >= -112.5f && angle < -67.5f) {
                    direction = 2;
                } else if (angle >= -67.5f && angle < -22.5f) {
                    direction = 7;
                } else if (angle >= -22.5f && angle < 22.5f) {
                    direction = 5;
                } else if (angle >= 22.5f && angle < 67.5f) {
                    direction = 9;
                }
            } else {
                // Angles at or beyond ±157.5°, meaning drags to the left, give code 4.
                direction = 4;
            }
        }
        // Moving within the same sector dispatches nothing, so commands are sent only on a change.
        if (direction != this.lastDirection) {
            this.lastDirection = direction;
            dispatchDirection(direction);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.disabled || this.outerRing == null) {
            return false;
        }
        // A second DOWN while already dragging skips to the final return true, without restarting
        // the drag or moving the start point.
        if (!this.dragging || motionEvent.getActionMasked() != 0) {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked != 0) {
                if (actionMasked != 1) {
                    if (actionMasked == 2) {
                        if (this.dragging) {
                            moveKnob(motionEvent.getX() - this.startX, motionEvent.getY() - this.startY);
                            return true;
                        }
                        return false;
                    } else if (actionMasked != 3) {
                        return super.onTouchEvent(motionEvent);
                    }
                }
                // UP (1) and CANCEL (3) both reach this point; code 1 is dispatched
                // unconditionally, even when lastDirection was already 1.
                this.dragging = false;
                highlightKnob(false);
                // The knob glides back to centre and normal size over 180 ms.
                this.knob.animate().translationX(0.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(180L).start();
                this.knobArrow.setRotation(0.0f);
                this.lastDirection = 1;
                dispatchDirection(1);
            } else {
                this.dragging = true;
                this.startX = motionEvent.getX();
                this.startY = motionEvent.getY();
                highlightKnob(true);
                // Stops parent views from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Centres the knob and computes code 1, which is dispatched only if the previous
                // code differed.
                moveKnob(0.0f, 0.0f);
            }
            return true;
        }
        return true;
    }

    public JoystickView(Context context) {
        super(context);
    }
}
