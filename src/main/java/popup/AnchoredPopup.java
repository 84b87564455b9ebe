package popup;

import android.content.Context;
import android.view.View;

import app.rocker.AttachStateListener;

/** The wide-screen variant: a popup as wide as a third of the screen, pinned to its anchor. */
public final class AnchoredPopup extends PopupWindow2 {
    public AnchoredPopup(Context context, View anchorView, int selected, boolean running) {
        super(context, anchorView, selected);
        if (anchorView != null) anchorView.addOnAttachStateChangeListener(new AttachStateListener(1, this));
    }

    @Override
    protected int popupWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / 3;
    }
}
