/*
 * A RecyclerView item-touch listener inside the video feed fragment. It claims a gesture once the
 * gesture is mostly horizontal, has moved past the touch slop, and heads outward from the edge
 * pages of the horizontal pager. downX, downY and intercepting carry state across the events of
 * one gesture. They are reset on down, on up and cancel, and whenever the pager is unavailable.
 */
package app.ui.handlers;

import android.view.MotionEvent;

import androidx.viewpager2.widget.ViewPager2;
import androidx.recyclerview.widget.RecyclerView;

public final class ViewPagerTouchInterceptor implements RecyclerView.OnItemTouchListener {
    /**
     * Distance in pixels that a move must reach on either axis before a decision is made.
     */
    public final int touchSlop;
    public final VideoFeedFragment fragment;
    public float downX;
    public float downY;
    public boolean intercepting;

    public ViewPagerTouchInterceptor(VideoFeedFragment videoFeedFragment, int touchSlop) {
        this.fragment = videoFeedFragment;
        this.touchSlop = touchSlop;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // Only ACTION_UP (1) and ACTION_CANCEL (3) end the gesture and clear the flag.
        if (actionMasked != 1 && actionMasked != 3) {
            return;
        }
        this.intercepting = false;
    }

    // Takes over horizontal swipes that would move the pager past its first or second page.
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        ViewPager2 viewPager2 = this.fragment.horizontalPager;
        // With no pager, or with user input turned off on it, gestures are never claimed.
        if (viewPager2 == null || !viewPager2.isUserInputEnabled()) {
            this.intercepting = false;
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // ACTION_DOWN (0) records the start point and never claims the gesture.
        if (actionMasked == 0) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            this.intercepting = false;
            return false;
        }
        if (actionMasked != 3 && actionMasked != 1) {
            // Actions other than ACTION_MOVE (2), such as extra pointers, keep the decision
            // already made.
            if (actionMasked != 2) {
                return this.intercepting;
            }
            float deltaX = motionEvent.getX() - this.downX;
            float deltaY = motionEvent.getY() - this.downY;
            // The decision is made once per gesture. After it becomes true it stays true until up
            // or cancel.
            if (!this.intercepting) {
                float slop = this.touchSlop;
                // A tie between the two axes counts as horizontal. For example, with slop 8, a
                // move of deltaX 12 and deltaY 5 on page 0 is claimed, while deltaX -12 on page 0
                // is not.
                if ((Math.abs(deltaX) >= slop || Math.abs(deltaY) >= slop) && Math.abs(deltaY) <= Math.abs(deltaX)) {
                    int currentItem = this.fragment.horizontalPager.getCurrentItem();
                    if ((currentItem <= 0 && deltaX > 0.0f) || (currentItem >= 1 && deltaX < 0.0f)) {
                        this.intercepting = true;
                    }
                }
            }
            return this.intercepting;
        }
        // Up and cancel report whether the gesture was claimed, then reset the flag for the next
        // gesture.
        boolean wasIntercepting = this.intercepting;
        this.intercepting = false;
        return wasIntercepting;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
