package popup;

import android.widget.PopupWindow;

import ble.program.RunPopupController;

/** Reports a closed popup back to the RunPopupController that built it. */
public final class PopupListener implements PopupWindow.OnDismissListener {
    public final RunPopupController controller;

    public PopupListener(RunPopupController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {
        if (controller != null) controller.onPopupDismissed();
    }
}
