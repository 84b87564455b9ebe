/*
 * LinearLayout that lets taps reach its children but takes over a drag once it passes the touch
 * slop in its preferred direction: horizontal when mode is 0, vertical otherwise. On each press it
 * writes the touch start, its position and itself into shared fields of
 * BluetoothProgrammableActivity, and once it claims a drag it stops its parents from intercepting.
 * Events it then receives go to BluetoothProgrammableActivity.onPresetTouch, falling back to the
 * LinearLayout handling when that returns false.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

public final class SwipeInterceptLayout extends LinearLayout {
    /**
     * Raw screen coordinates of the last press, used to measure the drag distance.
     */
    public float downX;
    public float downY;
    /**
     * True from the move that claims the gesture until up or cancel; while set, every move is
     * intercepted.
     */
    public boolean dragging;
    public final int mode;
    public final BluetoothProgrammableActivity activity;
    public final int position;

    /**
     * Only context goes to the superclass; activity is the one whose shared touch fields get
     * written.
     */
    public SwipeInterceptLayout(BluetoothProgrammableActivity activity, BluetoothProgrammableActivity context, int position, int mode) {
        super(context);
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (mode) {
            default: {
                // Slop is the larger of activity.dp(6) and the system touch slop, e.g. 24 if those
                // are 18 and 24.
                final int touchSlop = Math.max(this.activity.dp(6), ViewConfiguration.get(this.getContext()).getScaledTouchSlop());
                switch (ev.getActionMasked()) {
                    // Returns false so the press still reaches the child, and re-allows parent
                    // interception in case an earlier gesture blocked it.
                    case (MotionEvent.ACTION_DOWN): {
                        this.downX = ev.getRawX();
                        this.downY = ev.getRawY();
                        this.dragging = false;
                        this.activity.touchActive = true;
                        this.activity.dragStarted = false;
                        this.activity.touchDownX = ev.getRawX();
                        this.activity.touchDownY = ev.getRawY();
                        this.activity.touchStepIndex = this.position;
                        this.activity.dragSourceLayout = this;
                        BluetoothProgrammableActivity.setParentsDisallowIntercept(this, false);
                        return false;
                    }
                    case (MotionEvent.ACTION_MOVE): {
                        if (this.dragging) {
                            return true;
                        }
                        float dx = ev.getRawX() - this.downX;
                        float dy = ev.getRawY() - this.downY;
                        // Example with slop 24: a move of dx 10, dy 30 gives about 31.6, past the
                        // slop and mostly vertical, so it is claimed; dx 30, dy 10 is left to the
                        // children. Equal dx and dy are never claimed.
                        if (Math.hypot(dx, dy) > (double)touchSlop) {
                            // Vertical drags are taken over by this layout.
                            if (Math.abs(dy) > Math.abs(dx)) {
                                this.dragging = true;
                                BluetoothProgrammableActivity.setParentsDisallowIntercept(this, true);
                                return true;
                            }
                            // A drag in the other direction is not claimed on this move, but later
                            // moves are tested again because dragging stays false.
                            return false;
                        }
                        return false;
                    }
                    case (MotionEvent.ACTION_UP):
                    case (MotionEvent.ACTION_CANCEL): {
                        // Resetting here makes the next gesture start unclaimed.
                        this.dragging = false;
                        return this.dragging;
                    }
                }
                // Other actions, such as extra pointers, keep whatever was decided so far.
                return this.dragging;
            }
            case 0: {
                final int touchSlop = Math.max(this.activity.dp(6), ViewConfiguration.get(this.getContext()).getScaledTouchSlop());
                switch (ev.getActionMasked()) {
                    case (MotionEvent.ACTION_DOWN): {
                        this.downX = ev.getRawX();
                        this.downY = ev.getRawY();
                        this.dragging = false;
                        this.activity.touchActive = true;
                        this.activity.dragStarted = false;
                        this.activity.touchDownX = ev.getRawX();
                        this.activity.touchDownY = ev.getRawY();
                        this.activity.touchStepIndex = this.position;
                        this.activity.dragSourceLayout = this;
                        BluetoothProgrammableActivity.setParentsDisallowIntercept(this, false);
                        return false;
                    }
                    case (MotionEvent.ACTION_MOVE): {
                        if (this.dragging) {
                            return true;
                        }
                        float dx = ev.getRawX() - this.downX;
                        float dy = ev.getRawY() - this.downY;
                        // With slop 24, dx 30 and dy 10 (about 31.6) is claimed here, while dx 10
                        // and dy 30 is not.
                        if (Math.hypot(dx, dy) > (double)touchSlop) {
                            // Horizontal drags are taken over by this layout.
                            if (Math.abs(dx) > Math.abs(dy)) {
                                this.dragging = true;
                                BluetoothProgrammableActivity.setParentsDisallowIntercept(this, true);
                                return true;
                            }
                            return false;
                        }
                        return false;
                    }
                    case (MotionEvent.ACTION_UP):
                    case (MotionEvent.ACTION_CANCEL): {
                        this.dragging = false;
                        return this.dragging;
                    }
                }
                return this.dragging;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case 0:
                // Both modes route the event the same way; super.onTouchEvent runs only when
                // onPresetTouch returns false.
                return BluetoothProgrammableActivity.onPresetTouch(this.activity, this.position, this, event) || super.onTouchEvent(event);
            default: {
                return BluetoothProgrammableActivity.onPresetTouch(this.activity, this.position, this, event) || super.onTouchEvent(event);

            }
        }
    }
}
