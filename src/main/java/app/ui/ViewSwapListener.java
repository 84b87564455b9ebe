/*
 * Glide listener that completes a swap between a BackgroundImageView's two image views once the
 * new image loads. It shows the new view, hides the old one and records the new index. It also
 * keeps any WifiCameraView directly above the images, and starts or stops the new view's
 * animation. Loads from an outdated transition are ignored.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;


public final class ViewSwapListener implements RequestListener {
    public final BackgroundImageView owner;

    public final int index;

    public final ImageView hideView;

    public final ImageView showView;

    public final int newIndex;

    public final boolean show;

    public ViewSwapListener(BackgroundImageView returnValue, int index, ImageView hideView, ImageView showView, int newIndex, boolean show) {
        super();
        this.owner = returnValue;
        this.index = index;
        this.hideView = hideView;
        this.showView = showView;
        this.newIndex = newIndex;
        this.show = show;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target source, DataSource sourceKind, boolean isFirstResource) {
        BackgroundImageView returnValue = this.owner;
        int thumbnailNumber = this.index;
        int bitmap = returnValue.transitionCount;
        // A load started before the latest transition is stale and must not swap the views.
        if (thumbnailNumber != bitmap) {
            return false;
        }
        ImageView bitmap2 = this.hideView;
        BackgroundImageView.stopAnimatable(bitmap2);
        ImageView bitmap3 = this.showView;
        bitmap3.setVisibility(0);
        // The new view is made visible before the old one is hidden; 4 is INVISIBLE, which keeps
        // the old view's layout space.
        bitmap2.setVisibility(4);
        returnValue.currentIndex = newIndex;
        int index = 0;
        while (true) {
            if (index >= returnValue.getChildCount()) {
                index = -1;
                break;
            } else if (returnValue.getChildAt(index) instanceof WifiCameraView) {
                break;
            } else {
                index++;
            }
        }
        // Keep the preview directly above the background images
        if (index >= 0) {
            returnValue.getWifiInsertIndex();
            // base counts the image views that are still children of the owner, from 0 to 2, which
            // is the index just above them.
            int base = 0;
            if (returnValue.frontImage != null) {
                if (returnValue.frontImage.getParent() == returnValue) {
                    base = 0 + 1;
                }
            }
            if (returnValue.backImage != null) {
                if (returnValue.backImage.getParent() == returnValue) {
                    base++;
                }
            }
            // With both images attached base is 2, so a preview found at index 4 is moved to index
            // 2; Math.min keeps the insert index valid after the removal.
            if (index != base) {
                View child = returnValue.getChildAt(index);
                returnValue.removeViewAt(index);
                returnValue.addView(child, Math.min(base, returnValue.getChildCount()));
            }
        }
        if (show) {
            BackgroundImageView.startAnimatable(bitmap3);
        } else {
            BackgroundImageView.stopAnimatable(bitmap3);
        }
        // Returning false lets Glide set the loaded resource on its target.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target dataSource, boolean isFirstResource) {
        return false;
    }
}
