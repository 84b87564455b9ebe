package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.account.SessionStore;

import com.raldevan.app.ui.AudioLoginActivity;

/**
 * Activity result and callbacks for audio login.
 */
public final class AudioLoginCallback implements c.b_2, C0.v_2 {
	public final int kind;
	public final AudioLoginActivity activity;

	public AudioLoginCallback(AudioLoginActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	/**
	 * Applies only an OK result that has data. Region fields and refreshes run only for a
	 * non-empty region_code. Register gating runs even without one.
	 */
	@Override
	public void b(Object resultObj) {
		final c.a_2 result = (c.a_2) resultObj;
		final int i = AudioLoginActivity.ZERO_VALUE;
		AudioLoginActivity activity = this.activity;
		Intent data;
		if (result.a == -1 && (data = result.b) != null) {
			String regionCode = data.getStringExtra("region_code");
			if (regionCode != null && !regionCode.isEmpty()) {
				activity.countryCode = regionCode;
				activity.regionName = data.getStringExtra("region_name");
				activity.phoneAllowed = data.getBooleanExtra("phone_allowed", false);
				// The choice is saved before the views refresh from the activity fields.
				SessionStore.getInstance(activity).saveSelectedCountry(regionCode, true);
				activity.updateRegionText();
				activity.updateModeViews();
				activity.updatePhoneHint();
				activity.updateButtonStates();
				activity.restartCountdownIfNeeded();
			}
			if (activity.forRegister) {
				activity.registerRegionGated = true;
				activity.subMode = 2;
				activity.modeToggleGroup.b(2131296549, true);
				activity.applySubMode(2);
			}
		}
	}

	/**
	 * Kind 1 sets a top margin from the type 1 insets plus 4dp. At density 2.75, (int)(4 × 2.75 +
	 * 0.5) gives 11 px.
	 */
	@Override
	public C0.I0_2 p(View v, C0.I0_2 insets) {
		final AudioLoginActivity activity = this.activity;
		switch (kind) {
			case 1: {
				int i = AudioLoginActivity.ZERO_VALUE;
				u0.e_2 bars = insets.a.f(1);
				int topMargin = (int) (4.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
				FrameLayout.LayoutParams topLp = (FrameLayout.LayoutParams) v.getLayoutParams();
				topLp.topMargin = bars.b + topMargin;
				v.setLayoutParams(topLp);
				// Insets are returned unconsumed, so child views still receive them.
				return insets;
			}
			default: {
				int i = AudioLoginActivity.ZERO_VALUE;
				u0.e_2 ime = insets.a.f(7);
				boolean tipVisible = activity.tipView != null && activity.tipView.getVisibility() == View.VISIBLE;
				int gapPx = (int) (8.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
				// While the tip is visible, the top padding is 0. Otherwise it is the inset plus
				// an 8dp gap, which is 24 px at density 3.
				int tipTop = tipVisible ? 0 : ime.b + gapPx;
				v.setPadding(v.getPaddingLeft(), tipTop, v.getPaddingRight(), ime.d);
				return insets;
			}
		}
	}
}
