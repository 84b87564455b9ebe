/*
 * Holds shared ratio constants and decides whether a size can serve a requested aspect ratio.
 * isValidResolution accepts an exact ratio match outright and rejects sizes whose area is below
 * the minimum. It then runs isNearRatio on whichever side is a multiple of 16, allowing a 16-pixel
 * margin either way.
 */
package app.camera.preview;

import app.limit.SizeLimits;

import app.api.ApiClient;

import android.util.Rational;
import android.util.Size;

/**
 * 常见宽高比常量，以及尺寸与宽高比的匹配判断（按 16 像素对齐容差）。
 */
public abstract class AspectRatios {
    public static final Rational FOUR_THREE = new Rational(4, 3);
    public static final Rational NINE_SIXTEEN = new Rational(9, 16);
    public static final Rational SIXTEEN_NINE = new Rational(16, 9);
    public static final Rational THREE_FOUR = new Rational(3, 4);

    /**
     * Scales offsetRatioCandidate by the ratio and accepts the result only when it lies strictly
     * within 16 of parentRatioCandidate, which must be a multiple of 16. At 16:9, 1072 scales to
     * about 1905.8, which is inside 1904..1936 for a parent of 1920.
     */
    public static boolean isNearRatio(int offsetRatioCandidate, int parentRatioCandidate, Rational rational) {
        ApiClient.require(parentRatioCandidate % 16 == 0);
        double cropSize = (double) (rational.getNumerator() * offsetRatioCandidate) / rational.getDenominator();
        if (cropSize <= ((double) Math.max(0, parentRatioCandidate - 16)) || cropSize >= ((double) (parentRatioCandidate + 16))) {
            return false;
        }
        return true;
    }


    public static boolean isValidResolution(Size parentRatioCandidate, Rational offsetRatioCandidate, Size minDesiredSize) {
        if (offsetRatioCandidate == null) {
            return false;
        }
        if (offsetRatioCandidate.equals(new Rational(parentRatioCandidate.getWidth(), parentRatioCandidate.getHeight()))) {
            return true;
        }
        if (parentRatioCandidate.getHeight() * parentRatioCandidate.getWidth() < SizeLimits.getArea(minDesiredSize)) {
            return false;
        }
        int width = parentRatioCandidate.getWidth();
        int height = parentRatioCandidate.getHeight();
        Rational newRational = new Rational(offsetRatioCandidate.getDenominator(), offsetRatioCandidate.getNumerator());
        if (width % 16 == 0 && height % 16 == 0) {
            // When both sides are aligned, each side is tested against the other side less 16. For
            // example, 1920x1088 at 16:9 passes the first check.
            if (isNearRatio(Math.max(0, height - 16), width, offsetRatioCandidate) || isNearRatio(Math.max(0, width - 16), height, newRational)) {
                return true;
            }
            return false;
        } else if (width % 16 == 0) {
            return isNearRatio(height, width, offsetRatioCandidate);
        } else {
            if (height % 16 == 0) {
                return isNearRatio(width, height, newRational);
            }
            return false;
        }
    }
}
