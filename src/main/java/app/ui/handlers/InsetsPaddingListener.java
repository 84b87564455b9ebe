/*
 * Turns window insets into padding on views of ProfileVideoDetailActivity, with mode choosing the
 * layout. Mode 0 pads the bottom bar, the controls and the play-button container so they clear
 * both inset sets while keeping dp minimums. Any other mode only moves pagerHeaderView down by its
 * top inset plus 4 dp. Views that are null are skipped, and the insets are returned unchanged, so
 * they are not consumed.
 */
package app.ui.handlers;

import android.view.View;


import com.raldevan.app.ui.ProfileVideoDetailActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    public final int mode;
    public final ProfileVideoDetailActivity activity;

    public InsetsPaddingListener(ProfileVideoDetailActivity profileVideoDetailActivity, int n) {
        this.mode = n;
        this.activity = profileVideoDetailActivity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat2) {
        ProfileVideoDetailActivity profileVideoDetailActivity = this.activity;
        switch (this.mode) {
            default: {
                // Only the top of this inset type is used; the existing left, right and bottom
                // padding are kept.
                int top = windowInsetsCompat2.getInsets(1).top;
                View pagerHeaderView = profileVideoDetailActivity.pagerHeaderView;
                if (pagerHeaderView != null) {
                    pagerHeaderView.setPadding(pagerHeaderView.getPaddingLeft(), profileVideoDetailActivity.dpToPx(4) + top,
                            profileVideoDetailActivity.pagerHeaderView.getPaddingRight(), profileVideoDetailActivity.pagerHeaderView.getPaddingBottom());
                }
                return windowInsetsCompat2;
            }
            case 0: 
        }
        WindowInsetsCompat compat = windowInsetsCompat2;
        Insets cutoutInsets = compat.getInsets(128);
        Insets barInsets = compat.getInsets(7);
        // Each side takes the larger of the cutout and bar insets, never less than its dp floor.
        // Example: with dpToPx(12) = 36, cutout left 0 and bar left 80, n5 is 80; with both at 0
        // it is 36. The top ignores bar insets and uses only the cutout.
        int n5 = Math.max(profileVideoDetailActivity.dpToPx(12), Math.max(cutoutInsets.left, barInsets.left));
        int n6 = Math.max(profileVideoDetailActivity.dpToPx(12), Math.max(cutoutInsets.right, barInsets.right));
        int n7 = Math.max(profileVideoDetailActivity.dpToPx(4), Math.max(cutoutInsets.top, 0));
        int bottom = Math.max(profileVideoDetailActivity.dpToPx(8), Math.max(cutoutInsets.bottom, barInsets.bottom));
        int n4 = profileVideoDetailActivity.dpToPx(16);
        View bottomBarView = profileVideoDetailActivity.bottomBarView;
        if (bottomBarView != null) {
            bottomBarView.setPadding(n5, n7, n6, 0);
        }
        View controlsView = profileVideoDetailActivity.controlsView;
        if (controlsView != null) {
            // Controls and the play container get an extra 16 dp inside the side insets, and the
            // container's bottom adds another 8 dp to the already floored bottom.
            controlsView.setPadding(n5 + n4, 0, n6 + n4, 0);
        }
        View playButtonContainer = profileVideoDetailActivity.playButtonContainer;
        if (playButtonContainer != null) {
            playButtonContainer.setPadding(n5 + n4, 0, n6 + n4, profileVideoDetailActivity.dpToPx(8) + bottom);
        }
        return windowInsetsCompat2;
    }
}
