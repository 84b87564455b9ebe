/*
 * Copies the first audio track of a video, given as a content URI, into a new MPEG-4 audio file in
 * the app cache without re-encoding, keeping only samples up to a clamped time limit. call() opens
 * the URI through the content resolver, hands the descriptor to MediaExtractor and passes each
 * compressed sample straight to MediaMuxer. On success the file is returned inside a
 * DownloadedFile; on an IOException or runtime error the partial file is deleted and an
 * IOException is thrown. The extractor, the muxer and the descriptor are released in the finally
 * block whatever the outcome.
 */
package app.webbridge;

import app.account.DownloadedFile;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

/** Extracts first audio track from video URI to temporary m4a. */
public final class AudioExtractTask implements Callable<DownloadedFile> {
    /**
     * Used only as a Context, for the content resolver and the cache directory.
     */
    public final Activity activity;
    public final Uri uri;
    /**
     * Requested length in seconds; call() clamps it to 3..60.
     */
    public final int maxSeconds;

    public AudioExtractTask(Activity activity, Uri uri, int maxSeconds) {
        this.activity = activity;
        this.uri = uri;
        this.maxSeconds = maxSeconds;
    }

    @Override
    public DownloadedFile call() throws Exception {
        Context ctx = activity;
        Uri sourceUri = uri;
        // Clamps the limit to 3..60 seconds and converts it to microseconds, the unit of extractor
        // sample times: 90 becomes 60,000,000 and 0 becomes 3,000,000.
        long maxDurationUs = (long) Math.max(3, Math.min(60, maxSeconds)) * 1_000_000L;
        if (maxDurationUs <= 0) {
            maxDurationUs = 30L * 1_000_000L;
        }

        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        File out = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = ctx.getContentResolver().openFileDescriptor(sourceUri, "r");
            if (pfd == null) {
                throw new IOException("无法打开所选视频");
            }
            extractor.setDataSource(pfd.getFileDescriptor());

            int audioTrack = -1;
            MediaFormat audioFormat = null;
            // Picks the first track whose MIME type starts with audio/; any later audio tracks are
            // ignored, and a video with none fails just below.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrack = i;
                    audioFormat = format;
                    break;
                }
            }
            if (audioTrack < 0 || audioFormat == null) {
                throw new IOException("视频中未找到音轨");
            }

            // A timestamped name in the cache directory, so repeated calls do not write over one
            // another's output.
            out = new File(ctx.getCacheDir(),
                    "sonora-extract-" + System.currentTimeMillis() + ".m4a");
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track must be selected before samples can be read from it; the muxer track takes
            // the source format unchanged, so samples are copied without decoding.
            extractor.selectTrack(audioTrack);
            int outTrack = muxer.addTrack(audioFormat);
            muxer.start();

            // The buffer must hold the largest sample: it is 256 KiB, or the track's declared
            // maximum input size when that is larger.
            int inputMax = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? Math.max(256 * 1024, audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocateDirect(inputMax);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int sampleCount = 0;
            extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no more samples.
                if (size < 0) break;
                long sampleTime = extractor.getSampleTime();
                // Stops at the first sample past the limit; a negative (unknown) time does not
                // stop the loop and is written at time 0 below.
                if (sampleTime >= 0 && sampleTime > maxDurationUs) {
                    break;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = Math.max(0, sampleTime);
                // Carries key-frame and other sample flags over to the muxer.
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTrack, buffer, info);
                sampleCount++;
                extractor.advance();
            }
            // Fails when not a single sample was written, for example when the track is empty or
            // its first sample already lies past the limit.
            if (sampleCount <= 0) {
                throw new IOException("未能读取音频样本");
            }

            // On success the muxer is stopped and released here and set to null, so the finally
            // block does not stop or release it a second time.
            muxer.stop();
            muxer.release();
            muxer = null;
            return new DownloadedFile(out, out.getName());
        } catch (IOException e) {
            if (out != null && out.exists()) {
                out.delete();
            }
            throw e;
        } catch (RuntimeException e) {
            if (out != null && out.exists()) {
                out.delete();
            }
            throw new IOException(e.getMessage() == null ? "抽轨失败" : e.getMessage(), e);
        } finally {
            try {
                if (muxer != null) {
                    muxer.stop();
                }
            } catch (Exception ignored) {
            }
            try {
                if (muxer != null) {
                    muxer.release();
                }
            } catch (Exception ignored) {
            }
            try {
                extractor.release();
            } catch (Exception ignored) {
            }
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
