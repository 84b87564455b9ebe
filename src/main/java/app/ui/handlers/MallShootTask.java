/*
 * Kind 0 checks a chosen video for the mall shooting screen and hands it on. It does blocking
 * size, metadata and copy work, and reports back through runOnUiThread. Files over 500 MB or
 * longer than 300 s are refused with a MallShootUiTask toast. Otherwise the video is copied to the
 * cache and a ShootRunnable receives the path, the original URI string and the duration in
 * seconds. Any other kind loads the URI into host.thumbnail with Glide, touching views directly.
 */
package app.ui.handlers;

import com.bumptech.glide.Glide;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import app.mall.FileProbe;
import app.mall.VideoCompressor;
import app.util2.AppUtils;
import com.raldevan.app.ui.MallShootActivity;

import java.io.File;
import com.bumptech.glide.RequestBuilder;

public final class MallShootTask implements Runnable {
    public final int kind;
    public final MallShootActivity activity;
    public final Uri uri;

    public MallShootTask(final MallShootActivity activity, final Uri uri,int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uri = uri;
    }


    @Override
    public final void run() {
        final MallShootActivity host = this.activity;
        switch (kind) {
            case 0:
                final Uri uri = this.uri;
                        int getSeconds = 0;
                        // 524288000 bytes is 500 × 1024 × 1024, the 500 MB limit named in
                        // MallShootUiTask's toast.
                        if (FileProbe.queryLength(host.getContentResolver(), uri) > 524288000L) {
                            host.runOnUiThread(new MallShootUiTask(host,2));
                            return;
                        }
                        int getDurationFromUri = VideoCompressor.defaultMode;
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(host, uri);
                            // Key 9 is METADATA_KEY_DURATION, given in milliseconds as text. A
                            // missing or unparseable value leaves parseLong at 0.
                            String extractMetadata = mediaMetadataRetriever.extractMetadata(9);
                            long parseLong = 0;
                            if (extractMetadata != null) {
                                try {
                                    parseLong = Long.parseLong(extractMetadata);
                                } catch (Exception ignored) {
                                }
                            }
                            // The duration is rounded up to whole seconds, with a minimum of 1.
                            // For example, 0 ms gives 1, 1000 gives 1, 1001 gives 2, and 300500
                            // gives 301, which is over the limit.
                            getSeconds = (int) Math.max(1, (parseLong + 999) / 1000);
                        } catch (Exception ex) {
                            // If the retriever throws, getSeconds stays 0 and is raised to 1
                            // below, so the video passes the duration check.
                            ex.getMessage();
                        } finally {
                            try {
                                // The release call sits in finally so the retriever is freed on
                                // every path. Any failure while releasing is swallowed.
                                mediaMetadataRetriever.release();
                            } catch (Exception ignored) {
                            }
                        }
                        // 300 seconds is the 5-minute limit named in MallShootUiTask's toast.
                        if (getSeconds > 300) {
                            host.runOnUiThread(new MallShootUiTask(host,3));
                            return;
                        }
                        if (getSeconds <= 0) {
                            getSeconds = 1;
                        }
                        String s2 = uri.toString();
                        String absolutePath;
                        try {
                            // If the copy fails, the path falls back to the original URI string.
                            // That string fails the isFile test below, so ShootRunnable kind 0 is
                            // posted.
                            absolutePath = AppUtils.copyVideoToCache(host.getApplicationContext(), uri, null, 0L).getAbsolutePath();
                        } catch (Exception ex2) {
                            absolutePath = s2;
                        }
                        // Both branches pass the same arguments. Only the kind differs: 1 when the
                        // cached file exists and 0 when it does not.
                        if (!new File(absolutePath).isFile()) {
                            host.runOnUiThread(new ShootRunnable(host,absolutePath, s2, getSeconds,0));
                            return;
                        }
                        host.runOnUiThread(new ShootRunnable(host,absolutePath, s2, getSeconds,1));


                break;
                default:
                    // Padding is removed and the scale type set to center crop so the loaded frame
                    // fills the thumbnail.
                    host.thumbnail.setPadding(0, 0, 0, 0);
                    host.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((RequestBuilder) Glide.with(host).load(this.uri).centerCrop()).into(host.thumbnail);
                    break;
        }
    }
}
