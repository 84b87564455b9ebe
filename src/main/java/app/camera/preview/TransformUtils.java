/*
 * Collects rectangle, size and rotation helpers. createTransformMatrix passes through the
 * normalized -1..1 square so that rotation and mirroring happen about the center. rotateSize and
 * isSideways share the rule that only quarter turns are valid.
 */
package app.camera.preview;

import app.api.ApiClient;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import app.util.InlineHelpers;

import java.util.Locale;

/**
 * 矩形、尺寸与旋转变换相关的工具方法
 */
public abstract class TransformUtils {
    // 标准化坐标系下的单位矩形
    public static final RectF UNIT_RECT = new RectF(-1f, -1f, 1f, 1f);

    /**
     * Maps rect onto the unit square, rotates it there, optionally flips it horizontally about the
     * origin, and then stretches the result onto rect2. FILL scales each axis on its own, so the
     * aspect ratio is not kept.
     */
    public static Matrix createTransformMatrix(RectF rect, RectF rect2, int rotationDegrees, boolean isMirrored) {
        Matrix transformMatrix = new Matrix();
        transformMatrix.setRectToRect(rect, UNIT_RECT, Matrix.ScaleToFit.FILL);
        transformMatrix.postRotate(rotationDegrees);
        if (isMirrored) {
            transformMatrix.postScale(-1f, 1f);
        }
        Matrix finalMatrix = new Matrix();
        finalMatrix.setRectToRect(UNIT_RECT, rect2, Matrix.ScaleToFit.FILL);
        transformMatrix.postConcat(finalMatrix);
        return transformMatrix;
    }

    /**
     * Accepts only 0, 90, 180 or 270; other values, including -90 and 360, throw, so normalize
     * first.
     */
    public static boolean isSideways(int rotationDegrees) {
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            return true;
        }
        if (rotationDegrees == 0 || rotationDegrees == 180) {
            return false;
        }
        throw new IllegalArgumentException(InlineHelpers.concat(rotationDegrees, "Invalid rotation degrees: "));
    }

    /**
     * Unless accurate mode is on, each ratio is widened to a range from (w-1)/(h+1) to
     * (w+1)/(h-1), and the sizes match when the ranges overlap. size2 is always widened this way.
     */
    public static boolean aspectRatioMatches(Size size, boolean useAccurateRatio, Size size2) {
        float min;
        float max;
        if (useAccurateRatio) {
            max = (float) size.getWidth() / (float) size.getHeight();
            min = max;
        } else {
            max = (((float) size.getWidth()) + 1f) / (((float) size.getHeight()) - 1f);
            min = (((float) size.getWidth()) - 1f) / (((float) size.getHeight()) + 1f);
        }
        float ratioOfSize2Max = (((float) size2.getWidth()) + 1f) / (((float) size2.getHeight()) - 1f);
        float ratioOfSize2Min = (((float) size2.getWidth()) - 1f) / (((float) size2.getHeight()) + 1f);
        return max >= ratioOfSize2Min && ratioOfSize2Max >= min;
    }

    public static Size rectToSize(Rect rect) {
        return new Size(rect.width(), rect.height());
    }

    public static String rectToString(Rect rect) {
        Locale locale = Locale.US;
        return rect + "(" + rect.width() + "x" + rect.height() + ")";
    }

    public static Size rotateSize(Size size, int degrees) {
        ApiClient.checkArgument("Invalid rotation degrees: " + degrees, degrees % 90 == 0);
        if (isSideways(normalizeRotation(degrees))) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }

    /**
     * Adding 360 before the second modulo maps negative values into 0..359, so -90 gives 270.
     */
    public static int normalizeRotation(int rotationDegrees) {
        return ((rotationDegrees % 360) + 360) % 360;
    }
}
