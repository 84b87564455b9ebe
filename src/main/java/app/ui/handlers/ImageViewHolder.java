/*
 * Holds a list item whose whole view is an ImageView, kept as a typed field so binding code needs
 * no cast.
 */
package app.ui.handlers;

import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;


public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;

    public ImageViewHolder(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }
}
