/*
 * Static initializer sets defaultMode to 0, forces CacheConstants to load first and starts a
 * thread named mall-video-compress when the class loads.
 */
package app.mall;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class VideoCompressor {
    public static final int defaultMode;

    static {
        defaultMode = 0;
        // Ensures CacheConstants is initialized first
        int CacheConstants_defaultValue = CacheConstants.defaultValue;
        HandlerThread thd = new HandlerThread("mall-video-compress");
        thd.start();
        new Handler(thd.getLooper());
    }
}
