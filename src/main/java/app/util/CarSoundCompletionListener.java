/*
 * Runs when the one-shot start sound finishes and hands over to the looping engine sound for the
 * mode captured when that start sound began. It locks the CarSoundPlayer and acts only if the
 * player's session has not moved on.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

public final class CarSoundCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CarSoundPlayer owner;
    public final long generation;
    public final Context context;
    public final int desiredSound;

    public CarSoundCompletionListener(CarSoundPlayer carSoundPlayer, long j, Context context, int i) {
        this.owner = carSoundPlayer;
        this.generation = j;
        this.context = context;
        this.desiredSound = i;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mp) {
        CarSoundPlayer carSoundPlayer = this.owner;
        long j = this.generation;
        Context context = this.context;
        int i = this.desiredSound;
        synchronized (carSoundPlayer) {
            // A changed sessionId means a reset or a new session started after this start sound,
            // so the stale callback must not start audio.
            if (j != carSoundPlayer.sessionId) {
                return;
            }
            // State 2 means the start sound is still the active phase. If a speed change has
            // already switched to a loop, state differs and nothing is restarted.
            if (carSoundPlayer.state == 2) {
                carSoundPlayer.startEngineLoop(context, i);
                carSoundPlayer.state = i;
            }
        }
    }
}
