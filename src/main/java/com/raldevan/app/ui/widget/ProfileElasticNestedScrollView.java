/*
 * Adds an elastic pull-down to a NestedScrollView: while the content is at its top, a downward
 * drag stretches a cover view's height and shifts the content child and any follower views down by
 * the same pixels. Touch handling sits in dispatchTouchEvent, before children or the scroll view
 * see the event. It shares pullDistance with onScrollChanged, the pull animators and applyPull.
 * Releasing past a threshold starts a profile fetch and holds a partial pull; otherwise the pull
 * animates back to zero. Every scroll change also updates the host fragment's title alpha or
 * header collapse state, reached by casting the listener objects.
 */
package com.raldevan.app.ui.widget;

import app.ui.handlers.ActivityResultHandler;

import app.ui.handlers.MallProfileFragment;

import app.ui.handlers.MultiStateAnimatorListener;

import app.callbacks.ProfileScrollListener;
import app.callbacks.RefreshListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;

public class ProfileElasticNestedScrollView extends NestedScrollView {

    public static final int DEFAULT_STATE = 0;

    /**
     * Largest pull, 120dp; pullDistance is clamped to [0, maxPullPx].
     */
    public final float maxPullPx;
    /**
     * Release threshold for a refresh, 72dp. A refresh also parks the pull at 55% of it.
     */
    public final float refreshThresholdPx;
    public final int touchSlop;

    public float lastRawY;
    /**
     * Damped pull in pixels, shared by touch handling, onScrollChanged, the animators and
     * applyPull.
     */
    public float pullDistance;
    public boolean pulling;
    public boolean refreshing;
    /**
     * Set on down when the press lands on a clickable, long-clickable or focusable view. The pull
     * then needs three times the touch slop to start.
     */
    public boolean pullAllowed;
    @Nullable public ValueAnimator pullAnimator;
    public RefreshListener refreshListener;

    public ProfileScrollListener scrollListener;
    public View stretchTarget;
    public final ArrayList pullFollowViews = new ArrayList<>();
    /**
     * Unstretched cover height in pixels, read from a dimension resource.
     */
    public int stretchBaseHeight;
    public boolean baseHeightResolved;

    public ProfileElasticNestedScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        maxPullPx = 120f * density;
        refreshThresholdPx = 72f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (!baseHeightResolved) {
            stretchBaseHeight = context.getResources().getDimensionPixelSize(
                    com.raldevan.app.R.dimen.profile_detail_xml_profile_cover_height);
            baseHeightResolved = true;
        }
    }

    /** 查找坐标处最深层的可见子视图。 */
    @Nullable
    public static View findChildAt(ViewGroup vg, float x, float y) {
        // Children are tried from last to first, topmost in drawing order first. The point is
        // moved into each child's space using its position and scroll offset. A matching group
        // returns its deepest hit, or itself when no descendant contains the point.
        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            View child = vg.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            float localX = x - child.getLeft() + child.getScrollX();
            float localY = y - child.getTop() + child.getScrollY();
            if (localX < 0 || localY < 0 || localX >= child.getWidth() || localY >= child.getHeight()) {
                continue;
            }
            if (child instanceof ViewGroup) {
                View deep = findChildAt((ViewGroup) child, localX, localY);
                if (deep != null) {
                    return deep;
                }
            }
            return child;
        }
        return null;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                pulling = false;
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                // 按在可点击的视图上时，需要更大的位移才开始下拉
                boolean pullAllowedLocal = false;
                if (child instanceof ViewGroup) {
                    // Converts the touch into the content child's coordinates, adding this view's
                    // scroll.
                    float x = ev.getX() + getScrollX() - child.getLeft();
                    float y = ev.getY() + getScrollY() - child.getTop();
                    View target = findChildAt((ViewGroup) child, x, y);
                    // Climbs from the hit view until an interactive one is found or this view is
                    // reached.
                    while (target != null && target != this) {
                        if (!target.isClickable() && !target.isLongClickable()
                                && !target.isFocusable()) {
                            ViewParent parent = target.getParent();
                            target = parent instanceof View ? (View) parent : null;
                        } else {
                            pullAllowedLocal = true;
                            break;
                        }
                    }
                }
                pullAllowed = pullAllowedLocal;
                // A running snap-back or refresh animation is stopped so the finger takes over at
                // the current pull. A nonzero pullDistance then resumes pulling on the first move
                // without any slop.
                cancelAnimator();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawY = ev.getRawY();
                // lastRawY advances on every move, even while refreshing, so each delta covers
                // only the latest step in screen coordinates.
                float deltaY = rawY - lastRawY;
                lastRawY = rawY;
                if (refreshing) {
                    break;
                }
                boolean topOfContent = getScrollY() <= 0;
                if (topOfContent && (pullDistance > 0 || deltaY > 0)) {
                    if (!pulling) {
                        // The slop is compared with a single move's delta, not with the distance
                        // since the down event.
                        int slop = pullAllowed ? touchSlop * 3 : touchSlop;
                        if (deltaY > slop || pullDistance > 0) {
                            pulling = true;
                        } else {
                            break;
                        }
                    }
                    // Damping: 100px of finger travel adds 45px of pull, so reaching maxPullPx
                    // takes about 267dp. Upward moves shrink the pull, never below 0.
                    pullDistance += deltaY * .45f;
                    pullDistance = Math.max(0, Math.min(pullDistance, maxPullPx));
                    applyPull(pullDistance);
                    // Ancestors are kept from taking the gesture while the cover is stretched.
                    if (pullDistance > 0 && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (!topOfContent && pullDistance > 0) {
                    pullDistance = 0f;
                    applyPull(pullDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh needs an active pull past the threshold, content at the top, no
                // refresh already running, and a listener.
                boolean shouldRefresh = pulling && pullDistance >= refreshThresholdPx
                        && getScrollY() <= 0 && !refreshing && refreshListener != null;
                pulling = false;
                pullAllowed = false;
                if (shouldRefresh) {
                    refreshing = true;
                    // refreshListener must be an ActivityResultHandler. Its fragment's profile
                    // fetch is called directly.
                    ActivityResultHandler handler = (ActivityResultHandler) refreshListener;
                    boolean debug = MallProfileFragment.debugFlag;
                    handler.fragment.fetchUserProfile(true);
                    // 刷新期间停留在部分下拉的位置
                    float refreshPull = Math.min(pullDistance, refreshThresholdPx * .55f);
                    cancelAnimator();
                    pullAnimator = ValueAnimator.ofFloat(pullDistance, refreshPull);
                    pullAnimator.setDuration(180L);
                    pullAnimator.addUpdateListener(new StretchAnimatorListener(this, 0));
                    pullAnimator.start();
                } else if (pullDistance > .5f) {
                    animateBack();
                }
                break;
        }
        // Events always continue to the scroll view, so it and its children still receive them
        // alongside the pull.
        return super.dispatchTouchEvent(ev);
    }

    public float getPullPx() {
        return pullDistance;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling away from the top cancels any animation and clears the pull at once.
        if (t > 0 && pullDistance > 0) {
            cancelAnimator();
            pullDistance = 0f;
            applyPull(pullDistance);
        }
        if (scrollListener != null) {
            // scrollListener must be an ActivityResultHandler, and each scroll updates its
            // fragment's views directly.
            MallProfileFragment fragment = ((ActivityResultHandler) scrollListener).fragment;
            TextView titleView = fragment.titleView;
            // 根据锚点视图底部相对顶栏的位置调整标题透明度
            if (titleView != null && fragment.anchorView != null) {
                View topBar = fragment.topBarView;
                if (topBar != null) {
                    if (topBar.getWidth() > 0 && fragment.topBarView.getHeight() > 0) {
                        int[] anchorLocation = new int[2];
                        int[] topBarLocation = new int[2];
                        fragment.anchorView.getLocationOnScreen(anchorLocation);
                        fragment.topBarView.getLocationOnScreen(topBarLocation);
                        // The ratio is how far the anchor's screen bottom lies below the top bar's
                        // screen top, in top-bar heights, clamped to [0, 1]. Example: a top bar at
                        // y 0 with height 100 and an anchor bottom at 40 give alpha 0.4.
                        float ratio = ((float) (fragment.anchorView.getHeight() + anchorLocation[1])
                                - topBarLocation[1]) / Math.max(fragment.topBarView.getHeight(), 1);
                        float alpha = 0f;
                        if (!(ratio < 0f)) {
                            alpha = 1f;
                            if (!(ratio > 1f)) {
                                alpha = ratio;
                            }
                        }
                        fragment.titleView.setAlpha(alpha);
                    } else {
                        fragment.titleView.setAlpha(0f);
                    }
                }
            }
            // Without an anchor view, the header collapse state is driven instead. At t of 2 or
            // less the header is expanded and nothing further runs.
            if (fragment.anchorView == null) {
                if (!fragment.isHeaderCollapsed) {
                    fragment.updateStickyClip(t);
                }
                if (t <= 2) {
                    fragment.setHeaderCollapsed(false);
                    return;
                }
                View section;
                if (fragment.getView() != null) {
                    section = fragment.getView().findViewById(2131297509);
                } else {
                    section = null;
                }
                if (section != null) {
                    int[] location = new int[2];
                    section.getLocationOnScreen(location);
                    // The flag passed is true exactly when the section's screen bottom sits above
                    // the spacer height plus the collapsible top margin.
                    fragment.setHeaderCollapsed(section.getHeight() + location[1]
                            < fragment.spacerHeight + fragment.getResources().getDimensionPixelSize(com.raldevan.app.R.dimen.profile_collapsible_margin_top));
                }
            }
        }
    }

    public void setOnProfileScrollListener(ProfileScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setStretchTargets(View target) {
        stretchTarget = target;
    }

    public void setPullFollowViews(View... views) {
        // Replaces any earlier followers. A null array leaves the list empty, and null entries are
        // skipped.
        pullFollowViews.clear();
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                pullFollowViews.add(view);
            }
        }
    }

    public final void animateBack() {
        cancelAnimator();
        // A pull of half a pixel or less snaps to 0 without animating.
        if (pullDistance <= .5f) {
            pullDistance = 0f;
            applyPull(pullDistance);
            return;
        }
        pullAnimator = ValueAnimator.ofFloat(pullDistance, 0f);
        pullAnimator.setDuration(240L);
        pullAnimator.addUpdateListener(new StretchAnimatorListener(this, 1));
        pullAnimator.addListener(new MultiStateAnimatorListener(2, this));
        pullAnimator.start();
    }

    public final void cancelAnimator() {
        // Only a running animator is cancelled and released; a finished one stays referenced until
        // it is replaced.
        if (pullAnimator != null && pullAnimator.isRunning()) {
            pullAnimator.cancel();
            pullAnimator = null;
        }
    }

    /** 拉伸封面高度并让内容与跟随视图一起下移。 */
    public final void applyPull(float distance) {
        // Rounded to whole pixels so the cover height and every translation use the same value.
        // Example: 30.6 becomes 31, so the cover is stretchBaseHeight + 31 and the content and
        // followers shift 31px down.
        int pull = Math.round(distance);
        View target = stretchTarget;
        if (target != null) {
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            // Layout params are set only when the height actually changes, since setLayoutParams
            // requests a new layout.
            if (layoutParams != null && layoutParams.height != stretchBaseHeight + pull) {
                layoutParams.height = stretchBaseHeight + pull;
                target.setLayoutParams(layoutParams);
            }
            // Clip bounds are removed while the cover is stretched so the taller cover is drawn in
            // full.
            if (pull > 0) {
                target.setClipBounds(null);
            }
        }
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY((float) pull);
        }
        for (View view : (ArrayList<View>) pullFollowViews) {
            view.setTranslationY((float) pull);
        }
    }
}
