/*
 * Re-encodes a video so that its display aspect matches a fixed portrait ratio, cutting the frame
 * to a centered-size target and keeping the full short side. cropToRatio measures the source with
 * probeVideoSize, computes even target dimensions, and posts an encoder task to the main thread.
 * It then blocks on a latch and reads the task's results from atomic references. The output is
 * checked with VideoFileReadiness and measured again. The input file is deleted only once a
 * different, valid output exists. On every failure path the output file is removed and an
 * exception is thrown.
 */
package app.util;

import app.mall.VideoEncoderTask;
import app.mall.ViewPosition;
import app.bridge.Action;
import effect.Presentation;
import media.MediaItem;
import media.MediaItemSource;
import transform.EditState;
import transform.EncodeCallback;
import transform.ExportException;
import transform.ItemTransform;
import util.TimeUtil;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class VideoRatioCropper {

    /**
     * Encoding work and the cancel action are posted here, so cropToRatio must not be called on
     * the main thread, or the latch wait would block the very thread that runs the task.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static File cropToRatio(Context context, File input, boolean landscape) throws Exception {
        // The flag picks 3:4 (0.75) or 9:16 (0.5625), both width over height.
        float targetRatio = landscape ? 3f / 4f : 9f / 16f;
        ViewPosition size = probeVideoSize(input);
        // An unreadable size leaves the video untouched.
        if (size == null) return input;
        float srcRatio = size.width / (float) size.height;
        // Within 0.03 of the target, no re-encode is done. A 1080x1920 source is exactly 0.5625
        // and is returned as is.
        if (Math.abs(srcRatio - targetRatio) <= 0.03f) {
            return input;
        }
        int targetW;
        int targetH;
        // A source wider than the target keeps its height and narrows. For example, 1920x1080
        // toward 0.5625 gives width round(607.5) = 608 and height 1080. A narrower source keeps
        // its width: 720x1280 toward 0.75 gives height 960.
        if (srcRatio > targetRatio) {
            targetW = Math.round(size.height * targetRatio);
            targetH = size.height;
        } else {
            targetW = size.width;
            targetH = Math.round(size.width / targetRatio);
        }
        // Rounds each side down to an even number, with at least 2, since encoders commonly need
        // even dimensions. Here 608 and 1080 stay as they are.
        targetW = Math.max(2, (targetW / 2) * 2);
        targetH = Math.max(2, (targetH / 2) * 2);
        File parent = input.getParentFile();
        if (parent == null) {
            throw new IllegalStateException("invalid input path");
        }
        File output = new File(parent, "ratio_" + System.currentTimeMillis() + ".mp4");
        if (output.exists()) {
            output.delete();
        }
        Presentation presentation = Presentation.create(targetW, targetH, 1);
        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(input));
        MediaItemSource source = mediaItem.source;
        long startTime = source == null ? -9223372036854775807L : TimeUtil.msToUs(source.durationMs);
        ItemTransform transforms = new ItemTransform(Collections.emptyList(), Collections.singletonList(presentation));
        EncodeCallback callback = new EncodeCallback(mediaItem, false, false, startTime, -0x7fffffff, transforms);
        AtomicReference<ExportException> exportErrorRef = new AtomicReference<>();
        AtomicReference<Exception> taskErrorRef = new AtomicReference<>();
        AtomicReference<EditState> stateRef = new AtomicReference<>();
        // The latch is handed only to the encoder task, so the wait ends when that task counts it
        // down or after 120000 ms.
        CountDownLatch latch = new CountDownLatch(1);
        Context appContext = context.getApplicationContext();
        mainHandler.post(new VideoEncoderTask(
                appContext,
                latch,
                exportErrorRef,
                stateRef,
                callback,
                output.getAbsolutePath(),
                taskErrorRef,
                1
        ));
        boolean finished = latch.await(120000, TimeUnit.MILLISECONDS);
        if (!finished) {
            EditState state = stateRef.get();
            if (state != null) {
                // On timeout, the edit state the task may have stored is handed to a main-thread
                // action before the partial output is deleted.
                mainHandler.post(new Action(2, state));
            }
            output.delete();
            throw new IllegalStateException("ratio crop timeout");
        }
        // A task failure is checked before an export failure, so when both are set the task's
        // exception is the one thrown.
        if (taskErrorRef.get() != null) {
            output.delete();
            throw taskErrorRef.get();
        }
        if (exportErrorRef.get() != null) {
            output.delete();
            throw exportErrorRef.get();
        }
        File ready;
        try {
            // The file returned can be a synced copy with a different name rather than output
            // itself.
            ready = VideoFileReadiness.awaitReadyFile(output);
        } catch (Exception error) {
            output.delete();
            throw new IllegalStateException("ratio crop output invalid", error);
        }
        ViewPosition out = probeVideoSize(ready);
        if (out != null) {
            float resultRatio = out.width / (float) out.height;
            // The same 0.03 tolerance as the skip check above. A wrong shape discards the result
            // instead of returning it.
            if (Math.abs(resultRatio - targetRatio) > 0.03f) {
                ready.delete();
                throw new IllegalStateException("ratio crop aspect mismatch got=" + out.width + "x" + out.height);
            }
        }
        // Deletes the source only when the result is a different file, so the input is never
        // removed after a failed crop.
        if (!input.getAbsolutePath().equals(ready.getAbsolutePath())) {
            input.delete();
        }
        return ready;
    }

    /**
     * Reads the size as displayed, swapping sides for 90 and 270 degree rotation, so a 1920x1080
     * stream at 90 degrees reports 1080x1920. Missing or unparsable metadata leaves a side at 0,
     * and then null is returned.
     */
    public static ViewPosition probeVideoSize(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            int width = 0;
            int height = 0;
            int rotation = 0;
            String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (widthText != null) {
                try {
                    width = Integer.parseInt(widthText);
                } catch (Exception ignored) {
                }
            }
            String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (heightText != null) {
                try {
                    height = Integer.parseInt(heightText);
                } catch (Exception ignored) {
                }
            }
            String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationText != null) {
                try {
                    rotation = Integer.parseInt(rotationText);
                } catch (Exception ignored) {
                }
            }
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            if (width <= 0 || height <= 0) {
                return null;
            }
            return new ViewPosition(width, height, 3);
        } catch (Exception error) {
            error.getMessage();
            return null;
        } finally {
            try {
                // Released in finally so the retriever is freed on both the success path and the
                // error path.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
