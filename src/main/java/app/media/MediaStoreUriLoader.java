/*
 * Loads media-store Uris on API level 29 and later. Each Uri is handed to a UriFetcher, together
 * with the file loader, the Uri loader and the data class this loader was built with.
 */
package app.media;

import app.loader.LoadData;
import app.loader.ModelLoader;

import app.util2.AppUtils;

import app.keys.ObjectKey;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.options.Options;

public final class MediaStoreUriLoader implements ModelLoader {
    public final Context appContext;
    public final Class dataClass;
    public final ModelLoader fileLoader;
    public final ModelLoader uriLoader;

    public MediaStoreUriLoader(Context context, ModelLoader fileLoader, ModelLoader uriLoader, Class dataClass) {
        this.appContext = context.getApplicationContext();
        this.fileLoader = fileLoader;
        this.uriLoader = uriLoader;
        this.dataClass = dataClass;
    }

    @Override // app.loader.ModelLoader
    public final boolean handles(Object obj) {
        Uri uri = (Uri) obj;
        // Any other Uri, and any Uri on an older API level, is left to other loaders.
        return Build.VERSION.SDK_INT >= 29 && AppUtils.isMediaStoreUri(uri);
    }

    @Override // app.loader.ModelLoader
    public final LoadData buildLoadData(Object obj, int i, int i2, Options options) {
        Uri uri = (Uri) obj;
        // The Uri itself is the cache key; width, height and options go unchanged to the fetcher.
        ObjectKey key = new ObjectKey(uri);
        Object projection = UriFetcher.PROJECTION;
        UriFetcher fetcher = new UriFetcher(this.appContext, this.fileLoader, this.uriLoader, uri, i, i2, options, this.dataClass);
        return new LoadData(key, fetcher);
    }
}
