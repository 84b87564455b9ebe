/*
 * Glide request listener that adds a one-time reload from the key when loading a local file fails,
 * and queues a cache fill after a remote image loads. On success, a remote key with no cache file
 * and a non-LOCAL data source gets a MultiTaskRunnable on ImageLoader.downloadExecutor. When the
 * failed model is this listener's own file, the file is deleted and the key is loaded again with
 * disk caching off, through the transformer, with this same listener attached. The reload's
 * success then passes through onResourceReady too. Any other result goes on to the optional next
 * listener.
 */
package app.util;

import app.ui.handlers.ImageLoader;

import app.ui.handlers.MultiTaskRunnable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

public final class FileFallbackListener implements RequestListener {

    public final File file;
    public final String key;
    public final Context glideContext;
    public final RequestTransformer transformer;
    public final ImageView target;
    public final RequestListener next;
    public final Context appContext;
    /**
     * Set before the reload starts, so a failure of the reload, reported to this same listener,
     * falls through to next instead of deleting and reloading again.
     */
    public boolean fallbackDone;

    public FileFallbackListener(File file, String key, Context glideContext, RequestTransformer transformer,
                         ImageView target, RequestListener next, Context appContext) {
        this.file = file;
        this.key = key;
        this.glideContext = glideContext;
        this.transformer = transformer;
        this.target = target;
        this.next = next;
        this.appContext = appContext;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target dataSource, DataSource segmentNumber, boolean seekToTime) {
        boolean frame = (boolean) seekToTime;
        Drawable resource2 = (Drawable) resource;
        String key = this.key;
        // For a remote key whose cache file is missing, a MultiTaskRunnable is queued to fill it,
        // unless it came from the local source.
        if (ImageLoader.isRemoteUrl(key)) {
            Context appContext = this.appContext.getApplicationContext();
            File destFile2 = ImageLoader.cacheFileFor(appContext, key);
            if (!destFile2.isFile()) {
                DataSource startMs = segmentNumber;
                if (startMs != DataSource.LOCAL) {
                    ImageLoader.downloadExecutor.execute(new MultiTaskRunnable(appContext, key, destFile2, 18));
                }
            }
        }
        RequestListener imageLoadOptions = this.next;
        // Returns true only when a next listener exists and itself returns true; a true result
        // tells Glide the event was handled.
        if (imageLoadOptions == null || !imageLoadOptions.onResourceReady(resource2, model, dataSource, segmentNumber, frame)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException loadError, Object model, Target dataSource, boolean z) {
        if (!this.fallbackDone) {
            File file = this.file;
            // The File equality check confines the fallback to a failure of this listener's own
            // file; the reload's model is the key, not a File, so its failure never matches.
            if (file.isFile() && (model instanceof File) && file.equals((File) model)) {
                this.fallbackDone = true;
                file.delete();
                transformer.transform((RequestBuilder) Glide.with(this.glideContext).load(this.key)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .listener(this)
                        .into(this.target);
                return true;
            }
        }
        RequestListener imageLoadOptions = this.next;
        if (imageLoadOptions == null || !imageLoadOptions.onLoadFailed(loadError, model, dataSource, z)) {
            return false;
        }
        return true;
    }
}
