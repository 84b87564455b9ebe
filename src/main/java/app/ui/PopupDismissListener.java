/*
 * Click listener for a ProgrammingButton: type 0 calls ProgrammingButton.onStopClicked, and any
 * other type dismisses the owner's popup.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupDismissListener implements View.OnClickListener {
    public final int type;
    public final ProgrammingButton owner;

    public PopupDismissListener(ProgrammingButton owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (type == 0) {
            ProgrammingButton.onStopClicked(owner);
        } else {
            ProgrammingButton owner = this.owner;
            PopupWindow popup = owner.popupWindow;
            // Dismisses only when the popup exists and is showing, so a click with no popup does
            // nothing.
            if (popup != null && popup.isShowing()) owner.popupWindow.dismiss();
        }
    }
}
