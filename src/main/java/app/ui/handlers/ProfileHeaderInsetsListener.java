package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.ProfileHeaderCropActivity;

/**
 * Both modes return the insets unchanged, so they still reach other listeners.
 */
public final class ProfileHeaderInsetsListener implements C0.v_2 {
    public final int mode;
    public final ProfileHeaderCropActivity activity;

    public ProfileHeaderInsetsListener(ProfileHeaderCropActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final C0.I0_2 p(View view, C0.I0_2 windowInsetsCompat) {
        g.i activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    u0.e_2 barInsets = windowInsetsCompat.a.f(7);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int topInset = barInsets.b;
                    // The margin is reassigned, not added to, so repeated dispatches don't stack.
                    // For example, density 3 and an inset of 72 give 30 + 72 = 102 px.
                    layoutParams.topMargin = Math.round(10 * activity.getResources().getDisplayMetrics().density) + topInset;
                    view.setLayoutParams(layoutParams);
                    return windowInsetsCompat;
                }
            default:
                {
                    u0.e_2 barInsets = windowInsetsCompat.a.f(7);
                    int paddingLeft = view.getPaddingLeft();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int bottomInset = barInsets.d;
                    // Only the bottom padding is replaced: 16 dp plus the bottom inset. For
                    // example, density 2.75 and an inset of 66 give 44 + 66 = 110 px.
                    view.setPadding(paddingLeft, paddingTop, paddingRight,
                            Math.round(16 * activity.getResources().getDisplayMetrics().density) + bottomInset);
                    return windowInsetsCompat;
                }
        }
    }
}
