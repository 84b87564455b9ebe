package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * When the control page leaves the screen, any control still held (a rocker, a pad button) gets
 * a cancel, so it lets go and stops driving.
 */
public final class PauseHelper {
    private PauseHelper() {
    }

    public static void pause(View root) {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        try {
            root.dispatchTouchEvent(cancel);
        } finally {
            cancel.recycle();
        }
    }
}
