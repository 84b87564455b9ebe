/*
 * Mirrors a terms checkbox change into AudioLoginActivity.termsAgreed, then re-syncs the
 * checkboxes and refreshes the button states; both kind branches run the same steps.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

import com.raldevan.app.ui.AudioLoginActivity;

public final class AudioLoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final AudioLoginActivity activity;

    public AudioLoginCheckedListener(AudioLoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.kind) {
            case 0:
                AudioLoginActivity first = this.activity;
                // While syncingCheckBoxes is true the event is dropped; otherwise termsAgreed is
                // set first, so syncCheckBoxes and updateButtonStates both see the new value.
                if (!first.syncingCheckBoxes) {
                    first.termsAgreed = checked;
                    first.syncCheckBoxes();
                    first.updateButtonStates();
                }
                break;
            default:
                AudioLoginActivity second = this.activity;
                if (!second.syncingCheckBoxes) {
                    second.termsAgreed = checked;
                    second.syncCheckBoxes();
                    second.updateButtonStates();
                }
        }
    }
}
