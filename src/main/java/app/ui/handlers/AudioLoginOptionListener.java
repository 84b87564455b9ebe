package app.ui.handlers;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioLoginActivity;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Switches the mode of {@link AudioLoginActivity} when one of its two
 * option buttons (ids 2131296548 and 2131296549) becomes checked.
 */
public final class AudioLoginOptionListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    public final AudioLoginActivity activity;

    public AudioLoginOptionListener(AudioLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedButtonId, boolean isChecked) {
        // Unchecked events are ignored, so each toggle calls switchMode once, for the newly
        // checked button. Other ids do nothing.
        if (!isChecked) return;
        if (checkedButtonId == R.id.btnPhone) {
            activity.switchMode(1);
        } else if (checkedButtonId == R.id.btnEmail) {
            activity.switchMode(2);
        }
    }
}
