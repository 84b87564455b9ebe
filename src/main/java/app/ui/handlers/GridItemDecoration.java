/*
 * Item decoration that splits the UserHomeFragment's gridSpacing between neighbouring cells of a
 * three-column grid.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridItemDecoration extends RecyclerView.ItemDecoration {

    public final UserHomeFragment config;

    public GridItemDecoration(UserHomeFragment config) {
        this.config = config;
    }

    // Spreads the spacing evenly over a three-column grid; rows after the first get top spacing.
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1) comes back for views without a known adapter position, such as items
        // being removed; they keep zero offsets.
        if (pos < 0) return;
        int column = pos % 3;
        int s = this.config.gridSpacing;
        // With spacing 30, columns 0, 1, 2 get left/right 0/20, 10/10 and 20/0, so every gap is
        // 30.
        outRect.left = column * s / 3;
        outRect.right = s - (column + 1) * s / 3;
        if (pos >= 3) {
            outRect.top = s;
        }
    }
}
