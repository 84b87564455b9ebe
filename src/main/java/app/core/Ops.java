package app.core;

import android.graphics.ImageDecoder;

/** Decoder settings shared by the app's ImageDecoder header listeners. */
public final class Ops {
    private Ops() {
    }

    /** Decodes into a software bitmap, which the app can copy, scale and draw on. */
    public static void configureDecoder(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
