/*
 * Expands a bottom-sheet dialog as soon as it is shown by calling ImageUtils.expandBottomSheet.
 * Every branch of the switch, the default included, ends in that same call on the stored dialog,
 * so the action value does not change the outcome.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.media2.ImageUtils;

import com.raldevan.app.ui.FeedbackMediaSourceActivity;
import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {

	@Override
	public final void onShow(final DialogInterface dialog) {
		final int act = this.action;
		final BottomSheetDialog dlg = this.target;
		switch(act) {
			case 0: {
				ImageUtils.expandBottomSheet(dlg);
				return;
			}
			case 1: {
				final int r = ProfileHeaderBgActivity.DEFAULT_VALUE;
				ImageUtils.expandBottomSheet(dlg);
				return;
			}
			case 2: {
				final int r = ProfileInfoActivity.DEFAULT_CODE;
				ImageUtils.expandBottomSheet(dlg);
				return;
			}
			case 3: {
				final int r = ProfileInfoActivity.DEFAULT_CODE;
				ImageUtils.expandBottomSheet(dlg);
				return;
			}
			case 4: {
				ImageUtils.expandBottomSheet(dlg);
				return;
			}
			default: {
				ImageUtils.expandBottomSheet(dlg);
				return;
			}
		}
	}

	public final int action;

	public final BottomSheetDialog target;

	/**
	 * The dialog to expand is fixed here; onShow ignores the dialog argument it receives and uses
	 * this one.
	 */
	public DialogShowListener(final BottomSheetDialog target, final int action) {
		this.action = action;
		this.target = target;
	}

}
