/*
 * Adds equal gaps between the cells of a grid RecyclerView. The offsets come from each item's
 * adapter position, the span count and the spacing. Every kind takes the same calculation: the
 * column gets split left and right offsets, and every row after the first gets a top gap.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int kind;
    public final int spanCount;
    public final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                // Clamped so the modulo and division below never divide by zero, and a negative
                // spacing is treated as none.
                this.spanCount = Math.max(1, spanCount);
                this.spacing = Math.max(0, spacing);
                break;
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (kind) {
            case 0: {
                int p = parent.getChildAdapterPosition(view);
                // -1 means the view currently has no adapter position, so its offsets are left
                // unchanged.
                if (p == -1) {
                    return;
                }
                if (spacing <= 0) {
                    return;
                }
                // With spacing 12 and span 3, column 0 gets left 0 and right 8, column 1 gets 4
                // and 4, and column 2 gets 8 and 0. Each inner gap then totals 12 and the outer
                // edges get 0.
                int col = p % spanCount;
                // 等间距算法：每列占 left = col*sp/span, right = sp-(col+1)*sp/span
                outRect.left = col * spacing / spanCount;
                outRect.right = spacing - (col + 1) * spacing / spanCount;
                // Positions 0 to spanCount-1 form the first row and get no top gap.
                if (p >= spanCount) {
                    outRect.top = spacing;
                }
                return;
            }
            default: {
                int p = parent.getChildAdapterPosition(view);
                if (p == -1) {
                    return;
                }
                if (spacing <= 0) {
                    return;
                }
                int col = p % spanCount;
                // 等间距算法：每列占 left = col*sp/span, right = sp-(col+1)*sp/span
                outRect.left = col * spacing / spanCount;
                outRect.right = spacing - (col + 1) * spacing / spanCount;
                if (p >= spanCount) {
                    outRect.top = spacing;
                }
                return;
            }
        }
    }
}
