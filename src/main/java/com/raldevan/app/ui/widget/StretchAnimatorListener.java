package com.raldevan.app.ui.widget;

import android.animation.ValueAnimator;

/**
 * Drives the profile scroll view's pull while it animates: 0 settling at the refresh position,
 * 1 springing back to 0. Both apply the animated distance.
 */
public final class StretchAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ProfileElasticNestedScrollView view;
    public final int kind;

    public StretchAnimatorListener(ProfileElasticNestedScrollView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.pullDistance = (Float) animation.getAnimatedValue();
        view.applyPull(view.pullDistance);
    }
}
