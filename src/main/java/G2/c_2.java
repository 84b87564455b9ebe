package G2;

import android.view.WindowManager;

/**
 * A static helper that the minified build outlined from the app's own code and placed in this
 * package: the display cutout mode, which only exists from API 28.
 */
public final class c_2 {

    private c_2() {
    }

    /** Sets how the window lays out around a display cutout. */
    public static void s(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
