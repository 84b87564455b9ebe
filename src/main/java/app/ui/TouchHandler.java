package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of the views that build one: kind 0 pans the zoomed WiFi camera preview with one
 * finger and hands every event to its pinch detector.
 */
public final class TouchHandler implements View.OnTouchListener {

    public final int kind;
    public final Object target;

    public TouchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                WifiCameraView view = (WifiCameraView) target;
                view.scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.touchStartX = event.getX();
                        view.touchStartY = event.getY();
                        view.touchActive = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (view.touchActive && event.getPointerCount() == 1 && !view.scaleDetector.isInProgress()) {
                            view.translateX += event.getX() - view.touchStartX;
                            view.translateY += event.getY() - view.touchStartY;
                            view.touchStartX = event.getX();
                            view.touchStartY = event.getY();
                            view.updatePreviewTransform();
                        }
                        break;
                    default:
                        // a second finger, or the gesture's end, stops the pan
                        view.touchActive = false;
                        break;
                }
                return true;
            }
            default:
                return false;
        }
    }
}
