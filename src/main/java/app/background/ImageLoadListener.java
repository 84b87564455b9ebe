/*
 * Handles the end of a Glide image request for a thumbnail, in one of two modes set by `kind`.
 * Kind 0 serves `BackgroundPicker` cells with a `BackgroundItem` payload, and any other kind
 * serves `RockerLayoutPicker` with an `IndexedLabel` payload. A successful load makes the image
 * visible. A failed load hides the image and asks the owner to add a fallback label inside
 * `frame`. Both callbacks return false, so Glide still applies its default handling to the target.
 */
package app.background;

import app.mall.UiUpdateTask;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ImageLoadListener implements RequestListener<Drawable> {
    public final LinearLayout owner;
    public final ImageView image;
    public final FrameLayout frame;
    public final Object payload;
    /**
     * The owner and payload casts below depend on `kind`, so the objects passed in must match the
     * branch it selects.
     */
    public final int kind;

    public ImageLoadListener(LinearLayout owner, ImageView image, FrameLayout frame, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.image = image;
        this.frame = frame;
        this.payload = payload;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource depth, boolean firstResource) {
        switch (kind) {
            case 0: {
                Drawable drawable = (Drawable) resource;
                // The image is updated only while attached, so a callback that arrives after
                // detaching changes nothing.
                if (this.image.isAttachedToWindow()) {
                    this.image.setVisibility(0);
                }
                return false;
            }
            default: {
                Drawable drawable = (Drawable) resource;
                if (this.image.isAttachedToWindow()) {
                    this.image.setVisibility(0);
                    // This mode also queues a `UiUpdateTask` on the image after making it visible.
                    this.image.post(new UiUpdateTask(this.image, 5));
                }
                return false;
            }
        }
    }

    @Override
    public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        switch (kind) {
            case 0: {
                if (this.image.isAttachedToWindow()) {
                    this.image.setVisibility(8);
                    // The item's JSON index becomes the "bg <index>" fallback text.
                    int displayIndex = ((BackgroundItem) payload).index;
                    ((BackgroundPicker) owner).showFallbackLabel(this.frame, displayIndex);
                }
                return false;
            }
            default: {
                if (this.image.isAttachedToWindow()) {
                    // The scale is reset to 1 before the image is hidden, and the label's position
                    // comes from the payload index.
                    this.image.setScaleX(1.0f);
                    this.image.setScaleY(1.0f);
                    this.image.setVisibility(8);
                    int origIndex = ((IndexedLabel) payload).index;
                    ((RockerLayoutPicker) owner).addFallbackLabel(this.frame, origIndex);
                }
                return false;
            }
        }
    }
}
