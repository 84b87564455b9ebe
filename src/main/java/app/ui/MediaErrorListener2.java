/*
 * Handles MediaPlayer errors for one of two owner views, chosen by kind. Kind 0 treats holder as
 * an AudioSceneView and key as a scene id. In that case, errors from a scene that is no longer
 * active are ignored; otherwise playback moves to the next playlist entry or ends. Any other kind
 * treats holder as a CoverVideoView: it releases the player and then notifies the view's error
 * callback.
 */
package app.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;

import app.ui.handlers.CompletionCallback;
import com.raldevan.app.ui.CoverVideoView;

import java.util.ArrayList;
import java.util.Objects;

public final class MediaErrorListener2 implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final FrameLayout holder;
    public final Comparable key;

    public MediaErrorListener2(FrameLayout holder, Comparable key, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.key = key;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Comparable key = this.key;
        FrameLayout holder = this.holder;
        switch (this.kind) {
            case 0:
                {
                    AudioSceneView scene = (AudioSceneView) holder;
                    String activeId = scene.activeId;
                    if (((String) key).equals(activeId)) {
                        ArrayList playlist = scene.playlist;
                        // Skip to the next entry if there is one, otherwise stop.
                        if (playlist != null && scene.playlistIndex + 1 < playlist.size()) {
                            scene.audioPlaying2 = false;
                            // The failed player is released and cleared before playAt starts the
                            // next entry. Errors thrown by release are ignored.
                            MediaPlayer alertPlayer = scene.alertPlayer;
                            if (alertPlayer != null) {
                                try {
                                    alertPlayer.release();
                                } catch (Exception e) {
                                }
                                scene.alertPlayer = null;
                            }
                            scene.playAt(scene.playlistIndex + 1);
                        } else {
                            scene.finishPlayback();
                        }
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call its completion listener.
                    return true;
                }
            default:
                {
                    CoverVideoView view = (CoverVideoView) holder;
                    Objects.toString((Uri) key);
                    // The callback is read before releasePlayer runs and is invoked after it.
                    CompletionCallback listener = view.playbackErrorListener;
                    view.releasePlayer();
                    if (listener != null) {
                        listener.onFinished();
                    }
                    return true;
                }
        }
    }
}
