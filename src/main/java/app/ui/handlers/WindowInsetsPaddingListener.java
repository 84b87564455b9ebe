package app.ui.handlers;

import android.view.View;

/**
 * Window-inset handler for WebViewAudioPickActivity: sets the view's padding
 * to the base values captured at creation, adding the bottom inset to the
 * bottom padding.
 */
public final class WindowInsetsPaddingListener implements C0.v_2 {
    /**
     * The base padding is stored here rather than read back from the view. Repeated inset
     * dispatches therefore replace the bottom inset instead of stacking it.
     */
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public WindowInsetsPaddingListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public C0.I0_2 p(View v, C0.I0_2 insets) {
        int bottomInset = insets.a.f(2).d;
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + bottomInset);
        return insets;
    }
}
