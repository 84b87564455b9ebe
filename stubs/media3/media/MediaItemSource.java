package media;

import android.net.Uri;

/**
 * Stand-in for media3's MediaItem local configuration (media3 is not served by any registry): the
 * item's address and, for a still image, how long it shows (unset for a video).
 */
public final class MediaItemSource {
    public final Uri uri;
    public final long durationMs;

    MediaItemSource(Uri uri, long durationMs) {
        this.uri = uri;
        this.durationMs = durationMs;
    }
}
