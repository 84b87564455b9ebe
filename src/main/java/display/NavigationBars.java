package display;

import android.view.Window;

/**
 * The navigation bar's contrast setting (an API 29 call).
 */
public final class NavigationBars {

    private NavigationBars() {
    }

    /** Lets the navigation bar stay transparent instead of getting a contrast scrim. */
    public static void disableContrastEnforced(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
