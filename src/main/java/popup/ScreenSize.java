package popup;

import android.graphics.Point;
import android.view.Display;

/** The display's full size in pixels. */
public final class ScreenSize {
    private ScreenSize() {
    }

    public static void getSize(Display display, Point size) {
        display.getRealSize(size);
    }
}
