package A5;

import android.view.Window;

/**
 * A static helper that the minified build outlined from the app's own code and placed in this
 * package (an API 29 call).
 */
public final class z1_2 {

    private z1_2() {
    }

    /** Lets the navigation bar stay transparent instead of getting a contrast scrim. */
    public static void o(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
