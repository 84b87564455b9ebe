/*
 * Runs end-of-animation cleanup for three unrelated targets, picked by kind. Kind 0 hides
 * ProfileRelationsActivity's following panel, kind 1 runs a ViewRefreshTask, and kind 2 zeroes a
 * ProfileElasticNestedScrollView's pull. Start and cancel fall through to the adapter's defaults.
 */
package app.ui.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.widget.ProfileElasticNestedScrollView;

/**
 * One listener serves many targets, and kind decides the cast. A kind paired with the wrong target
 * throws ClassCastException. The appcompat, material and transition code that the minified build
 * merged here runs from the library itself.
 */
public final class MultiStateAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public MultiStateAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            default:
                // AnimatorListenerAdapter's methods are empty, so cancel does nothing here. A
                // cancelled animator still reaches onAnimationEnd, which runs the cleanup.
                super.onAnimationCancel(animator);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Kinds outside 0 to 2 do nothing at the end.
        switch (this.kind) {
            case 0:
                ProfileRelationsActivity activity = (ProfileRelationsActivity) this.target;
                // The panel is hidden only after the fade ends. Alpha goes back to 1 so it is
                // opaque when shown again.
                activity.followingPanel.setVisibility(View.GONE);
                activity.followingPanel.setAlpha(1.0F);
                // Detaches this listener from the panel's ViewPropertyAnimator, which keeps its
                // listener for later animate() calls.
                activity.followingPanel.animate().setListener(null);
                break;
            case 1:
                ViewRefreshTask refreshTask = (ViewRefreshTask) this.target;
                refreshTask.run();
                break;
            case 2:
                ProfileElasticNestedScrollView scrollView = (ProfileElasticNestedScrollView) this.target;
                // Both the field and the view are reset, so the next pull starts from zero.
                scrollView.pullDistance = 0.0F;
                scrollView.applyPull(0.0F);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            default:
                super.onAnimationStart(animator);
        }
    }
}
