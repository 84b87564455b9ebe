package app.ui.handlers;

import android.animation.ValueAnimator;

/**
 * One frame of the progress bar growing or shrinking under a video: the track height and the thumb
 * size move from their start to their end values with the animated fraction. Kind 0 is a feed item
 * (FavoritesController), any other kind a detail page (VideoDetailPresenter).
 */
public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int fromHeight;
    public final int toHeight;
    public final int fromSize;
    public final int toSize;
    public final int kind;

    public ValueUpdateListener(Object target, int fromHeight, int toHeight, int fromSize, int toSize, int kind) {
        this.target = target;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.fromSize = fromSize;
        this.toSize = toSize;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        int height = Math.round(fromHeight + (toHeight - fromHeight) * fraction);
        int size = Math.round(fromSize + (toSize - fromSize) * fraction);
        if (kind == 0) {
            FavoritesController holder = (FavoritesController) target;
            holder.setBarHeight(height);
            holder.setThumbSize(size);
            holder.layoutThumb(holder.progressThumb.getLayoutParams().width);
        } else {
            VideoDetailPresenter presenter = (VideoDetailPresenter) target;
            presenter.setProgressHeight(height);
            presenter.setDotSize(size);
            presenter.positionDot(presenter.progressFill.getLayoutParams().width);
        }
    }
}
