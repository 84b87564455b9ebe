/*
 * Loads a native library when the class is first used and exposes static native routines that
 * convert, scale and crop YUV image buffers. All the work happens in native code; the Java side
 * only declares the entry points and their argument order.
 */
package com.galnovik.lib;

public abstract class YuvUtils {
    static {
        System.loadLibrary("yuvutil_galnovik");
    }

    public static native void I420ToNV21(byte[] i420, byte[] nv21, int width, int height, boolean i420Flag);

    public static native void RgbaToI420(byte[] i420, byte[] nv21, int width, int height, int i420Flag);

    public static native void init(int inputWidth, int inputHeight, int outputWidth, int outputHeight);

    public static native void I420Scale(byte[] i420Input, int inputWidth, int inputHeight, byte[] i420Output, int outputWidth, int outputHeight);

    public static native void cropYUV(byte[] inputBuffer, int inputWidth, int inputHeight, byte[] outputBuffer, int left, int right, int outputWidth,int outputHeight);

}
