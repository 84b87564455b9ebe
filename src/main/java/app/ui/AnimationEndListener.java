/*
 * Drives the badge loop: each time a Lottie play ends, it either hides the badge when a hide is
 * pending or replays the short segment while the badge is still shown and animating.
 */
package app.ui;

import android.animation.Animator;

public final class AnimationEndListener implements Animator.AnimatorListener {
    public final AnimatedBadgeView owner;

    public AnimationEndListener(AnimatedBadgeView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A pending hide wins over replaying, and it is cleared after hiding so the next end event
        // does not hide again.
        if (owner.pendingHide) {
            AnimatedBadgeView.hideFromAnimation(owner);
            owner.pendingHide = false;
        } else if (owner.shown && owner.animating) {
            owner.playAnimation();
        }
    }

    /**
     * Start, cancel and repeat events are ignored; only the end event drives the loop.
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
