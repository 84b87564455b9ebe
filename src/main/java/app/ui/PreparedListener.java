/*
 * Finishes asynchronous preparation for an AudioSceneView. A player is marked as playing only if
 * its scene id is still active and it is still the scene's alertPlayer; any other prepared player
 * is released, and release errors are ignored.
 */
package app.ui;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioSceneView owner;
    public final String sceneId;

    public PreparedListener(AudioSceneView owner, String sceneId) {
        this.owner = owner;
        this.sceneId = sceneId;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        AudioSceneView owner = this.owner;
        String activeId = owner.activeId;
        if (this.sceneId.equals(activeId) && owner.alertPlayer == player) {
            owner.audioPlaying2 = true;
            return;
        }
        // A stale player that no longer belongs to the active scene.
        try {
            player.release();
        } catch (Exception e) {
        }
    }
}
