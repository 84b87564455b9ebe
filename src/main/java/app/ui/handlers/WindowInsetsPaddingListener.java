package app.ui.handlers;

import android.view.View;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-inset handler for WebViewAudioPickActivity: sets the view's padding
 * to the base values captured at creation, adding the bottom inset to the
 * bottom padding.
 */
public final class WindowInsetsPaddingListener implements OnApplyWindowInsetsListener {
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
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int bottomInset = insets.getInsets(2).bottom;
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + bottomInset);
        return insets;
    }
}
