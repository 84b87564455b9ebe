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

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One listener serves many targets, and kind decides the cast. A kind paired with the wrong target
 * throws ClassCastException.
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
            // Cancel resets kind 7 the same way as end, so its state is cleared whether or not the
            // animation finishes.
            case 7:
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                layout.w = null;
                layout.k = false;
                break;
            default:
                super.onAnimationCancel(animator);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                ProfileRelationsActivity activity = (ProfileRelationsActivity) this.target;
                // The panel is hidden, then alpha is restored to 1 so the next show is not
                // invisible. The listener is detached so later animate() calls on the view do not
                // rerun this.
                activity.followingPanel.setVisibility(View.GONE);
                activity.followingPanel.setAlpha(1.0F);
                activity.followingPanel.animate().setListener(null);
                break;
            case 1:
                ViewRefreshTask refreshTask = (ViewRefreshTask) this.target;
                refreshTask.run();
                break;
            case 2:
                ProfileElasticNestedScrollView scrollView = (ProfileElasticNestedScrollView) this.target;
                scrollView.pullDistance = 0.0F;
                scrollView.applyPull(0.0F);
                break;
            case 3:
                a2.p_2 transition = (a2.p_2) this.target;
                transition.m();
                // The listener removes itself, so this runs once per animator.
                animator.removeListener(this);
                break;
            case 4:
                b2.e_2 drawable = (b2.e_2) this.target;
                // Iterating over a copy keeps changes to the collection during the loop from
                // throwing ConcurrentModificationException.
                Iterator iterator = new ArrayList(drawable.e).iterator();

                // Restore each check box's tint list once the animation is over
                while (iterator.hasNext()) {
                    ColorStateList tintList = ((i4.a_2) iterator.next()).b.o;
                    if (tintList != null) {
                        v0.a_2.h(drawable, tintList);
                    }
                }
                break;
            case 5:
                HideBottomViewOnScrollBehavior hideBehavior = (HideBottomViewOnScrollBehavior) this.target;
                hideBehavior.h = null;
                break;
            case 6:
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) this.target;
                bottomSheet.K(5);
                Reference bottomSheetRef = bottomSheet.U;
                // requestLayout runs only while the reference is set and still holds a view.
                if (bottomSheetRef != null && bottomSheetRef.get() != null) {
                    ((View) bottomSheet.U.get()).requestLayout();
                }
                break;
            case 7:
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                layout.w = null;
                layout.k = false;
                break;
            case 8:
                p4.f_2 helper = (p4.f_2) this.target;
                helper.b.setTranslationY(0.0F);
                helper.b(0.0F);
                break;
            case 9:
                SideSheetBehavior sideSheet = (SideSheetBehavior) this.target;
                sideSheet.w(5);
                Reference sideSheetRef = sideSheet.p;
                if (sideSheetRef != null && sideSheetRef.get() != null) {
                    ((View) sideSheet.p.get()).requestLayout();
                }
                break;
            default:
                // Kind 10 and any unlisted kind land here.
                y4.h indicator = (y4.h) this.target;
                indicator.q();
                indicator.r.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 4:
                b2.e_2 drawable = (b2.e_2) this.target;
                Iterator iterator = new ArrayList(drawable.e).iterator();

                // Tint with each check box's color for its current state
                while (iterator.hasNext()) {
                    MaterialCheckBox checkBox = ((i4.a_2) iterator.next()).b;
                    ColorStateList tintList = checkBox.o;
                    if (tintList != null) {
                        // A state with no entry in the list falls back to the default color.
                        v0.a_2.g(drawable, tintList.getColorForState(checkBox.s, tintList.getDefaultColor()));
                    }
                }
                break;
            default:
                super.onAnimationStart(animator);
        }
    }
}
