package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.PrivacyConsentActivity;

import C0.I0_2;
import C0.v_2;
import u0.e_2;

public final class PrivacyInsetsListener implements v_2 {
    public final float density;
    public final int paddingHorizontal;
    public final int paddingTopOffset;

    /**
     * density converts dp to pixels. The other two values are pixel paddings used as given.
     */
    public PrivacyInsetsListener(float density, int paddingHorizontal, int paddingTopOffset) {
        this.density = density;
        this.paddingHorizontal = paddingHorizontal;
        this.paddingTopOffset = paddingTopOffset;
    }

    @Override
    public final I0_2 p(View view, I0_2 windowInsets) {
        int i = PrivacyConsentActivity.DEFAULT_FLAG;
        e_2 insets = windowInsets.a.f(7);
        // Bottom padding is at least 16dp.
        int max = Math.max(insets.d, (int) ((this.density * 16.0f) + 0.5f));
        // The top padding is the inset top plus the fixed offset. Adding 0.5 before truncation
        // rounds the 16dp minimum, e.g. density 1.5 gives 24px.
        view.setPadding(this.paddingHorizontal, insets.b + this.paddingTopOffset, this.paddingHorizontal, max);
        return windowInsets;
    }
}
