/*
 * Handles the touch stream of a floating view so that it can be tapped or dragged within a
 * container. ACTION_DOWN cancels any running snap animation and records the press point.
 * ACTION_MOVE moves the view only once the finger has moved more than touchSlop from that point.
 * On release, a press that never passed the slop runs onTapAction; a drag is kept in bounds and
 * snapped to an edge. All mutable state sits in one-element or two-element arrays supplied by the
 * caller, so the caller and this listener read and write the same values.
 */
package app.util;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class DragTouchListener implements View.OnTouchListener {

    // Drag animation
    public final ValueAnimator[] snapAnimator;
    /**
     * Indexes 0 and 1 hold raw x and y. lastTouch moves with every move event, while downTouch
     * stays fixed at the press point.
     */
    public final float[] lastTouch;
    public final float[] downTouch;

    // Scope range
    public final FrameLayout container;

    // Determine drag tolerance
    public final int touchSlop;
    //本次按下是否判定为拖动：false→按下尚未触发移动阈值；true→已判定为拖动，抬手贴边不触发单击。
    public final boolean[] dragHadMove;

    /**
     * Runs on the UI thread from within onTouch when a press ends without any drag.
     */
    public final Runnable onTapAction;

    public DragTouchListener(
            final ValueAnimator[] snapAnimator,
            final boolean[] dragHadMove,
            final float[] lastTouch,
            final float[] downTouch,
            final int touchSlop,
            final FrameLayout container,
            final Runnable onTapAction
    ) {
        this.snapAnimator = snapAnimator;
        this.dragHadMove = dragHadMove;
        this.lastTouch = lastTouch;
        this.downTouch = downTouch;
        this.touchSlop = touchSlop;
        this.container = container;
        this.onTapAction = onTapAction;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                //按下时停止吸附动画
                if (this.snapAnimator[0] != null) {
                    this.snapAnimator[0].cancel();
                    this.snapAnimator[0] = null;
                }

                // Resetting here makes each press start as a potential tap. Once set to true, the
                // flag stays set until the next down event.
                this.dragHadMove[0] = false;

                //记录接触点
                this.lastTouch[0] = event.getRawX();
                this.lastTouch[1] = event.getRawY();
                this.downTouch[0] = this.lastTouch[0];
                this.downTouch[1] = this.lastTouch[1];
                // Returning true on down is what makes the view go on receiving the move and up
                // events of this gesture.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                //Touch coordinate changes
                final float deltaX = event.getRawX() - this.lastTouch[0];
                final float deltaY = event.getRawY() - this.lastTouch[1];

                // The slop is measured from the press point, not from the last event, so many
                // small moves still add up to a drag. For example, with touchSlop 8, moves of 5 px
                // and then 10 px give distances 5 and 15. Only the second move counts as a drag,
                // and the view then shifts only by that event's 10 px delta.
                final float downDistance = (float) Math.hypot(
                        event.getRawX() - this.downTouch[0],
                        event.getRawY() - this.downTouch[1]
                );
                if (downDistance > this.touchSlop) this.dragHadMove[0] = true;

                if (this.dragHadMove[0]) {
                    //Drag object
                    v.setTranslationX(v.getTranslationX() + deltaX);
                    v.setTranslationY(v.getTranslationY() + deltaY);

                    AudioAppUtils.keepViewInBounds(v, container);
                }

                // lastTouch is updated even while still under the slop, so movement before the
                // drag starts is never applied to the view.
                this.lastTouch[0] = event.getRawX();
                this.lastTouch[1] = event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!this.dragHadMove[0]) {
                    //点击
                    this.onTapAction.run();
                    return true;
                }
                //拖动后的动画
                //保证不出边界
                AudioAppUtils.keepViewInBounds(v, container);
                //贴边效果
                AudioAppUtils.animateSnapToEdge(v, container, this.snapAnimator);
                return true;
            }
            // A cancelled gesture never counts as a tap; only a real drag is tidied up and
            // snapped.
            case MotionEvent.ACTION_CANCEL: {
                if (this.dragHadMove[0]) {
                    AudioAppUtils.keepViewInBounds(v, container);
                    AudioAppUtils.animateSnapToEdge(v, container, this.snapAnimator);
                }
                return true;
            }
            default: {break;}
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }
}
