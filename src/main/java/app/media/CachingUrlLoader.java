/*
 * Turns a Program model into load data that is fetched over HTTP. When a cache delegate is
 * present, each url goes through a shared bounded cache, so equal urls reuse the first instance
 * seen. The request timeout comes from the TIMEOUT option in the Options passed to each load.
 */
package app.media;

import app.cache.BoundedCache;
import app.loader.Cache;
import app.loader.ConnectionSession;
import app.loader.LoadData;
import app.loader.ModelLoader;
import app.loader.Program;

import app.network.MultiTypeDelegate;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.util.ArrayDeque;

import app.options.Option;
import app.options.Options;

public final class CachingUrlLoader implements ModelLoader {

    public static final Option TIMEOUT = Option.of(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");

    public final MultiTypeDelegate cache;

    @Override // app.loader.ModelLoader
    public final boolean handles(Object obj) {
        // Every Program is accepted; the cast throws ClassCastException for any other model type.
        Program program = (Program) obj;
        return true;
    }

    @Override // app.loader.ModelLoader
    public final LoadData buildLoadData(Object obj, int i, int i2, Options options) {
        Program url = (Program) obj;
        MultiTypeDelegate delegate = cache;
        if (delegate != null) {
            // The lookup key goes back to ConnectionSession.POOL right after the get. For that
            // reason the put below builds a fresh key instead of storing this one.
            ConnectionSession key = ConnectionSession.of(url);
            BoundedCache lruCache = (Cache) delegate.cache;
            Object cached = lruCache.get(key);
            ArrayDeque keyQueue = ConnectionSession.POOL;
            synchronized (keyQueue) {
                keyQueue.offer(key);
            }
            Program cachedUrl = (Program) cached;
            if (cachedUrl == null) {
                // First time this url is seen: remember it for later lookups.
                lruCache.put(ConnectionSession.of(url), url);
            } else {
                url = cachedUrl;
            }
        }
        int timeout = (Integer) options.get(TIMEOUT);
        // The resolved url is both the key of the load data and the source of the fetcher.
        return new LoadData(url, new HttpUrlFetcher(url, timeout));
    }

    public CachingUrlLoader(MultiTypeDelegate multiTypeDelegate) {
        this.cache = multiTypeDelegate;
    }

}
