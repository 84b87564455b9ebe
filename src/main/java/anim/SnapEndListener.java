package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import app.util.AudioAppUtils;

/**
 * Ends a snap-to-edge animation of a dragged view: the slot is cleared when it still holds this
 * animator, and the view is kept inside its container.
 */
public final class SnapEndListener extends AnimatorListenerAdapter {
    public final ValueAnimator[] slot;
    public final ValueAnimator animator;
    public final View view;
    public final ViewGroup container;

    public SnapEndListener(ValueAnimator[] slot, ValueAnimator animator, View view, ViewGroup container) {
        this.slot = slot;
        this.animator = animator;
        this.view = view;
        this.container = container;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (slot[0] == animator) {
            slot[0] = null;
        }
        AudioAppUtils.keepViewInBounds(view, container);
    }
}
