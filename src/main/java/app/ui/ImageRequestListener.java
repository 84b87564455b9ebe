package app.ui;

import android.widget.ImageView;

import errors.LoadError;
import loading.ImageLoadOptions;
import sources.DataSource;

/**
 * Kind 0 forwards both callbacks to a wrapped ImageLoadOptions. Kind 1 makes an ImageView visible
 * after success or failure. The text argument is not stored.
 */
public final class ImageRequestListener implements ImageLoadOptions {
    public final int kind;

    public final Object delegate;

    public ImageRequestListener(ImageView imageView, String text) {
        super();
        this.kind = 1;
        this.delegate = imageView;
    }

    public ImageRequestListener(ImageLoadOptions imageLoadOptions) {
        super();
        this.kind = 0;
        this.delegate = imageLoadOptions;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, DataSource dataSource, int sourceKind, boolean isFirstResource) {
        Object obj = this.delegate;
        switch (kind) {
            case 0: {
                ImageLoadOptions delegate = (ImageLoadOptions) obj;
                // The success path does not check the delegate for null; only onLoadFailed does.
                return delegate.onResourceReady(resource, model, dataSource, sourceKind, isFirstResource);
            }
            default: {
                ImageView image = (ImageView) obj;
                image.setVisibility(0);
                return false;
            }
        }
    }

    @Override
    public final boolean onLoadFailed(LoadError error, Object model, DataSource target, boolean isFirstResource) {
        Object obj = this.delegate;
        switch (kind) {
            case 0: {
                ImageLoadOptions delegate = (ImageLoadOptions) obj;
                if (delegate != null) {
                    return delegate.onLoadFailed(error, model, target, isFirstResource);
                }
                return false;
            }
            default: {
                ImageView image = (ImageView) obj;
                // On failure the tag is cleared, and the view is still shown.
                image.setTag(null);
                image.setVisibility(0);
                return false;
            }
        }
    }
}
