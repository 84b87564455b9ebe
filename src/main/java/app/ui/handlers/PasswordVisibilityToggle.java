/*
 * A click listener that switches a password field between visible and masked text and swaps the
 * button icon to match. It flips a one-element boolean array shared with the creator, and both
 * modes run the same steps.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import app.device.DrawableIds;

import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.ResetPasswordActivity;

import java.util.regex.Pattern;

public final class PasswordVisibilityToggle implements View.OnClickListener {
    public final int mode;
    public final AppCompatImageButton toggleButton;
    public final AppCompatEditText passwordField;
    /**
     * Element 0 is true while the password is shown. Because the array is shared, the creator
     * always sees the current state.
     */
    public final boolean[] visibilityState;

    public PasswordVisibilityToggle(boolean[] state, AppCompatEditText appCompatEditText, AppCompatImageButton appCompatImageButton, int mode) {
        this.mode = mode;
        this.visibilityState = state;
        this.passwordField = appCompatEditText;
        this.toggleButton = appCompatImageButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppCompatImageButton appCompatImageButton = this.toggleButton;
        AppCompatEditText appCompatEditText = this.passwordField;
        boolean[] state = this.visibilityState;
        switch (this.mode) {
            case 0:
                Pattern pattern = ChangePasswordActivity.PASSWORD_PATTERN;
                boolean wasVisible = state[0];
                state[0] = !wasVisible;
                // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144). 129
                // is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD (128), the masked form.
                appCompatEditText.setInputType(!wasVisible ? 145 : 129);
                appCompatImageButton.setImageResource(state[0] ? DrawableIds.ic_visibility_on : DrawableIds.ic_visibility_off);
                // Puts the caret back after the last character once the input type has changed.
                appCompatEditText.setSelection(appCompatEditText.length());
                return;
            default:
                Pattern pattern2 = ResetPasswordActivity.PASSWORD_PATTERN;
                boolean wasVisibleReset = state[0];
                state[0] = !wasVisibleReset;
                // Same steps as mode 0: the field becomes visible when it was masked, and masked
                // again on the next click.
                appCompatEditText.setInputType(!wasVisibleReset ? 145 : 129);
                appCompatImageButton.setImageResource(state[0] ? DrawableIds.ic_visibility_on : DrawableIds.ic_visibility_off);
                appCompatEditText.setSelection(appCompatEditText.length());
                return;
        }
    }
}
