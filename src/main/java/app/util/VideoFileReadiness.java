/*
 * Decides whether a video file is complete enough to use by running a probe task with a timeout.
 * It waits for the file size to stop changing, and as a last resort copies the bytes to a new
 * fsynced file and probes that. isPlayable is the single gate used by awaitReadyFile. Every probe
 * from every caller runs on one shared background thread, so probes queue behind each other.
 */
package app.util;

import probe.FileProbeTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class VideoFileReadiness {

    /**
     * A single thread, so a probe that hangs delays later probes until its future is cancelled.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Files under 8192 bytes are rejected without probing. Otherwise the probe's result counts
     * only if it is Boolean.TRUE within the wait, which works out to 2500 ms.
     */
    public static boolean isPlayable(File file) {
        if (!file.isFile() || file.length() < 8192L) return false;
        Future<?> future = executor.submit(new FileProbeTask(1, file));
        try {
            return Boolean.TRUE.equals(future.get(Math.max(500L, 2500L), TimeUnit.MILLISECONDS));
        } catch (TimeoutException error) {
            // Cancelling with interruption frees the shared thread for the next probe.
            future.cancel(true);
            return false;
        } catch (Exception error) {
            return false;
        }
    }

    // Waits for the file size to settle; falls back to a synced copy if it never probes as playable.
    public static File awaitReadyFile(File file) throws InterruptedException {
        // The deadline works out to 5000 ms from now, polled every 50 ms.
        long deadline = System.currentTimeMillis() + Math.max(1000L, 5000L);
        long last = -1;
        int stable = 0;
        while (System.currentTimeMillis() < deadline) {
            long s = file.exists() ? file.length() : 0L;
            if (s > 8192L) {
                // stable reaches 2 only after three polls in a row see the same size above 8192.
                // For example, 9000, 9000 and 9000 give stable values 0, 1 and 2.
                stable = (s == last) ? stable + 1 : 0;
                last = s;
                // Each probe can block for up to 2500 ms, so the loop can overrun the deadline by
                // about that much.
                if (stable >= 2 && isPlayable(file)) {
                    return file;
                }
            } else {
                // A missing or small file resets the count, so growth from small sizes has to
                // settle again.
                last = -1;
                stable = 0;
            }
            Thread.sleep(50L);
        }
        if (isPlayable(file)) {
            return file;
        }
        File copy = null;
        if (file.isFile() && file.length() > 0L) {
            File parent = file.getParentFile();
            if (parent != null) {
                // The copy sits next to the source with a time-based name and is not cleaned up on
                // success. The caller gets it back and the original stays in place.
                File out = new File(parent, "final_" + System.currentTimeMillis() + ".mp4");
                try (FileInputStream input = new FileInputStream(file);
                     java.io.FileOutputStream output = new java.io.FileOutputStream(out)) {
                    byte[] buffer = new byte[16 * 1024];
                    int count;
                    while ((count = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, count);
                    }
                    // Flushes the copy to the device before it is probed.
                    output.getFD().sync();
                    if (out.isFile() && out.length() > 0L) {
                        copy = out;
                    }
                } catch (Exception ignored) {
                    out.delete();
                }
            }
        }
        if (copy != null && isPlayable(copy)) {
            return copy;
        }
        if (copy != null) copy.delete();
        // Reached when neither the original nor a copy probes as playable; any failed copy is
        // already deleted.
        throw new IllegalStateException("video not ready");
    }
}
