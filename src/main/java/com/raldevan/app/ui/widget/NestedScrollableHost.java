/*
 * Lets a ViewPager2 that is a direct child of this host keep the drags it can still consume while
 * it sits inside an outer ViewPager2. On each intercept pass the host walks up to the nearest
 * ancestor ViewPager2, and does so only if that pager accepts user input. A down event then blocks
 * ancestor interception. A move past the touch slop decides, by the dominant axis and by whether
 * the inner or outer pager can scroll in the drag direction, whether to keep blocking or to
 * release the gesture. The host never intercepts on its own: it returns the FrameLayout default
 * and steers the outcome only through requestDisallowInterceptTouchEvent.
 */
package com.raldevan.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public final class NestedScrollableHost extends FrameLayout {
    public final int touchSlop;
    /**
     * Position of the down event in this view's coordinates. Each move delta is measured from it,
     * not from the previous move.
     */
    public float initialX;
    public float initialY;

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only direct children are checked, and the first ViewPager2 found wins. With none, the inner
     * side is treated as unable to scroll.
     */
    private ViewPager2 getChildViewPager() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof ViewPager2) {
                return (ViewPager2) childAt;
            }
        }
        return null;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // 向上查找最近的外层 ViewPager2
        View parent = this;
        ViewPager2 parentViewPager;
        // Stops at the first ViewPager2 ancestor, or with null once a parent is not a View, such
        // as the view root.
        while (true) {
            if (!(parent.getParent() instanceof View)) {
                parentViewPager = null;
                break;
            }
            View parentCandidate = (View) parent.getParent();
            if (parentCandidate instanceof ViewPager2) {
                parentViewPager = (ViewPager2) parentCandidate;
                break;
            }
            parent = parentCandidate;
        }
        // Without an ancestor ViewPager2, or when its input is disabled, no branch runs and the
        // event passes through untouched.
        if (parentViewPager != null && parentViewPager.isUserInputEnabled()) {
            int orientation = parentViewPager.getOrientation();
            int actionMasked = event.getActionMasked();
            // Action codes 0 and 2 are ACTION_DOWN and ACTION_MOVE. On down, ancestors stay
            // blocked until the first decisive move.
            if (actionMasked == 0) {
                this.initialX = event.getX();
                this.initialY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (actionMasked == 2) {
                float dx = event.getX() - this.initialX;
                float dy = event.getY() - this.initialY;
                boolean isVpHorizontal = (orientation == ViewPager2.ORIENTATION_HORIZONTAL);
                // Movement along the outer pager's axis counts half, so that axis must move twice
                // as far to dominate. Example with a horizontal outer pager and slop 8: dx 20, dy
                // 10 gives 10 and 10, past the slop, and the same-axis branch runs. dx 10, dy 10
                // gives 5 and 10 and counts as cross-axis.
                float scaledDx = Math.abs(dx) * (isVpHorizontal ? .5f : 1f);
                float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : .5f);
                float slop = this.touchSlop;
                if (scaledDx > slop || scaledDy > slop) {
                    // A cross-axis move lets any ancestor scrolling on that axis take the gesture.
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Signed delta along the shared axis. A positive delta, with the finger
                        // moving right or down, asks whether content can scroll toward its start,
                        // direction -1.
                        float delta = isVpHorizontal ? dx : dy;
                        ViewPager2 childVp2 = getChildViewPager();
                        boolean childCanScroll;
                        if (childVp2 == null) {
                            childCanScroll = false;
                        } else {
                            int childDirection = delta > 0 ? -1 : 1;
                            childCanScroll = orientation == ViewPager2.ORIENTATION_HORIZONTAL
                                    ? childVp2.canScrollHorizontally(childDirection)
                                    : childVp2.canScrollVertically(childDirection);
                        }
                        // The inner pager can still move, so ancestors stay blocked and it
                        // receives the drag.
                        if (childCanScroll) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // 内层无法滚动时，只有外层仍可滚动才交给父级拦截
                            int direction = delta > 0 ? -1 : 1;
                            boolean parentCanScroll = orientation == ViewPager2.ORIENTATION_HORIZONTAL
                                    ? parentViewPager.canScrollHorizontally(direction)
                                    : parentViewPager.canScrollVertically(direction);
                            if (parentCanScroll) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                // When neither pager can move in that direction, ancestors remain
                                // blocked.
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
