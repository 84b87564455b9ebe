/*
 * Handles MediaPlayer errors for a VideoSplashView. If the view is not paused, retries are allowed
 * and ImageLoader reports the file as cached, it deletes the cached copy, releases the player and
 * reloads the video; every other error ends playback.
 */
package app.ui;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public final class MediaErrorHandler implements MediaPlayer.OnErrorListener {

    public final boolean allowRetry;
    public final VideoSplashView owner;
    public final String fileName;

    public MediaErrorHandler(VideoSplashView owner, boolean allowRetry, String fileName) {
        this.owner = owner;
        this.allowRetry = allowRetry;
        this.fileName = fileName;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VideoSplashView view = owner;
        boolean stopped = view.paused;
        // Retry once after dropping a broken cached copy
        if (!stopped && allowRetry && app.ui.handlers.ImageLoader.isCached(fileName)) {
            // Setting paused before reloading means a further error, while the flag stays set,
            // goes to finishPlayback instead of retrying again.
            view.paused = true;
            Context ctx = view.getContext().getApplicationContext();
            File cached = app.ui.handlers.ImageLoader.cacheFile(ctx, fileName);
            // The isFile check lets a missing cache entry or a directory fall through without a
            // delete.
            if (cached.isFile()) cached.delete();
            try {
                view.releasePlayer();
            } catch (Exception ignored) {}
            view.loadVideo(fileName);
            // Returning true marks the error handled, so MediaPlayer does not go on to call its
            // OnCompletionListener.
            return true;
        } else {
            view.finishPlayback();
            return true;
        }
    }
}
