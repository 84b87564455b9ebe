/*
 * Shows a list of image strings as one full-size page each. onCreateViewHolder builds a bare
 * ImageView, and onBindViewHolder asks ImageLoader to fill it from the string at that position,
 * using the adapter's fixed width and height.
 */
package app.ui.handlers;

import android.view.ViewGroup;
import android.widget.ImageView;


import java.util.ArrayList;
import androidx.recyclerview.widget.RecyclerView;

public final class ImagePagerAdapter extends RecyclerView.Adapter {
    public final ArrayList pages;
    public final int width;
    public final int height;

    public ImagePagerAdapter(ArrayList list, int i, int i2) {
        this.pages = list;
        this.width = i;
        this.height = i2;
    }

    @Override
    public final int getItemCount() {
        return this.pages.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast only holds for holders made by onCreateViewHolder.
        ImageLoader.loadImage(((ImageViewHolder) holder).imageView, (String) this.pages.get(i), this.width, this.height, false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        // -1 is MATCH_PARENT in both directions, so each page fills the pager.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Opaque black shows around pictures that FIT_CENTER leaves smaller than the page.
        imageView.setBackgroundColor(-16777216);
        return new ImageViewHolder(imageView);
    }
}
