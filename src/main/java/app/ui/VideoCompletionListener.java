/*
 * Completion listener. Action 0 finishes a VideoSplashView's playback. Any other value treats the
 * target as a CarSoundPlayer: it clears hornPlayer if it is the finished player, then releases
 * that player.
 */
package app.ui;

import android.media.MediaPlayer;

import app.util.CarSoundPlayer;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int action;
    public final Object target;

    public VideoCompletionListener(int type, Object target) {
        this.action = type;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (action) {
            case 0 -> ((VideoSplashView) target).finishPlayback();
            default -> {
                CarSoundPlayer player = (CarSoundPlayer) target;
                // Locks the player and clears only this finished instance, so a newer horn player
                // set in the meantime is kept.
                synchronized (player) {
                    if (player.hornPlayer == mp) player.hornPlayer = null;
                }
                try {
                    mp.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
