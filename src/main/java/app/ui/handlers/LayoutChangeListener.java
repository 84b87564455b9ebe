package app.ui.handlers;

import android.view.View;

/**
 * Re-applies a view's rounded outline whenever its size changes, so the clip follows the new
 * bounds.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            view.invalidateOutline();
        }
    }
}
