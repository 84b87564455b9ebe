package app.mall;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cancel handle of an upload: flag is the AtomicBoolean that a cancel sets, value the open
 * connection, which a cancel disconnects.
 */
public final class LazyDiskCacheHolder {
    public final Object flag;
    public volatile Object value;

    public LazyDiskCacheHolder() {
        this.flag = new AtomicBoolean(false);
    }
}
