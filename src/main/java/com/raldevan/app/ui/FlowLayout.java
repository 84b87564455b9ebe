/*
 * A ViewGroup that lays out children left to right and wraps to a new row when the next child
 * would overflow the width inside the padding. onMeasure and onLayout apply the same wrap test, so
 * each child is placed where its size was counted. Gone children are skipped in both passes.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    public int horizontalSpacing;
    public int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // 8dp rounded to whole pixels, used for both gaps; at density 2.75 this gives 22 + 0.5 =
        // 22.5, truncated to 22.
        int h = (int) ((8 * context.getResources().getDisplayMetrics().density) + 0.5f);
        horizontalSpacing = h;
        verticalSpacing = h;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Mode 0 is UNSPECIFIED, so the row width is unlimited and every child stays on one row.
        int parentWidth = widthMode == 0 ? Integer.MAX_VALUE : Math.max(0, availableWidth - getPaddingLeft() - getPaddingRight());
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int maxLineWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // lineWidth > 0 keeps a child wider than the row on its own row instead of opening
                // an empty row first. With parentWidth 100, spacing 8 and three children 40 wide,
                // lineWidth goes 48, then 96, and 96 + 40 = 136 > 100, so the third child wraps.
                if (lineWidth > 0 && lineWidth + childWidth > parentWidth) {
                    totalHeight += lineHeight + verticalSpacing;
                    lineWidth = 0;
                    lineHeight = 0;
                }
                lineHeight = Math.max(lineHeight, childHeight);
                lineWidth += childWidth + horizontalSpacing;
                // lineWidth always carries one trailing gap, which is subtracted here so the
                // widest row is counted without it (88 in the example above).
                maxLineWidth = Math.max(maxLineWidth, lineWidth - horizontalSpacing);
            }
        }
        // The last row's height is added here, because rows are only added to totalHeight when a
        // wrap happens.
        int targetHeight = getPaddingTop() + totalHeight + lineHeight + getPaddingBottom();
        // With no visible children the height is the padding only.
        if (childCount == 0 || maxLineWidth == 0) {
            targetHeight = getPaddingTop() + getPaddingBottom();
        }
        int measuredWidth = availableWidth;
        // 1073741824 is EXACTLY; in other modes the width shrinks to the widest row plus padding
        // but never exceeds the offered size.
        if (widthMode != 1073741824) {
            measuredWidth = Math.min(availableWidth, getPaddingLeft() + maxLineWidth + getPaddingRight());
        }
        setMeasuredDimension(measuredWidth, resolveSize(targetHeight, heightMeasureSpec));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the final bounds, which can differ from the width seen in
        // onMeasure.
        int availableWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int currentLeft = getPaddingLeft();
        int currentTop = getPaddingTop();
        int lineHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Same rule as in onMeasure: wrap only when the row already holds a child and this
                // child would pass the right padding edge.
                if (currentLeft > getPaddingLeft() && currentLeft + childWidth > getPaddingLeft() + availableWidth) {
                    currentLeft = getPaddingLeft();
                    currentTop += lineHeight + verticalSpacing;
                    lineHeight = 0;
                }
                child.layout(currentLeft, currentTop, currentLeft + childWidth, currentTop + childHeight);
                currentLeft += childWidth + horizontalSpacing;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
    }
}
