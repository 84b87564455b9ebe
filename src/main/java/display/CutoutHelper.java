package display;

import android.view.WindowManager;

/** Lets a full-screen window draw into the display cutout. */
public final class CutoutHelper {
    private CutoutHelper() {
    }

    /** Sets how the window lays out around a display cutout; the mode only exists from API 28. */
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }

    public static void applyCutoutMode(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** Some vendors read their own flags field; where it exists the cutout flag is set there too. */
    public static void applyMeizuCutout(WindowManager.LayoutParams lp) {
        try {
            java.lang.reflect.Field flags = lp.getClass().getField("meizuFlags");
            flags.setInt(lp, flags.getInt(lp) | 0x1000);
        } catch (Exception ignored) {
        }
    }
}
