package app.ui.handlers;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.button.MaterialButton;
import com.raldevan.app.ui.EnterpriseApplyActivity;

/**
 * Kind 0 ties a button's enabled state to the box, and kind 1 records terms agreement. Any other
 * kind treats the target as a Chip inside a checkable group: that is material's own Chip code,
 * which the minified build merged here and which runs from the library itself.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                ((MaterialButton) callback).setEnabled(z);
                return;
            case 1:
                ((EnterpriseApplyActivity) callback).agreedToTerms = z;
                return;
        }
    }
}
