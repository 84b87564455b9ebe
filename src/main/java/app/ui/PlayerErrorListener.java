/*
 * Handles MediaPlayer errors for four owners chosen by mode. It logs and releases the linkage
 * player, hides a video holder's progress bar, logs and stops a picker preview, or releases a horn
 * player.
 */
package app.ui;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import app.background.MusicPickerView;
import app.ui.handlers.VideoItemViewHolder2;
import app.util.CarSoundPlayer;

/**
 * Error listener for several {@link MediaPlayer} users, selected by mode.
 * Every branch handles the error itself and reports it as handled.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final Object target;
    public final int mode;

    public PlayerErrorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        switch (mode) {
            case 0: {
                MusicLinkageView linkage = (MusicLinkageView) target;
                Log.e("LocalMusic", "MediaPlayer error: what=" + what + ", extra=" + extra);
                linkage.releasePlayer();
                // Returning true also keeps MediaPlayer from calling its completion listener for
                // this error.
                return true;
            }
            case 1: {
                VideoItemViewHolder2 viewHolder = (VideoItemViewHolder2) target;
                viewHolder.progressBar.setVisibility(View.GONE);
                return true;
            }
            case 2: {
                MusicPickerView picker = (MusicPickerView) target;
                Log.e("MusicReplace", "preview MediaPlayer error what=" + what + ", extra=" + extra);
                picker.stopPreview();
                return true;
            }
            default: {
                CarSoundPlayer carPlayer = (CarSoundPlayer) target;
                // The failed player is released first, and any exception from release is ignored.
                try { player.release(); } catch (Exception ignored) {}
                // Under carPlayer's lock the field is cleared only if it still refers to this
                // player, so a newer horn player stored there is left alone.
                synchronized (carPlayer) {
                    if (carPlayer.hornPlayer == player) carPlayer.hornPlayer = null;
                }
                return true;
            }
        }
    }

}
