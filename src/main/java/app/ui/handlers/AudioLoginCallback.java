/*
 * Handles two callbacks for the audio login screen, chosen by `kind` for insets and always the
 * same way for activity results. A successful result carrying a non-empty `region_code` copies the
 * region fields onto the activity, saves the country in `SessionStore`, and refreshes the region
 * text, mode views, hint, buttons and countdown. The insets path offsets a view below the status
 * bar when `kind` is 1; otherwise it pads a view for the system bars.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.account.SessionStore;

import com.raldevan.app.ui.AudioLoginActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Activity result and callbacks for audio login.
 */
public final class AudioLoginCallback implements ActivityResultCallback, OnApplyWindowInsetsListener {
	/**
	 * Read only by `onApplyWindowInsets`: 1 applies the top-margin layout, and every other value
	 * applies the padding layout.
	 */
	public final int kind;
	public final AudioLoginActivity activity;

	public AudioLoginCallback(AudioLoginActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void onActivityResult(Object resultObj) {
		final ActivityResult result = (ActivityResult) resultObj;
		final int i = AudioLoginActivity.ZERO_VALUE;
		AudioLoginActivity activity = this.activity;
		Intent data;
		// -1 is `Activity.RESULT_OK`, so a cancelled pick or a result without an Intent changes
		// nothing, including the register gating below.
		if (result.getResultCode() == -1 && (data = result.getData()) != null) {
			String regionCode = data.getStringExtra("region_code");
			// A missing or empty region code skips the refresh but still reaches the register
			// branch, so registration can switch to sub-mode 2 with the previous country kept.
			if (regionCode != null && !regionCode.isEmpty()) {
				activity.countryCode = regionCode;
				activity.regionName = data.getStringExtra("region_name");
				activity.phoneAllowed = data.getBooleanExtra("phone_allowed", false);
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
				// The toggle group's checked button is updated before `applySubMode(2)`, so the
				// visible selection and `subMode` agree.
				activity.modeToggleGroup.check(2131296549);
				activity.applySubMode(2);
			}
		}
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		final AudioLoginActivity activity = this.activity;
		switch (kind) {
			case 1: {
				int i = AudioLoginActivity.ZERO_VALUE;
				// Type mask 1 is the status bars only.
				Insets bars = insets.getInsets(1);
				// 4dp rounded to pixels, for example density 2.75 gives 11.0 + 0.5, which
				// truncates to 11px.
				int topMargin = (int) (4.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
				FrameLayout.LayoutParams topLp = (FrameLayout.LayoutParams) v.getLayoutParams();
				topLp.topMargin = bars.top + topMargin;
				v.setLayoutParams(topLp);
				return insets;
			}
			default: {
				int i = AudioLoginActivity.ZERO_VALUE;
				// Type mask 7 covers the status, navigation and caption bars, so `ime.bottom` is
				// the system bar height, not the keyboard.
				Insets ime = insets.getInsets(7);
				boolean tipVisible = activity.tipView != null && activity.tipView.getVisibility() == View.VISIBLE;
				int gapPx = (int) (8.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
				// A visible tip view takes a top padding of 0; otherwise the top padding is the
				// bar inset plus 8dp, and the bottom always follows the bar inset.
				int tipTop = tipVisible ? 0 : ime.top + gapPx;
				v.setPadding(v.getPaddingLeft(), tipTop, v.getPaddingRight(), ime.bottom);
				// The insets are returned unconsumed, so child views still receive them.
				return insets;
			}
		}
	}
}
