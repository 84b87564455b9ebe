package app.ui;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Starts playback as soon as a {@link MediaPlayer} is prepared; mode 0 also
 * logs it under the {@code "LocalMusic"} tag.
 */
public final class PlaybackStartListener implements MediaPlayer.OnPreparedListener {

    public final int mode;

    public PlaybackStartListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Every mode starts playback as soon as preparation ends. Mode 0 only adds a log line, and
        // modes 1 and others behave the same.
        switch (mode) {
            case 0:
                Log.d("LocalMusic", "MediaPlayer prepared, starting playback");
                player.start();
                break;
            case 1:
                player.start();
                break;
            default:
                player.start();
                break;
        }
    }

}
