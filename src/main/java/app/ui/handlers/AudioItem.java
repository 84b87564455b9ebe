package app.ui.handlers;

import android.net.Uri;

/** One row of the audio pick list: the MediaStore item, its title, duration and size. */
public final class AudioItem {
    public final Uri uri;
    public final String title;
    public final long durationMs;
    public final long sizeBytes;

    public AudioItem(Uri uri, String title, long durationMs, long sizeBytes) {
        this.uri = uri;
        this.title = title;
        this.durationMs = durationMs;
        this.sizeBytes = sizeBytes;
    }
}
