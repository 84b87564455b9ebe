/*
 * Applies system bar insets to views of the profile header crop screen in one of two ways, chosen
 * by mode. Mode 0 sets a view's top margin to the top inset plus 10 dp; any other mode sets its
 * bottom padding to the bottom inset plus 16 dp, keeping the other paddings. Both return the
 * insets unchanged, so they are not consumed.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.ProfileHeaderCropActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ProfileHeaderInsetsListener implements OnApplyWindowInsetsListener {
    public final int mode;
    public final ProfileHeaderCropActivity activity;

    public ProfileHeaderInsetsListener(ProfileHeaderCropActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        AppCompatActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // 7 is the mask of status, navigation and caption bars together, so top is the
                    // height of whatever bar occupies the top edge.
                    Insets barInsets = windowInsetsCompat.getInsets(7);
                    // The cast requires the view's layout params to be FrameLayout.LayoutParams;
                    // any other type throws ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int topInset = barInsets.top;
                    // The 10 dp is scaled by density and rounded: at density 3.0 with a 72 px top
                    // inset, the margin is 30 + 72 = 102 px. The margin is assigned, not added to,
                    // so repeated inset dispatches do not stack.
                    layoutParams.topMargin = Math.round(10 * activity.getResources().getDisplayMetrics().density) + topInset;
                    view.setLayoutParams(layoutParams);
                    return windowInsetsCompat;
                }
            default:
                {
                    Insets barInsets = windowInsetsCompat.getInsets(7);
                    int paddingLeft = view.getPaddingLeft();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int bottomInset = barInsets.bottom;
                    view.setPadding(paddingLeft, paddingTop, paddingRight,
                            Math.round(16 * activity.getResources().getDisplayMetrics().density) + bottomInset);
                    return windowInsetsCompat;
                }
        }
    }
}
