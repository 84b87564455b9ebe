/*
 * Places joystick views, a speed icon, a badge and any other children by overriding onLayout,
 * while FrameLayout still does the measuring. The five view fields are set by the setters, or
 * filled from the children during a layout pass while any of them is still null. Placement follows
 * a fixed order: the left and right rockers come first, because their edges bound where the speed
 * icon may go. Leftover RockerView3 children come next, and every other visible child is centred
 * last. Each view placed here is centred vertically on the full height.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import app.rocker.RockerView3;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 自定义布局：负责查找左右摇杆、中央摇杆、speed 图标和 higo 图标，并在布局阶段重新摆放这些控件的位置。
 */

public final class RockerLayout extends FrameLayout {
    public View leftRocker;
    public View rightRocker;
    public View centerRocker;
    public View higoView;
    public View speedView;
    /**
     * Converted to pixels once, using the display metrics at construction.
     */
    public final int speedMinMargin;

    public RockerLayout(Context context) {
        super(context);
        // With clipping off for children and for padding, a child placed partly over the padding
        // or past the bounds still draws.
        this.setClipChildren(false);

        this.setClipToPadding(false);

        // speed 图标与摇杆之间至少保留的水平距离（30dp）。
        this.speedMinMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30.0F,
                this.getResources().getDisplayMetrics()
        );
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 第一步：若有关键组件尚未确定，则在子视图中查找左、右、中央摇杆以及 higo、speed 图标，
        // 摇杆按 footer 物理槽位区分左 / 右 / 中央。
        if (this.leftRocker == null || this.rightRocker == null || this.centerRocker == null || this.higoView == null || this.speedView == null) {
            View firstRocker = null;
            View lastRocker = null;
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (child == null) {
                    continue;
                }
                // The first matching child wins for the badge and for speed; later matches are
                // laid out as ordinary children.
                if (this.higoView == null && child instanceof AnimatedBadgeView) {
                    this.higoView = child;
                }
                if (this.speedView == null && (child instanceof SpeedGaugeView || child instanceof SpeedToggleView)) {
                    this.speedView = child;
                }
                if (child instanceof RockerView3) {
                    if (firstRocker == null) {
                        firstRocker = child;
                    }
                    lastRocker = child;
                    // Slot names compare without case. A child whose slot lookup throws still
                    // counts as first or last rocker but fills no slot.
                    try {
                        String slot = ((RockerView3) child).getFooterPhysicalSlot();
                        if (this.leftRocker == null && "left".equalsIgnoreCase(slot)) {
                            this.leftRocker = child;
                        } else if (this.rightRocker == null && "right".equalsIgnoreCase(slot)) {
                            this.rightRocker = child;
                        } else if (this.centerRocker == null && "center".equalsIgnoreCase(slot)) {
                            this.centerRocker = child;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // With a single rocker that has no slot, left and right both point at it. The
            // reassignment below then does not run, and the right-rocker placement, which runs
            // second, decides where the view ends up.
            if (this.leftRocker == null) {
                this.leftRocker = firstRocker;
            }
            if (this.rightRocker == null) {
                this.rightRocker = lastRocker;
            }
            // 至少有两个摇杆但左右未区分开时，取第一个和最后一个摇杆作为左右摇杆。
            ArrayList<View> allRockers = new ArrayList<>();
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (child instanceof RockerView3) {
                    allRockers.add(child);
                }
            }
            if (allRockers.size() >= 2 && (this.leftRocker == null || this.rightRocker == null || this.leftRocker == this.rightRocker)) {
                // Example: two rockers where only the second reports "left". Left is then the
                // second and right falls back to the last, which is also the second. Because they
                // are equal, this resets left to the first rocker and right to the second.
                this.leftRocker = allRockers.get(0);
                this.rightRocker = (View) app.util.InlineHelpers.fromEnd(1, allRockers);
            }
        }

        // 记录当前 FrameLayout 的可用宽高与中心点。
        int width = right - left;
        int height = bottom - top;
        // Coordinates are relative to this layout, as child.layout expects, and the centre ignores
        // padding.
        int centerX = width / 2;
        int centerY = height / 2;
        // Only left and right padding bound the content area; top and bottom padding are not used
        // anywhere in placement.
        int horizontalPadding = this.getPaddingLeft();
        int rightEdge = width - this.getPaddingRight();

        // laidOutRockers 记录“已经摆放过的摇杆”，避免它们在后面的第二轮处理里被再次重复摆放。
        HashSet<View> laidOutRockers = new HashSet<>();

        // 第二步摆放左摇杆，靠左对齐到内容区域边界。
        int leftBoundary = horizontalPadding;
        // Visibility 8 is View.GONE. A gone left rocker is not placed, and leftBoundary stays at
        // the padding edge.
        if (this.leftRocker != null && this.leftRocker.getVisibility() != 8) {
            int rockerWidth = this.leftRocker.getMeasuredWidth();
            int rockerHeight = this.leftRocker.getMeasuredHeight();
            int rockerTop = centerY - rockerHeight / 2;
            this.leftRocker.layout(horizontalPadding, rockerTop, horizontalPadding + rockerWidth, rockerTop + rockerHeight);
            // The left rocker's right edge becomes the lower bound for the speed icon.
            leftBoundary = horizontalPadding + rockerWidth;
            laidOutRockers.add(this.leftRocker);
        }

        // 第三步摆放右摇杆，默认靠右对齐到内容区域边界。
        int rightBoundary = rightEdge;
        if (this.rightRocker != null && this.rightRocker.getVisibility() != 8) {
            int rockerWidth = this.rightRocker.getMeasuredWidth();
            int rockerHeight = this.rightRocker.getMeasuredHeight();
            int rockerTop = centerY - rockerHeight / 2;
            this.rightRocker.layout(rightEdge - rockerWidth, rockerTop, rightEdge, rockerTop + rockerHeight);
            // The right rocker's left edge becomes the reference the speed icon is fitted against.
            rightBoundary = rightEdge - rockerWidth;
            laidOutRockers.add(this.rightRocker);
        }

        // 中央摇杆居中摆放。
        if (this.centerRocker != null && this.centerRocker.getVisibility() != 8) {
            int componentWidth = this.centerRocker.getMeasuredWidth();
            int componentHeight = this.centerRocker.getMeasuredHeight();
            int componentLeft = centerX - componentWidth / 2;
            int componentTop = centerY - componentHeight / 2;
            this.centerRocker.layout(componentLeft, componentTop, componentLeft + componentWidth, componentTop + componentHeight);
            // A centre view set through the setter that is not a RockerView3 is not recorded here.
            // The final pass still skips it, because it compares identity.
            if (this.centerRocker instanceof RockerView3) {
                laidOutRockers.add(this.centerRocker);
            }
        }

        // 第四步将 higo 图标居中摆放。
        if (this.higoView != null && this.higoView.getVisibility() != 8) {
            int higoWidth = this.higoView.getMeasuredWidth();
            int higoHeight = this.higoView.getMeasuredHeight();
            int higoLeft = centerX - higoWidth / 2;
            int higoTop = centerY - higoHeight / 2;
            this.higoView.layout(higoLeft, higoTop, higoLeft + higoWidth, higoTop + higoHeight);
        }

        // 第五步摆放速度图标：放在右摇杆左侧并留出 speedMinMargin，
        // 但不越过左摇杆右侧加间距的位置。
        if (this.speedView != null && this.speedView.getVisibility() != 8) {
            int iconWidth = this.speedView.getMeasuredWidth();
            int iconHeight = this.speedView.getMeasuredHeight();
            // Example: width 1000 px, no padding, both rockers 200 px wide, margin 90 px (30 dp at
            // density 3), icon 100 px. idealLeft = 800 - 90 - 100 = 610 and minimumLeft = max(0,
            // 200 + 90) = 290, so the icon sits at 610. When idealLeft falls below minimumLeft,
            // the minimum wins and the icon moves right, toward the right rocker.
            int rightReference = this.rightRocker != null && this.rightRocker.getVisibility() != 8 ? rightBoundary : rightEdge;
            int idealLeft = rightReference - this.speedMinMargin - iconWidth;
            int safeLeft = this.getPaddingLeft();
            int minimumLeft = Math.max(safeLeft, leftBoundary + this.speedMinMargin);
            int iconLeft = Math.max(idealLeft, minimumLeft);
            int iconTop = centerY - iconHeight / 2;
            this.speedView.layout(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        }

        // 第六步处理尚未摆放的其他 RockerView3，按子视图顺序分配位置。
        ArrayList<View> unlaidOutRockers = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child instanceof RockerView3 && !laidOutRockers.contains(child)) {
                unlaidOutRockers.add(child);
            }
        }
        if (!unlaidOutRockers.isEmpty()) {
            // Example with three leftover rockers A, B and C: A goes to the left padding edge, C
            // to the right edge, and B is centred.
            if (unlaidOutRockers.size() == 1) {
                // 只剩一个摇杆时，直接贴靠右侧边界摆放。
                View remainingRocker = unlaidOutRockers.get(0);
                if (remainingRocker.getVisibility() != 8) {
                    int rockerWidth = remainingRocker.getMeasuredWidth();
                    int rockerHeight = remainingRocker.getMeasuredHeight();
                    int rockerTop = centerY - rockerHeight / 2;
                    remainingRocker.layout(rightEdge - rockerWidth, rockerTop, rightEdge, rockerTop + rockerHeight);
                }
            } else {
                // 两个及以上摇杆时：
                // 第一个未摆放摇杆靠左侧摆放；
                // 最后一个未摆放摇杆靠右侧摆放；
                // 中间其余的摇杆统一居中。
                View firstUnlaid = unlaidOutRockers.get(0);
                View lastUnlaid = (View) app.util.InlineHelpers.fromEnd(1, unlaidOutRockers);
                if (firstUnlaid.getVisibility() != 8) {
                    int rockerWidth = firstUnlaid.getMeasuredWidth();
                    int rockerHeight = firstUnlaid.getMeasuredHeight();
                    int rockerTop = centerY - rockerHeight / 2;
                    firstUnlaid.layout(horizontalPadding, rockerTop, horizontalPadding + rockerWidth, rockerTop + rockerHeight);
                }
                if (lastUnlaid.getVisibility() != 8) {
                    int rockerWidth = lastUnlaid.getMeasuredWidth();
                    int rockerHeight = lastUnlaid.getMeasuredHeight();
                    int rockerTop = centerY - rockerHeight / 2;
                    lastUnlaid.layout(rightEdge - rockerWidth, rockerTop, rightEdge, rockerTop + rockerHeight);
                }
                for (int i = 1; i < unlaidOutRockers.size() - 1; i++) {
                    View middleRocker = unlaidOutRockers.get(i);
                    if (middleRocker.getVisibility() != 8) {
                        int rockerWidth = middleRocker.getMeasuredWidth();
                        int rockerHeight = middleRocker.getMeasuredHeight();
                        int rockerLeft = centerX - rockerWidth / 2;
                        int rockerTop = centerY - rockerHeight / 2;
                        middleRocker.layout(rockerLeft, rockerTop, rockerLeft + rockerWidth, rockerTop + rockerHeight);
                    }
                }
            }
        }

        // 最后把其余不属于摇杆 / speed / higo / 中央摇杆的可见子视图居中摆放。
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child == null || child.getVisibility() == 8) {
                continue;
            }
            // Every RockerView3 is skipped, since the passes above handled them, and so are the
            // five assigned views, matched by identity, which covers non-rocker views set through
            // the setters.
            if (child instanceof RockerView3 || child == this.leftRocker || child == this.rightRocker || child == this.centerRocker || child == this.higoView || child == this.speedView) {
                continue;
            }
            int rockerWidth = child.getMeasuredWidth();
            int rockerHeight = child.getMeasuredHeight();
            int childLeft = centerX - rockerWidth / 2;
            int childTop = centerY - rockerHeight / 2;
            child.layout(childLeft, childTop, childLeft + rockerWidth, childTop + rockerHeight);
        }
    }

    /**
     * None of these setters requests a layout, so a new value takes effect on the next layout
     * pass. Setting all five fields stops the child scan, but the fallback step may still replace
     * the left and right rockers.
     */
    public void setCenterRocker(View centerRocker) {
        this.centerRocker = centerRocker;
    }

    public void setHigo(View higoView) {
        this.higoView = higoView;
    }

    public void setLeftRocker(View leftRocker) {
        this.leftRocker = leftRocker;
    }

    public void setRightRocker(View rightRocker) {
        this.rightRocker = rightRocker;
    }

    public void setSpeed(View speedView) {
        this.speedView = speedView;
    }

}
