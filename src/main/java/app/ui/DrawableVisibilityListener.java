/*
 * Glide listener that starts or stops the animation of a BackgroundImageView's front image once a
 * load finishes, but only while that load still belongs to the owner's current transition.
 */
package app.ui;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;


public final class DrawableVisibilityListener implements RequestListener {
    public final BackgroundImageView owner;

    public final int index;

    public final boolean visible;

    public DrawableVisibilityListener(BackgroundImageView returnValue, int index, boolean visible) {
        super();
        this.owner = returnValue;
        this.index = index;
        this.visible = visible;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target source, DataSource sourceKind, boolean isFirstResource) {
        BackgroundImageView returnValue = this.owner;
        int thumbnailNumber = this.index;
        // index is the transitionCount captured when the load began; a newer transition makes it
        // stale, so its result is ignored.
        int bitmap = returnValue.transitionCount;
        // Only react if this load belongs to the current transition
        if (thumbnailNumber == bitmap) {
            if (visible) {
                BackgroundImageView.startAnimatable(returnValue.frontImage);
            } else {
                BackgroundImageView.stopAnimatable(returnValue.frontImage);
            }
        }
        // Returning false lets Glide go on and set the resource on the target as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target dataSource, boolean isFirstResource) {
        return false;
    }
}
