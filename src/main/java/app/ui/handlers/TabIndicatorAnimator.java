package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import app.deeplink.DeepLinkUtils;

import com.raldevan.app.ui.ProfileRelationsActivity;

/**
 * Moves the activity's `tabRow` horizontally to an x position that `DeepLinkUtils.computeCenterX`
 * computes from the anchor, the tab and an offset. With `animate` it slides over 240ms using the
 * activity's interpolator; without it, it jumps there at once.
 */
public final class TabIndicatorAnimator implements Runnable {
	public final ProfileRelationsActivity activity;
	public final View anchor;
	public final TextView tab;
	public final int offset;
	public final boolean animate;

	public TabIndicatorAnimator(ProfileRelationsActivity activity, View anchor, TextView tab, int offset, boolean animate) {
		this.activity = activity;
		this.anchor = anchor;
		this.tab = tab;
		this.offset = offset;
		this.animate = animate;
	}

	@Override
	public final void run() {
		ProfileRelationsActivity activity = this.activity;
		View anchor = this.anchor;
		TextView tab = this.tab;
		int offset = this.offset;
		boolean animate = this.animate;
		int flag = ProfileRelationsActivity.ZERO_FLAG;
		activity.getClass();
		float tx = DeepLinkUtils.computeCenterX(anchor, tab, offset);
		// Cancelling first stops a slide still in progress from overwriting the new position when
		// tabs change quickly.
		activity.tabRow.animate().cancel();
		if (animate) {
			activity.tabRow.animate().translationX(tx).setDuration(240).setInterpolator(activity.interpolator).start();
		} else {
			activity.tabRow.setTranslationX(tx);
		}
	}
}
