/*
 * Turns window insets into spacing for a video feed fragment. Mode 3 pads the overlay, the title
 * bar and the bottom panel footer so they clear the cutout and the system bars. Every other mode
 * works out a bottom offset, stores it in the fragment's scrollOffset and then calls
 * updatePlayerState. That call comes after the store, so the player is updated with the new
 * offset. The insets are returned unconsumed, so later listeners still receive them.
 */
package app.ui.handlers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener2 implements OnApplyWindowInsetsListener {
    public final int mode;
    public final VideoFeedFragment fragment;

    public InsetsPaddingListener2(VideoFeedFragment videoFeedFragment, int mode) {
        this.mode = mode;
        this.fragment = videoFeedFragment;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int bottomOffset;
        int currentMode = this.mode;
        VideoFeedFragment videoFeedFragment = this.fragment;
        switch (currentMode) {
            // Each side takes the largest of a fixed dp minimum, the cutout inset and the system
            // bar inset. The top side uses only the cutout and ignores the top system bar.
            case 3:
                videoFeedFragment.getClass();
                Insets cutout = insets.getInsets(128);
                Insets systemBars = insets.getInsets(7);
                int left = Math.max(videoFeedFragment.dpToPx(12), Math.max(cutout.left, systemBars.left));
                int right = Math.max(videoFeedFragment.dpToPx(12), Math.max(cutout.right, systemBars.right));
                int top = Math.max(videoFeedFragment.dpToPx(4), Math.max(cutout.top, 0));
                int bottom = Math.max(videoFeedFragment.dpToPx(8), Math.max(cutout.bottom, systemBars.bottom));
                // The title bar and footer get this gap on top of the side insets, so they sit
                // further in than the overlay.
                int gap = videoFeedFragment.dpToPx(16);
                View headerView = videoFeedFragment.overlayView;
                if (headerView != null) {
                    headerView.setPadding(left, top, right, 0);
                }
                View listContainer = videoFeedFragment.titleBar;
                if (listContainer != null) {
                    listContainer.setPadding(left + gap, 0, right + gap, 0);
                }
                View footerView = videoFeedFragment.bottomPanelFooter;
                if (footerView != null) {
                    // The footer's bottom padding adds 8 dp on top of the bottom inset, which
                    // already has an 8 dp floor.
                    footerView.setPadding(gap + left, 0, right + gap, videoFeedFragment.dpToPx(8) + bottom);
                }
                break;
            default:
                Context context = videoFeedFragment.requireContext();
                WindowInsetsCompat insetsImpl = insets;
                Insets navigationBars = insetsImpl.getInsets(2);
                Insets allSystemBars = insetsImpl.getInsets(7);
                Insets systemGestures = insetsImpl.getInsets(16);
                Insets mandatoryGestures = insetsImpl.getInsets(32);
                Insets tappableElement = insetsImpl.getInsets(64);
                Insets displayCutout = insetsImpl.getInsets(128);
                // Takes the deepest bottom inset across all six kinds, so the offset clears
                // whichever one reaches highest.
                int maxBottom = Math.max(Math.max(Math.max(Math.max(Math.max(navigationBars.bottom, allSystemBars.bottom), systemGestures.bottom), mandatoryGestures.bottom), tappableElement.bottom), displayCutout.bottom);
                float density = context.getResources().getDisplayMetrics().density;
                // With a density of 2.0, minBottom is 40 px and extra is 16 px.
                int minBottom = Math.round(20.0f * density);
                int extra = Math.round(density * 8.0f);
                // A real inset of at least 20 dp is used as is. For example, maxBottom 48 at
                // density 2 gives a scrollOffset of 48 + 16 = 64.
                if (maxBottom >= minBottom) {
                    bottomOffset = maxBottom;
                } else if (systemGestures.bottom > navigationBars.bottom || mandatoryGestures.bottom > navigationBars.bottom) {
                    bottomOffset = minBottom;
                } else if (navigationBars.bottom > 0) {
                    bottomOffset = maxBottom;
                } else {
                    // navigation_mode 2 is gesture navigation
                    boolean gestureNavigation = false;
                    try {
                        // Any failure to read the setting is treated as not gesture navigation.
                        gestureNavigation = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", -1) == 2;
                    } catch (Exception e) {
                    }
                    // On API 29 and above, and whenever gesture navigation is set, the 20 dp floor
                    // is used. Only older devices without gesture navigation keep maxBottom, which
                    // may be 0. For example, on API 30 with no insets at density 2, scrollOffset
                    // becomes 40 + 16 = 56.
                    bottomOffset = (!gestureNavigation && Build.VERSION.SDK_INT < 29) ? maxBottom : minBottom;
                }
                videoFeedFragment.scrollOffset = bottomOffset + extra;
                videoFeedFragment.updatePlayerState();
                break;
        }
        return insets;
    }
}
