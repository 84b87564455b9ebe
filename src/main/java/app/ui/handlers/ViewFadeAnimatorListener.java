/*
 * Applies the end state of a thumb or dot animation on a row holder. The animated view is hidden
 * when it should not be visible, and the bar height is set from offset. When the view stays
 * visible, the size from extent is set before positioning it at the current fill width.
 */
package app.ui.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * At animation end, applies the final layout to a FavoritesController (kind 0) or a
 * VideoDetailPresenter (any other kind). The view is set GONE only here, so it stays visible while
 * it animates out.
 */
public final class ViewFadeAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final RecyclerView.ViewHolder target;
    /**
     * Whether the thumb or dot ends up shown; only then are extent and the fill width used.
     */
    public final boolean visible;
    /**
     * Passed to setBarHeight or setProgressHeight in both directions.
     */
    public final int offset;
    public final int extent;

    public ViewFadeAnimatorListener(RecyclerView.ViewHolder target, boolean visible, int offset, int extent, int kind) {
        this.kind = kind;
        this.target = target;
        this.visible = visible;
        this.offset = offset;
        this.extent = extent;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0: {
                FavoritesController holder = (FavoritesController) this.target;
                boolean visible = this.visible;
                if (!visible) {
                    holder.thumbView.setVisibility(8);
                }

                holder.setBarHeight(this.offset);
                if (visible) {
                    holder.setThumbSize(this.extent);
                    // The size is set first, then layoutThumb gets progressThumb's current layout
                    // width.
                    holder.layoutThumb(holder.progressThumb.getLayoutParams().width);
                }
                return;
            }
            default: {
                VideoDetailPresenter presenter = (VideoDetailPresenter) this.target;
                boolean visible = this.visible;
                if (!visible) {
                    presenter.progressDot.setVisibility(8);
                }

                presenter.setProgressHeight(this.offset);
                if (visible) {
                    presenter.setDotSize(this.extent);
                    // Same order as kind 0: the size first, then positionDot with progressFill's
                    // current layout width.
                    presenter.positionDot(presenter.progressFill.getLayoutParams().width);
                }
                return;
            }
        }
    }
}
