package app.util;

import app.ui.handlers.MultiTaskRunnable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/**
 * When a load from a local file fails, this deletes that file and issues one new request built
 * from key into target. All other outcomes are passed on to next.
 */
public final class FileFallbackListener implements P2.f_2 {

    public final File file;
    public final String key;
    public final Context glideContext;
    public final RequestTransformer transformer;
    public final ImageView target;
    public final P2.f_2 next;
    public final Context appContext;
    /**
     * Set once the fallback has run, so a failing reload cannot trigger another delete and retry.
     */
    public boolean fallbackDone;

    public FileFallbackListener(File file, String key, Context glideContext, RequestTransformer transformer,
                         ImageView target, P2.f_2 next, Context appContext) {
        this.file = file;
        this.key = key;
        this.glideContext = glideContext;
        this.transformer = transformer;
        this.target = target;
        this.next = next;
        this.appContext = appContext;
    }

    @Override
    public boolean e(Object resource, Object model, Q2.e_2 dataSource, int segmentNumber, boolean seekToTime) {
        boolean frame = (boolean) seekToTime;
        Drawable resource2 = (Drawable) resource;
        String key = this.key;
        // For a remote key whose cache file is missing, a MultiTaskRunnable is queued to fill it,
        // unless segmentNumber is 1.
        if (ImageLoader.isRemoteUrl(key)) {
            Context appContext = this.appContext.getApplicationContext();
            File destFile2 = ImageLoader.cacheFileFor(appContext, key);
            if (!destFile2.isFile()) {
                long startMs = segmentNumber;
                if (startMs != 1) {
                    ImageLoader.executor.execute(new MultiTaskRunnable(appContext, key, destFile2, 18));
                }
            }
        }
        P2.f_2 imageLoadOptions = this.next;
        // Returns true only when next exists and itself returns true.
        if (imageLoadOptions == null || !imageLoadOptions.e(resource2, model, dataSource, segmentNumber, frame)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean h(z2.r_2 loadError, Object model, Q2.e_2 dataSource, boolean z) {
        if (!this.fallbackDone) {
            File file = this.file;
            // The fallback applies only when the failed model is this same file and the file still
            // exists.
            if (file.isFile() && (model instanceof File) && file.equals((File) model)) {
                this.fallbackDone = true;
                file.delete();
                transformer.transform((com.bumptech.glide.j_2) com.bumptech.glide.b_2.d(this.glideContext).p(this.key)
                        .f(z2.j_2.b))
                        .I(this)
                        .H(this.target);
                // Reports the failure as handled, so next is not called for it.
                return true;
            }
        }
        P2.f_2 imageLoadOptions = this.next;
        if (imageLoadOptions == null || !imageLoadOptions.h(loadError, model, dataSource, z)) {
            return false;
        }
        return true;
    }
}
