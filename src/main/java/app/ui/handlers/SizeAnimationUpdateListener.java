/*
 * Moves a TrajectoryView's dot while a ValueAnimator runs. Each frame reads the animated Float as
 * the fraction, derives dotX from startI/endI and dotY from startJ/endJ through
 * InlineHelpers.lerp, and invalidates the view so it redraws.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;

// Helper class for anim updates
 public final class SizeAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final TrajectoryView owner;
        public final float startI;
        public final float startJ;
        public final float endI;
        public final float endJ;

        /**
         * Parameters come in the order startI, endI, startJ, endJ, unlike the field order. Callers
         * pass both X values before the Y values.
         */
        public SizeAnimationUpdateListener(final TrajectoryView owner,float startI,float endI,float startJ,float endJ) {
            this.owner = owner;
            this.startI = startI;
            this.endI = endI;
            this.startJ = startJ;
            this.endJ = endJ;

        }

        @Override public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            TrajectoryView view2 = this.owner;
            // The animator must produce Float values; any other type fails this cast.
            float fraction = ((Float)valueAnimator.getAnimatedValue()).floatValue();
            float startOne = this.startI;
            view2.dotX = app.util.InlineHelpers.lerp(this.endI, startOne, fraction, startOne);
            startOne = this.startJ;
            view2.dotY = app.util.InlineHelpers.lerp(this.endJ, startOne, fraction, startOne);
            view2.invalidate();
        }
    }
