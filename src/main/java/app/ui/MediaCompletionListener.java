/*
 * Completion handler for an AudioSceneView player. It releases the player, refreshes the scene
 * panel and reselects the material that was playing, if that material can still be found by title.
 * Both action values run the same steps.
 */
package app.ui;

import org.json.JSONObject;

/**
 * Media player completion listener for AudioSceneView.
 * An integer {@code action} selects which handler to run.
 */
public final class MediaCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
    public final int action;
    public final AudioSceneView controller;

    public MediaCompletionListener(AudioSceneView controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        final AudioSceneView c = controller;
        switch (action) {
            case 0:
                // The title is read before releasePlayer and updateScenePanel run, so the lookup
                // uses the track that just ended. A null title or a missing material skips
                // reselection.
                String _cn = c.currentTitle;
                c.releasePlayer();
                c.updateScenePanel();
                if (_cn != null) {
                    JSONObject _cm = c.findMaterial(_cn);
                    if (_cm != null) c.selectMaterial(_cm);
                }
                break;
            default:
                String _mn = c.currentTitle;
                c.releasePlayer();
                c.updateScenePanel();
                if (_mn != null) {
                    JSONObject _mm = c.findMaterial(_mn);
                    if (_mm != null) c.selectMaterial(_mm);
                }
                break;
        }
    }
}
