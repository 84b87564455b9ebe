/*
 * Animator listener that slides a gradient sideways: on each frame the animated float becomes the
 * left edge, and the width and height stay fixed.
 */
package app.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class GradientBoundsUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final GradientDrawable drawable;
    public final int width;
    public final int height;
    public final View view;

    public GradientBoundsUpdater(GradientDrawable drawable, int i, int i2, View view) {
        this.drawable = drawable;
        this.width = i;
        this.height = i2;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float translate = Float.valueOf((float) valueAnimator.getAnimatedValue());
        int left = Math.round(translate);
        // For example, an animated value of 12.6 with width 100 and height 40 gives bounds (13, 0,
        // 113, 40); invalidate() then redraws the view with those bounds.
        this.drawable.setBounds(left, 0, Math.round(translate) + this.width, this.height);
        this.view.invalidate();
    }
}
