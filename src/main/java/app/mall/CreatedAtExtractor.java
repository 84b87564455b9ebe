/*
 * Maps a VideoEntry to its creation time in milliseconds as a primitive long.
 */
package app.mall;

import java.util.function.ToLongFunction;

public final class CreatedAtExtractor implements ToLongFunction<VideoEntry> {
    @Override
    public final long applyAsLong(VideoEntry e) {
        return e.createdAtMs;
    }
}
