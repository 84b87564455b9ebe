package media;

import android.net.Uri;

/**
 * Stand-in for media3's MediaItem (media3 is not served by any registry), under the name the
 * minified build gave it: only the members the app calls.
 */
public final class MediaItem {
    public final MediaItemSource source;

    private MediaItem(MediaItemSource source) {
        this.source = source;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(new MediaItemSource(uri, -9223372036854775807L));
    }
}
