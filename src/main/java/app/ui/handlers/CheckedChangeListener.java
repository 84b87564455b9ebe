package app.ui.handlers;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import checkable.CheckableGroup;
import checkable.CheckedListener;
import chipgroup.GroupCheckedListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.raldevan.app.ui.AccountDeletionActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;

/**
 * Kind 0 ties a button's enabled state to the box, and kind 1 records terms agreement. Any other
 * kind treats the target as a Chip inside a checkable group.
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
            default:
                Chip chip = (Chip) callback;
                CheckedListener checkedListener = chip.j;
                if (checkedListener != null) {
                    CheckableGroup checkableGroup = (CheckableGroup) ((GroupCheckedListener) checkedListener).group;
                    // The group is told first. It is notified only when check or uncheck reports a
                    // change, and uncheck may be refused when a selection is required.
                    if (z ? checkableGroup.check(chip) : checkableGroup.uncheck(chip, checkableGroup.selectionRequired)) {
                        checkableGroup.notifyCheckedChanged();
                    }
                }
                // The chip's own listener runs after the group update, with the same arguments.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.i_2;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
        }
    }
}
