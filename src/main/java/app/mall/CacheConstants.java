/*
 * Defines one public int constant, defaultValue, which the static initializer sets to 0.
 */
package app.mall;

import java.util.concurrent.TimeUnit;

public abstract class CacheConstants {
    public static final int defaultValue;

    static {
        defaultValue = 0;
        TimeUnit unit = TimeUnit.MINUTES;
        unit.toMillis(1L);
        unit.toMillis(20L);
    }
}
