/*
 * Pads a view by its base padding plus the current system insets. For each side it takes the
 * larger of the dispatched insets and the root window's insets, and on API 28 and later it widens
 * left and right to any display cutout safe area. In landscape, for one manufacturer string, a
 * zero left inset is replaced by the fixed extraLeft value. The insets are returned unconsumed.
 */
package app.background;


import android.content.res.Configuration;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.raldevan.app.ui.setting.SettingActivity;

import java.util.Locale;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Applies inset-based padding to the root view; on Meizu devices in landscape a fixed
 * left inset is used when none is reported.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    public final SettingActivity activity;
    public final int extraLeft;
    /**
     * Base paddings are captured once, so each insets pass recomputes from them instead of adding
     * onto padding already applied.
     */
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetsPaddingListener(SettingActivity activity, int extraLeft, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.activity = activity;
        this.extraLeft = extraLeft;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        @SuppressWarnings("unused") int i = SettingActivity.initialIndex;
        AppCompatActivity base = this.activity;
        // Type mask 135 selects which inset kinds are combined into sys.
        Insets sys = insets.getInsets(135);
        // Also take the larger of these and the root view's current insets
        WindowInsets raw = view.getRootWindowInsets();
        // Root insets are null when the view is not attached; only the dispatched values count
        // then.
        if (raw != null) {
            Insets rawSys = WindowInsetsCompat.toWindowInsetsCompat(raw, view).getInsets(135);
            sys = Insets.of(
                Math.max(sys.left, rawSys.left),
                Math.max(sys.top, rawSys.top),
                Math.max(sys.right, rawSys.right),
                Math.max(sys.bottom, rawSys.bottom)
            );
        }
        int rawL = sys.left;
        int rawR = sys.right;
        if (Build.VERSION.SDK_INT >= 28 && raw != null) {
            DisplayCutout dc = raw.getDisplayCutout();
            if (dc != null) {
                // Only left and right take the cutout safe area; top and bottom stay at sys.
                // Example: sys.left 0 with a safe left of 80 gives rawL 80.
                rawL = Math.max(rawL, dc.getSafeInsetLeft());
                rawR = Math.max(rawR, dc.getSafeInsetRight());
            }
        }

        if (base.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null
                    && manufacturer.toLowerCase(Locale.US).contains("meizu")
                    && rawL == 0) {
                // The fallback applies only when neither the insets nor the cutout reported a left
                // value.
                rawL = this.extraLeft;
            }
        }

        // Example: paddingLeft 16 with rawL 80 yields a left padding of 96.
        view.setPadding(this.paddingLeft + rawL, this.paddingTop + sys.top,
                this.paddingRight + rawR, this.paddingBottom + sys.bottom);
        // The insets are returned unchanged so child views still receive them.
        return insets;
    }
}
