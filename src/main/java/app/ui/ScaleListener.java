/*
 * Handles pinch zoom for three views, chosen by mode: mode 0 zooms a camera preview, mode 1 an
 * avatar crop image, and any other mode a header crop image. Each branch multiplies the current
 * scale by the detector's factor, clamps the product and applies it only when it changed. The crop
 * modes scale their image matrix around the pinch focus and then call their crop clamp. The return
 * value tells ScaleGestureDetector whether the event was handled; returning false lets the factor
 * keep accumulating from the last handled event.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.raldevan.app.ui.widget.ProfileAvatarCropView;
import com.raldevan.app.ui.widget.ProfileHeaderCropView;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final int mode;
    public final View target;

    public ScaleListener(int mode, View target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        switch (this.mode) {
            case 0: {
                WifiCameraView owner = (WifiCameraView) this.target;
                float scale = detector.getScaleFactor();
                // A NaN or infinite factor is rejected with false, and zoomScale is left
                // untouched.
                boolean valid = !Float.isNaN(scale) && !Float.isInfinite(scale);
                if (valid) {
                    float oldScale = owner.zoomScale;
                    // Zoom stays within 1 to 3. From 2.8 with factor 1.2 the product is 3.36,
                    // clamped to 3.0; updatePreviewTransform runs only when the value moved.
                    float nextScale = Math.max(1.0F, Math.min(3.0F, oldScale * scale));
                    owner.zoomScale = nextScale;
                    if (nextScale != oldScale) {
                        owner.updatePreviewTransform();
                    }
                }
                return valid;
            }
            case 1: {
                ProfileAvatarCropView owner = (ProfileAvatarCropView) this.target;
                Bitmap bitmap = owner.bitmap;
                if (bitmap != null) {
                    float scaleDelta = detector.getScaleFactor();
                    Matrix matrix = owner.imageMatrix;
                    float[] values = owner.matrixValues;
                    matrix.getValues(values);
                    // values[0] is the matrix's x scale (MSCALE_X). A value under 0.0001 ends the
                    // gesture step with false.
                    float currentScale = values[0];
                    if (currentScale < 0.0001F) {
                        return false;
                    }
                    float minScale = owner.fitScale;
                    // Example: fitScale 0.5, current 1.8, factor 1.2. The product 2.16 clamps to
                    // 2.0 (4 × 0.5), so deltaScale = 2.0 / 1.8 ≈ 1.11 is applied as a relative
                    // postScale.
                    float nextScale = Math.max(minScale, Math.min(4.0F * minScale, scaleDelta * currentScale));
                    float deltaScale = nextScale / currentScale;
                    // A change under 0.1% is skipped but reported as handled, so the detector
                    // resets its baseline and tiny jitters do not build up.
                    if (Math.abs(deltaScale - 1.0F) < 0.001F) {
                        return true;
                    }
                    matrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());
                    owner.clampToCrop();
                    owner.invalidate();
                    return true;
                }
                // With no bitmap loaded the gesture is not handled.
                return false;
            }
            default: {
                ProfileHeaderCropView owner = (ProfileHeaderCropView) this.target;
                Bitmap bitmap = owner.bitmap;
                if (bitmap != null) {
                    float scaleDelta = detector.getScaleFactor();
                    Matrix matrix = owner.imageMatrix;
                    float[] values = owner.matrixValues;
                    matrix.getValues(values);
                    float currentScale = values[0];
                    // Uses the same clamp as mode 1, but with owner.scale as the minimum and no
                    // near-zero check on the current scale.
                    float minScale = owner.scale;
                    float nextScale = Math.max(minScale, Math.min(4.0F * minScale, scaleDelta * currentScale));
                    float deltaScale = nextScale / currentScale;
                    if (Math.abs(deltaScale - 1.0F) < 0.001F) {
                        return true;
                    }
                    owner.imageMatrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());
                    owner.clampImageToCrop();
                    owner.invalidate();
                    return true;
                }
                return false;
            }
        }
    }
}
