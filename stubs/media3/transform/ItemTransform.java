package transform;

import java.util.List;

/**
 * Stand-in for media3-transformer's Effects (not served by any registry), under the name the
 * minified build gave it: the audio processors and video effects applied to an item.
 */
public final class ItemTransform {
    public final List<Object> audioProcessors;
    public final List<Object> videoEffects;

    public ItemTransform(List<Object> audioProcessors, List<Object> videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
