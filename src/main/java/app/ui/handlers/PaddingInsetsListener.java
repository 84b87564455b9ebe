/*
 * Pads a view from window insets, using the activity only for its display density to turn dp into
 * pixels. The insets are returned unchanged, so dispatch continues to child views.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ResetPasswordActivity;

import java.util.regex.Pattern;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;


/**
 * Applies window insets as view padding: kind 0 = top padding and minimum height from
 * inset type 1, any other kind = bottom padding from inset type 2.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final ResetPasswordActivity activity;
    public final int kind;

    public PaddingInsetsListener(ResetPasswordActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsetsCompat) {
        AppCompatActivity host = this.activity;
        int mode = this.kind;
        switch (mode) {
            case 0: {
                Pattern pattern = ResetPasswordActivity.PASSWORD_PATTERN;
                // Top padding becomes inset type 1's top, and the minimum height adds 56dp
                // rounded. For example, density 2.75 gives 154.5, truncated to 154, so a 66px
                // inset yields 220.
                Insets insets = windowInsetsCompat.getInsets(1);
                v.setPadding(v.getPaddingLeft(), insets.top, v.getPaddingRight(), v.getPaddingBottom());
                v.setMinimumHeight(insets.top + (int) (56.0f * host.getResources().getDisplayMetrics().density + 0.5f));
                return windowInsetsCompat;
            }
            default: {
                Pattern pattern2 = ResetPasswordActivity.PASSWORD_PATTERN;
                // Only the bottom padding changes: inset type 2's bottom plus 12dp truncated, so
                // density 2.75 and a 48px inset give 48 + 33 = 81.
                Insets insets = windowInsetsCompat.getInsets(2);
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), insets.bottom + ((int) (12.0f * host.getResources().getDisplayMetrics().density)));
                return windowInsetsCompat;
            }
        }
    }
}
