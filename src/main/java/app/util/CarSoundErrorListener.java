/*
 * Handles a failed CarSoundPlayer MediaPlayer by releasing it. If the session is unchanged, it
 * also marks the player silent (state 1) and drops the loop reference.
 */
package app.util;

import android.media.MediaPlayer;

public final class CarSoundErrorListener implements MediaPlayer.OnErrorListener {
    public final CarSoundPlayer owner;
    public final long generation;

    public CarSoundErrorListener(CarSoundPlayer carSoundPlayer, long j) {
        this.owner = carSoundPlayer;
        this.generation = j;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        CarSoundPlayer carSoundPlayer = this.owner;
        long j = this.generation;
        try {
            // Released whether or not the session still matches, so players from old sessions are
            // freed too.
            mediaPlayer.release();
        } catch (Exception unused) {
        }
        synchronized (carSoundPlayer) {
            if (j == carSoundPlayer.sessionId) {
                carSoundPlayer.state = 1;
                carSoundPlayer.loopPlayer = null;
            }
        }
        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not also called.
        return true;
    }
}
