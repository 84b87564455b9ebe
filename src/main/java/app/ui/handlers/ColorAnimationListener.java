package app.ui.handlers;

import android.animation.ValueAnimator;

import com.raldevan.app.ui.ProfileRelationsActivity;

/** Blends the three relation tab labels from their old colors to their new ones as the tab switch animates. */
public final class ColorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ProfileRelationsActivity activity;
    public final int fromMutual;
    public final int toMutual;
    public final int fromFollowing;
    public final int toFollowing;
    public final int fromFollowers;
    public final int toFollowers;

    public ColorAnimationListener(ProfileRelationsActivity activity, int fromMutual, int toMutual,
            int fromFollowing, int toFollowing, int fromFollowers, int toFollowers) {
        this.activity = activity;
        this.fromMutual = fromMutual;
        this.toMutual = toMutual;
        this.fromFollowing = fromFollowing;
        this.toFollowing = toFollowing;
        this.fromFollowers = fromFollowers;
        this.toFollowers = toFollowers;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        ProfileRelationsActivity a = activity;
        a.mutualTabText.setTextColor((Integer) a.argbEvaluator.evaluate(f, fromMutual, toMutual));
        a.followingTabText.setTextColor((Integer) a.argbEvaluator.evaluate(f, fromFollowing, toFollowing));
        a.followersTabText.setTextColor((Integer) a.argbEvaluator.evaluate(f, fromFollowers, toFollowers));
    }
}
