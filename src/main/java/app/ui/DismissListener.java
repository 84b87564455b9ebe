package app.ui;

import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * holder and kind are stored but never read.
 */
public final class DismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    public final FrameLayout holder;

    public DismissListener(FrameLayout holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onDismiss() {
        // None of the popup owners does any work when its popup is dismissed.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }
}
