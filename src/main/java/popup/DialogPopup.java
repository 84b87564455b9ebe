package popup;

import android.content.Context;
import android.view.View;

import app.rocker.AttachStateListener;

/** The small-screen variant: a popup as wide as the screen allows. */
public final class DialogPopup extends PopupWindow2 {
    public DialogPopup(int selected, Context context, View anchorView, PopupAnchor anchor, boolean running) {
        super(context, anchorView, selected);
        this.anchor = anchor;
        if (anchorView != null) anchorView.addOnAttachStateChangeListener(new AttachStateListener(2, this));
    }

    @Override
    protected int popupWidth() {
        return -1;
    }
}
