package probe;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Kind 1: whether a video file can be played yet, that is whether its container already names a
 * video track and a duration above zero.
 */
public final class FileProbeTask implements Callable<Boolean> {
    public final int kind;
    public final Object target;

    public FileProbeTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Boolean call() throws Exception {
        if (kind != 1) return Boolean.FALSE;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(((File) target).getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            return "yes".equals(hasVideo) && duration != null && Long.parseLong(duration.trim()) > 0L;
        } catch (RuntimeException e) {
            return Boolean.FALSE;
        } finally {
            retriever.release();
        }
    }
}
