package app.ui.handlers;

import android.widget.ImageView;

import U1.m0_2;

/**
 * The item view itself is the ImageView; the same view is passed to the superclass.
 */
public final class ImageViewHolder extends m0_2 {
    public final ImageView imageView;

    public ImageViewHolder(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }
}
