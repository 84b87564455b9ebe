/*
 * Delayed runnable posted by CarSoundPlayer that carries the session id from scheduling time. Type
 * 0 waits for the BLE connection, retrying every 250 ms up to ten times, then plays the start
 * sound. Any other type stops all sound if the connection is still down when it fires. Both do
 * nothing once the player's session has changed.
 */
package app.util;

import android.content.Context;
import android.os.Handler;

import ble.BleManager;

public final class CarSoundTask implements Runnable {
    public final int syncType;
    public final CarSoundPlayer owner;
    public final long generation;
    public final Context context;

    public CarSoundTask(CarSoundPlayer carSoundPlayer, long j, Context context, int i) {
        this.syncType = i;
        this.owner = carSoundPlayer;
        this.generation = j;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.syncType) {
            case 0:
                CarSoundPlayer carSoundPlayer = this.owner;
                long j = this.generation;
                Context context = this.context;
                synchronized (carSoundPlayer) {
                    // Stops polling when the session has moved on, sound is muted, or the feature
                    // is disabled.
                    if (j != carSoundPlayer.sessionId || carSoundPlayer.suspended || !carSoundPlayer.enabled) {
                        return;
                    }
                    // A start is already under way with a player in place, so a second start is
                    // skipped.
                    if (carSoundPlayer.starting && carSoundPlayer.loopPlayer != null) {
                        return;
                    }
                    if (BleManager.getInstance(context).isConnected()) {
                        carSoundPlayer.starting = true;
                        carSoundPlayer.playStartSound(context, CarSoundPlayer.toSoundMode(carSoundPlayer.speed));
                        return;
                    }
                    // scheduleCheck resets the count to 0, so this gives ten runs in all: nine
                    // failures repost, and the tenth ends the polling.
                    carSoundPlayer.retryCount++;
                    if (carSoundPlayer.retryCount >= 10) {
                        return;
                    }
                }
                // Reposting happens outside the lock and uses whatever deferredCheck holds now, so
                // a cancel that nulled it ends the chain.
                Handler handler = carSoundPlayer.handler;
                if (handler != null) {
                    CarSoundTask deferredCheck = carSoundPlayer.deferredCheck;
                    if (deferredCheck != null) {
                        handler.postDelayed(deferredCheck, 250L);
                    }
                }
                return;
            default:
                CarSoundPlayer carSoundPlayer2 = this.owner;
                long j2 = this.generation;
                Context context2 = this.context;
                synchronized (carSoundPlayer2) {
                    // Stops only if the session still matches and the device is still
                    // disconnected. A reconnect during the delay leaves the audio playing.
                    if (j2 == carSoundPlayer2.sessionId && !BleManager.getInstance(context2).isConnected()) {
                        carSoundPlayer2.starting = false;
                        carSoundPlayer2.state = 1;
                        carSoundPlayer2.releaseEngine();
                        carSoundPlayer2.releaseHorn();
                    }
                }
                return;
        }
    }
}
