/*
 * Glide listener whose behaviour is fixed by the constructor that built it. In mode 1 both
 * callbacks return false, so Glide still delivers the result or error drawable to the target as
 * usual.
 */
package app.ui;

import android.widget.ImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;


/**
 * Kind 0 forwards both callbacks to a wrapped RequestListener. Kind 1 makes an ImageView visible
 * after success or failure. The text argument is not stored.
 */
public final class ImageRequestListener implements RequestListener {
    public final int kind;

    public final Object delegate;

    public ImageRequestListener(ImageView imageView, String text) {
        super();
        this.kind = 1;
        this.delegate = imageView;
    }

    public ImageRequestListener(RequestListener imageLoadOptions) {
        super();
        this.kind = 0;
        this.delegate = imageLoadOptions;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target dataSource, DataSource sourceKind, boolean isFirstResource) {
        Object obj = this.delegate;
        switch (kind) {
            case 0: {
                RequestListener delegate = (RequestListener) obj;
                // The wrapped listener's answer is returned unchanged, so it decides whether Glide
                // skips setting the target.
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
    public final boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirstResource) {
        Object obj = this.delegate;
        switch (kind) {
            case 0: {
                RequestListener delegate = (RequestListener) obj;
                // On failure, a null wrapped listener just reports the event as not handled.
                if (delegate != null) {
                    return delegate.onLoadFailed(error, model, target, isFirstResource);
                }
                return false;
            }
            default: {
                ImageView image = (ImageView) obj;
                // The tag is cleared before the view is shown, so nothing attached to it earlier
                // survives a failed load.
                image.setTag(null);
                image.setVisibility(0);
                return false;
            }
        }
    }
}
