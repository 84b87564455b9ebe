package app.ui;

import errors.LoadError;
import loading.ImageLoadOptions;
import sources.DataSource;

/**
 * Image-load callback that starts or stops the animation on the owner's front image. It acts only
 * when its index still equals the owner's transitionCount.
 */
public final class DrawableVisibilityListener implements ImageLoadOptions {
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
    public final boolean onResourceReady(Object resource, Object model, DataSource source, int sourceKind, boolean isFirstResource) {
        BackgroundImageView returnValue = this.owner;
        int thumbnailNumber = this.index;
        int bitmap = returnValue.transitionCount;
        // Only react if this load belongs to the current transition
        if (thumbnailNumber == bitmap) {
            if (visible) {
                BackgroundImageView.startAnimatable(returnValue.frontImage);
            } else {
                BackgroundImageView.stopAnimatable(returnValue.frontImage);
            }
        }
        return false;
    }

    @Override
    public final boolean onLoadFailed(LoadError error, Object model, DataSource dataSource, boolean isFirstResource) {
        // A failure changes nothing, so the front image keeps its current animation state.
        return false;
    }
}
