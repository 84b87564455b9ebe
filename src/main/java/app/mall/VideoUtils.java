/*
 * Prepares a picked feedback video for upload: copyToCache copies a content URI into the cache
 * directory, and compressForFeedback reads its size with readVideoSize, picks an even,
 * proportionally reduced target size and calls transcode. transcode posts a TranscodeTask to the
 * main-thread handler and blocks on a latch for up to 90 seconds. It turns a timeout or any
 * recorded error into an exception after deleting the output. compressForFeedback catches every
 * failure and falls back to the source file, keeping the result only when it is smaller.
 */
package app.mall;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.bridge.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** 上传前将视频等比例缩小。 */
public abstract class VideoUtils {

    /**
     * Blocks the calling thread, so it must not run on the main thread: the task it posts there
     * could not run while the latch wait holds that thread, and the call would only end by timing
     * out.
     */
    public static void transcode(Context context, File input, File output, int outW, int outH) throws Exception {
        if (output.exists()) {
            //noinspection ResultOfMethodCallIgnored
            output.delete();
        }
        c1.P_2 scale = c1.P_2.d(outW, outH, 0);
        V0.A_2 item = V0.A_2.b(Uri.fromFile(input));
        V0.x config = item.b;
        // 没有本地配置时时长未知
        long durationUs = config == null ? -9223372036854775807L : Y0.v_2.u(config.e);
        // These references and the latch are passed into TranscodeTask, which runs on the main
        // thread, so results cross threads through them.
        AtomicReference<Exception> errRef = new AtomicReference<>();
        AtomicReference<S1.I_2> exportRef = new AtomicReference<>();
        AtomicReference<S1.d0_2> compositionRef = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        Context app = context.getApplicationContext();
        String outPath = output.getAbsolutePath();
        S1.v_2 list = new S1.v_2(
                item,
                false,
                false,
                durationUs,
                -2147483647,
                new S1.x(Collections.emptyList(), Collections.singletonList(scale)));
        mainHandler.post(new TranscodeTask(app, latch, exportRef, compositionRef, list, outPath, errRef, 0));
        // On timeout, any composition reference already recorded is handed to an Action on the
        // main thread, the partial output is deleted and an exception is thrown.
        if (!latch.await(90_000, TimeUnit.MILLISECONDS)) {
            S1.d0_2 c = compositionRef.get();
            if (c != null) {
                mainHandler.post(new Action(2, c));
            }
            //noinspection ResultOfMethodCallIgnored
            output.delete();
            throw new IllegalStateException("video compress timeout");
        }
        // A non-null value in either reference fails the call, with the error reference checked
        // first.
        if (errRef.get() != null) {
            //noinspection ResultOfMethodCallIgnored
            output.delete();
            throw errRef.get();
        }
        if (exportRef.get() != null) {
            //noinspection ResultOfMethodCallIgnored
            output.delete();
            throw exportRef.get();
        }
    }

    /** 等比例压缩视频；失败或压缩后没有变小时返回原文件。 */
    public static File compressForFeedback(Context context, File src, int maxDimensionHint) {
        if (!src.isFile() || src.length() <= 0L) {
            return src;
        }
        try {
            // A non-positive hint falls back to 540 pixels on the longer side.
            int maxDim = maxDimensionHint > 0 ? maxDimensionHint : 540;
            ViewPosition d = readVideoSize(src);
            int sw = d.left;
            int sh = d.top;
            int outW;
            int outH;
            int m = Math.max(sw, sh);
            // Videos already within the limit keep their size, only rounded down to even numbers:
            // 481x359 becomes 480x358.
            if (m <= maxDim || m <= 0) {
                outW = Math.max(2, (sw / 2) * 2);
                outH = Math.max(2, (sh / 2) * 2);
            } else {
                // For 1920x1080 with a limit of 540, scale is 0.28125, giving 540x303.75, rounded
                // to 540x304, both already even.
                float scale = (float) maxDim / (float) m;
                outW = Math.max(2, Math.round(sw * scale));
                outW = (outW / 2) * 2;
                outH = Math.max(2, Math.round(sh * scale));
                outH = (outH / 2) * 2;
            }
            outW = Math.max(2, outW);
            outH = Math.max(2, outH);
            File out = new File(src.getParentFile(), "c-" + System.currentTimeMillis() + ".mp4");
            transcode(context, src, out, outW, outH);
            // The compressed file is kept only if it is non-empty and strictly smaller; otherwise
            // it is deleted and the original is returned.
            if (out.isFile() && out.length() > 0L && out.length() < src.length()) {
                //noinspection ResultOfMethodCallIgnored
                src.length();
                //noinspection ResultOfMethodCallIgnored
                out.length();
                return out;
            }
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            return src;
        } catch (Exception e) {
            e.getMessage();
            return src;
        }
    }

    /** 把 content URI 指向的视频复制到应用缓存目录。 */
    public static File copyToCache(Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "feedback-video");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("无法创建缓存目录");
        }
        File out = new File(dir, "src-" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(out)) {
            if (in == null) {
                throw new IllegalStateException("无法读取视频");
            }
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) >= 0) {
                fos.write(buf, 0, n);
            }
        }
        // A stream that yields no bytes leaves an empty file, which is deleted before failing.
        if (!out.isFile() || out.length() <= 0L) {
            //noinspection ResultOfMethodCallIgnored
            out.delete();
            throw new IllegalStateException("视频为空");
        }
        return out;
    }

    /**
     * Posts work to the main looper; transcode uses it both to start the export and to send the
     * timeout Action.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 读取视频宽高，旋转 90/270 度时交换宽高。 */
    public static ViewPosition readVideoSize(File src) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(src.getAbsolutePath());
            // Missing or unparsable width and height fall back to 720x1280, the same size returned
            // when the retriever throws, so callers always get a size.
            int w = parseI(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 720);
            int h = parseI(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 1280);
            int rot = parseI(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            if (rot == 90 || rot == 270) {
                int t = w;
                w = h;
                h = t;
            }
            return new ViewPosition(Math.max(2, w), Math.max(2, h), 0);
        } catch (Exception e) {
            return new ViewPosition(720, 1280, 0);
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns def for null or for text that is not an integer after trimming.
     */
    private static int parseI(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
