/*
 * Records video views on one background thread, in call order. Only the first call for an id in
 * this process sends countView true, until a failed counted send removes the id again.
 */
package app.mall;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoViewRecorder {
    public static volatile boolean viewRecorded = false;
    public static final HashSet<Long> viewedIds = new HashSet<>();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void recordView(long videoId, String sessionKey) {
        if (videoId <= 0 || sessionKey == null || sessionKey.isEmpty()) return;
        boolean first;
        synchronized (viewedIds) {
            first = viewedIds.add(videoId);
        }
        executor.execute(new VideoViewRecordTask(sessionKey, videoId, first));
    }
}
