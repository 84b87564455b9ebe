package com.galnovik.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library behind YuvUtils (yuvutil_galnovik), which can't be had: a
 * Robolectric shadow doing the same conversions in Java, in the argument order the callers use.
 * Frames are planar I420 (Y, then U, then V at half width and height) unless named otherwise.
 */
@Implements(YuvUtils.class)
public class ShadowYuvUtils {

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    /** I420 to NV21: the Y plane, then V and U interleaved. */
    @Implementation
    protected static void I420ToNV21(byte[] i420, byte[] nv21, int width, int height, boolean i420Flag) {
        int ySize = width * height;
        int quarter = (width / 2) * (height / 2);
        System.arraycopy(i420, 0, nv21, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            nv21[ySize + 2 * i] = i420[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
    }

    /** RGBA rows of rowStride bytes to I420 (BT.601, video range); called (rgba, i420, rowStride, width, height). */
    @Implementation
    protected static void RgbaToI420(byte[] rgba, byte[] i420, int rowStride, int width, int height) {
        int ySize = width * height;
        int cw = width / 2;
        int uBase = ySize;
        int vBase = ySize + cw * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                if (p + 2 >= rgba.length) {
                    return;
                }
                int r = rgba[p] & 0xFF;
                int g = rgba[p + 1] & 0xFF;
                int b = rgba[p + 2] & 0xFF;
                i420[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < cw) {
                    int c = (y / 2) * cw + x / 2;
                    i420[uBase + c] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[vBase + c] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /** Prepares a scaler between the two sizes; the Java scaler needs no state. */
    @Implementation
    protected static void init(int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
    }

    /** Scales each I420 plane (nearest sample). */
    @Implementation
    protected static void I420Scale(byte[] in, int inWidth, int inHeight, byte[] out, int outWidth, int outHeight) {
        scalePlane(in, 0, inWidth, inHeight, out, 0, outWidth, outHeight);
        int inQuarter = (inWidth / 2) * (inHeight / 2);
        int outQuarter = (outWidth / 2) * (outHeight / 2);
        scalePlane(in, inWidth * inHeight, inWidth / 2, inHeight / 2, out, outWidth * outHeight, outWidth / 2, outHeight / 2);
        scalePlane(in, inWidth * inHeight + inQuarter, inWidth / 2, inHeight / 2,
                out, outWidth * outHeight + outQuarter, outWidth / 2, outHeight / 2);
    }

    /** Cuts the outWidth x outHeight area at (x, y) out of an I420 frame; called (in, w, h, out, outWidth, outHeight, x, y). */
    @Implementation
    protected static void cropYUV(byte[] in, int inWidth, int inHeight, byte[] out, int outWidth, int outHeight, int x, int y) {
        for (int row = 0; row < outHeight; row++) {
            System.arraycopy(in, (y + row) * inWidth + x, out, row * outWidth, outWidth);
        }
        int inQuarter = (inWidth / 2) * (inHeight / 2);
        int outQuarter = (outWidth / 2) * (outHeight / 2);
        for (int plane = 0; plane < 2; plane++) {
            int inBase = inWidth * inHeight + plane * inQuarter;
            int outBase = outWidth * outHeight + plane * outQuarter;
            for (int row = 0; row < outHeight / 2; row++) {
                System.arraycopy(in, inBase + (y / 2 + row) * (inWidth / 2) + x / 2, out, outBase + row * (outWidth / 2), outWidth / 2);
            }
        }
    }

    private static void scalePlane(byte[] in, int inBase, int inWidth, int inHeight, byte[] out, int outBase, int outWidth, int outHeight) {
        for (int y = 0; y < outHeight; y++) {
            int sy = y * inHeight / outHeight;
            for (int x = 0; x < outWidth; x++) {
                out[outBase + y * outWidth + x] = in[inBase + sy * inWidth + x * inWidth / outWidth];
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
