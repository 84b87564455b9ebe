package app.ui.handlers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

public final class InsetsPaddingListener2 implements C0.v_2 {
    public final int mode;
    public final VideoFeedFragment fragment;

    public InsetsPaddingListener2(VideoFeedFragment videoFeedFragment, int mode) {
        this.mode = mode;
        this.fragment = videoFeedFragment;
    }

    @Override
    public final C0.I0_2 p(View view, C0.I0_2 insets) {
        int bottomOffset;
        int currentMode = this.mode;
        VideoFeedFragment videoFeedFragment = this.fragment;
        switch (currentMode) {
            // Each side uses the larger of a dp floor and the insets. The top uses only the cutout
            // with a 4dp floor, not the system bars. The list gets an extra 16dp on each side, and
            // the footer's bottom gets an extra 8dp.
            case 3:
                videoFeedFragment.getClass();
                u0.e_2 cutout = insets.a.f(128);
                u0.e_2 systemBars = insets.a.f(7);
                int left = Math.max(videoFeedFragment.dp(12), Math.max(cutout.a, systemBars.a));
                int right = Math.max(videoFeedFragment.dp(12), Math.max(cutout.c, systemBars.c));
                int top = Math.max(videoFeedFragment.dp(4), Math.max(cutout.b, 0));
                int bottom = Math.max(videoFeedFragment.dp(8), Math.max(cutout.d, systemBars.d));
                int gap = videoFeedFragment.dp(16);
                View headerView = videoFeedFragment.headerView;
                if (headerView != null) {
                    headerView.setPadding(left, top, right, 0);
                }
                View listContainer = videoFeedFragment.listContainer;
                if (listContainer != null) {
                    listContainer.setPadding(left + gap, 0, right + gap, 0);
                }
                View footerView = videoFeedFragment.footerView;
                if (footerView != null) {
                    footerView.setPadding(gap + left, 0, right + gap, videoFeedFragment.dp(8) + bottom);
                }
                break;
            default:
                Context context = videoFeedFragment.requireContext();
                C0.G0_2 insetsImpl = insets.a;
                u0.e_2 navigationBars = insetsImpl.f(2);
                u0.e_2 allSystemBars = insetsImpl.f(7);
                u0.e_2 systemGestures = insetsImpl.f(16);
                u0.e_2 mandatoryGestures = insetsImpl.f(32);
                u0.e_2 tappableElement = insetsImpl.f(64);
                u0.e_2 displayCutout = insetsImpl.f(128);
                // The tallest bottom inset across all the fetched types.
                int maxBottom = Math.max(Math.max(Math.max(Math.max(Math.max(navigationBars.d, allSystemBars.d), systemGestures.d), mandatoryGestures.d), tappableElement.d), displayCutout.d);
                float density = context.getResources().getDisplayMetrics().density;
                int minBottom = Math.round(20.0f * density);
                int extra = Math.round(density * 8.0f);
                // At density 2.0, minBottom is 40 and extra is 16. A maxBottom of 48 gives
                // scrollOffset 64. Gesture insets taller than the navigation bar, with a maxBottom
                // under 40, give 40.
                if (maxBottom >= minBottom) {
                    bottomOffset = maxBottom;
                } else if (systemGestures.d > navigationBars.d || mandatoryGestures.d > navigationBars.d) {
                    bottomOffset = minBottom;
                } else if (navigationBars.d > 0) {
                    bottomOffset = maxBottom;
                } else {
                    // navigation_mode 2 is gesture navigation
                    boolean gestureNavigation = false;
                    // A failed settings read counts as not gesture navigation.
                    try {
                        gestureNavigation = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", -1) == 2;
                    } catch (Exception e) {
                    }
                    // Before API 29 without gesture navigation, maxBottom is used even when it is
                    // 0. Otherwise the 20dp floor applies.
                    bottomOffset = (!gestureNavigation && Build.VERSION.SDK_INT < 29) ? maxBottom : minBottom;
                }
                videoFeedFragment.scrollOffset = bottomOffset + extra;
                videoFeedFragment.updatePlayerState();
                break;
        }
        return insets;
    }
}
