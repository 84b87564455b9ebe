package com.ixrovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garraro.higo.R;
import com.ixrovik.utils.PathConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** FileProvider keeps the storage roots it first saw; each test here has its own. */
    @Before
    public void forgetOtherTestsStorage() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens a 3 s clip in the player, which starts playing it. */
    private static ActivityController<PlayerActivity> openClip() throws Exception {
        File video = new File(PathConfig.getRootPath() + "/DCIM/XilmaxVideos", "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // what Android's media framework would read from the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("video_name", video.getPath())).setup();
        controller.get().renderer.onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void playsSeeksAndSharesAVideo() throws Exception {
        PlayerActivity player = openClip().get();

        SeekBar seekBar = player.findViewById(R.id.seekbar_player_play);
        assertTrue(seekBar.isEnabled());
        assertEquals(3000, seekBar.getMax());
        assertTrue(player.mMediaPlayer.isPlaying());
        assertEquals("00:00/00:03", ((TextView) player.findViewById(R.id.tv_player_bottom_time)).getText().toString());

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        shadowOf(Looper.getMainLooper()).idle();
        // the seek starts the player again, so the position may already have run on a few ms
        int position = player.mMediaPlayer.getCurrentPosition();
        assertTrue("position " + position, position >= 1500 && position < 1600);

        player.findViewById(R.id.iv_player_play).performClick();
        assertFalse(player.mMediaPlayer.isPlaying());

        player.findViewById(R.id.iv_player_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garraro.higo.fileprovider", stream.getAuthority());
    }

    @Test
    public void aPausedVideoStaysPausedAfterTheScreenResumes() throws Exception {
        ActivityController<PlayerActivity> controller = openClip();
        PlayerActivity player = controller.get();
        player.findViewById(R.id.iv_player_play).performClick();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(player.mMediaPlayer.isPlaying());
    }
}
