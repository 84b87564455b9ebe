package com.ixrovik.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.garraro.higo.R;

/** Plays the camera's short sounds. */
public class MediaUtil {
    private final Context context;

    public MediaUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void playShutter() {
        MediaPlayer player = MediaPlayer.create(context, R.raw.photo_shutter);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
