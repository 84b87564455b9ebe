package app.media;

import android.media.MediaPlayer;

/**
 * Completion of a player, chosen by kind: 1 is a page's preview audio, which goes back to its
 * start so the page reads position 0 and a later play begins anew.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;

    public PlaybackCompletionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        try {
            player.seekTo(0);
        } catch (Exception ignored) {
        }
    }
}
