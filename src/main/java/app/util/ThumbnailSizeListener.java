/*
 * ImageDecoder header callback that applies Ops.configureDecoder, then caps the longer side of the
 * decoded image at maxSize while keeping the aspect ratio.
 */
package app.util;

import app.core.Ops;

import android.graphics.ImageDecoder;

public final class ThumbnailSizeListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int maxSize;

    public ThumbnailSizeListener(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int maxSide = this.maxSize;
        Ops.configureDecoder(decoder);
        int w = info.getSize().getWidth();
        int h = info.getSize().getHeight();
        int longSide = Math.max(w, h);
        // For example, 4000x3000 with maxSize 1000 decodes at 1000x750; integer division rounds
        // down, and max(1, …) keeps a very thin side from reaching 0. Images already within the
        // limit keep their size.
        if (longSide > maxSide && longSide > 0) {
            decoder.setTargetSize(Math.max(1, w * maxSide / longSide), Math.max(1, h * maxSide / longSide));
        }
    }
}
