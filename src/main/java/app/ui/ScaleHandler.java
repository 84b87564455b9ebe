package app.ui;

import android.view.ScaleGestureDetector;

/**
 * Pinch handling of the views that build one: kind 0 zooms the WiFi camera's preview between 1x
 * and 4x.
 */
public final class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final int kind;
    public final Object target;

    public ScaleHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (kind) {
            case 0: {
                WifiCameraView view = (WifiCameraView) target;
                view.zoomScale = Math.max(1.0f, Math.min(4.0f, view.zoomScale * detector.getScaleFactor()));
                view.updatePreviewTransform();
                return true;
            }
            default:
                return false;
        }
    }
}
