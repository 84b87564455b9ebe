package transform;

import media.MediaItem;

/**
 * Stand-in for media3-transformer's EditedMediaItem (not served by any registry), under the name
 * the minified build gave it: an item with what to drop and the effects to apply.
 */
public final class EncodeCallback {
    public final MediaItem mediaItem;
    public final boolean removeAudio;
    public final boolean removeVideo;
    public final long durationUs;
    public final int frameRate;
    public final ItemTransform effects;

    public EncodeCallback(MediaItem mediaItem, boolean removeAudio, boolean removeVideo, long durationUs, int frameRate, ItemTransform effects) {
        this.mediaItem = mediaItem;
        this.removeAudio = removeAudio;
        this.removeVideo = removeVideo;
        this.durationUs = durationUs;
        this.frameRate = frameRate;
        this.effects = effects;
    }
}
