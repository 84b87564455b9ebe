/*
 * Window insets listener that pads a view on the privacy consent screen from the insets of type
 * mask 7, using the fixed horizontal padding and top offset given at construction.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.PrivacyConsentActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;


public final class PrivacyInsetsListener implements OnApplyWindowInsetsListener {
    public final float density;
    public final int paddingHorizontal;
    public final int paddingTopOffset;

    public PrivacyInsetsListener(float density, int paddingHorizontal, int paddingTopOffset) {
        this.density = density;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingTopOffset = paddingTopOffset;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int i = PrivacyConsentActivity.DEFAULT_FLAG;
        Insets insets = windowInsets.getInsets(7);
        // Bottom padding is at least 16dp.
        int max = Math.max(insets.bottom, (int) ((this.density * 16.0f) + 0.5f));
        view.setPadding(this.paddingHorizontal, insets.top + this.paddingTopOffset, this.paddingHorizontal, max);
        // The insets are returned unchanged, so they are not consumed here.
        return windowInsets;
    }
}
