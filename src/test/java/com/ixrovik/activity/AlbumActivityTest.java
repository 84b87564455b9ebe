package com.ixrovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.garraro.higo.R;
import com.ixrovik.lwcxserver.WifiCameraStandIn;
import com.ixrovik.media.Photograph;
import com.ixrovik.utils.PathConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private final String photos = PathConfig.getRootPath() + "/DCIM/XilmaxPhotos";
    private final String videos = PathConfig.getRootPath() + "/DCIM/XilmaxVideos";
    private WifiCameraStandIn camera;
    private AlbumActivity album;

    @Before
    public void openAlbum() throws Exception {
        byte[] jpeg = WifiCameraStandIn.jpeg(3);
        Photograph.saveImageToGallery(RuntimeEnvironment.getApplication(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        camera = WifiCameraStandIn.get();
        album = Robolectric.setupActivity(AlbumActivity.class);
        for (int i = 0; i < 50 && grid(R.id.gd_photos).getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GridView grid(int id) {
        return album.findViewById(id);
    }

    private void settle() throws Exception {
        camera.idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
    }

    @Test
    public void cardVideosListDownloadAndDelete() throws Exception {
        album.findViewById(R.id.re_album_sdcard_video).performClick();
        settle();
        GridView card = grid(R.id.gd_sd_videos);
        assertEquals(1, card.getAdapter().getCount());

        tapItem(card, 0);
        assertEquals(View.VISIBLE, album.findViewById(R.id.re_sd_video_tips).getVisibility());
        album.findViewById(R.id.re_transfer).performClick();
        settle();
        assertTrue(new File(videos, "VIDEO_0001.mp4").length() > 0);
        assertEquals(1, grid(R.id.gd_videos).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tapItem(card, 0);
        album.findViewById(R.id.relative_delete).performClick();
        settle();
        assertEquals(0, card.getAdapter().getCount());
        assertTrue(camera.cardFiles(true).isEmpty());
    }

    @Test
    public void backDuringADownloadCancelsIt() throws Exception {
        album.findViewById(R.id.re_album_sdcard_photo).performClick();
        settle();
        GridView card = grid(R.id.gd_sd_photo);
        assertEquals(2, card.getAdapter().getCount());

        WifiCameraStandIn.setTransferStepMillis("300");
        tapItem(card, 1);
        album.findViewById(R.id.re_photo_transfer).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(new File(photos, "PHOTO_0002.jpg").exists());
        assertFalse(progress.isShowing());
    }

    @Test
    public void selectedLocalPhotosAreDeleted() throws Exception {
        GridView local = grid(R.id.gd_photos);
        assertEquals(1, local.getAdapter().getCount());
        album.findViewById(R.id.iv_delete).performClick();
        tapItem(local, 0);
        album.findViewById(R.id.iv_delete).performClick();
        settle();
        assertEquals(0, new File(photos).list().length);
        assertEquals(0, local.getAdapter().getCount());
    }

    /** Picks item 0, selects all, unpicks item 0 and deletes. */
    private void uncheckOneAfterSelectAllAndDelete(GridView grid) throws Exception {
        album.findViewById(R.id.iv_delete).performClick();
        tapItem(grid, 0);
        album.findViewById(R.id.tv_select_all).performClick();
        tapItem(grid, 0);
        album.findViewById(R.id.iv_delete).performClick();
        settle();
    }

    @Test
    public void aPhotoUncheckedAfterSelectAllIsKept() throws Exception {
        openAlbum();
        assertEquals(2, grid(R.id.gd_photos).getAdapter().getCount());
        String kept = AlbumActivity.photoList.get(0).path;
        uncheckOneAfterSelectAllAndDelete(grid(R.id.gd_photos));
        assertEquals(1, new File(photos).list().length);
        assertTrue(new File(kept).exists());
    }

    @Test
    public void aVideoUncheckedAfterSelectAllIsKept() throws Exception {
        new File(videos, "a.mp4").createNewFile();
        new File(videos, "b.mp4").createNewFile();
        openAlbum();
        album.findViewById(R.id.re_album_video).performClick();
        uncheckOneAfterSelectAllAndDelete(grid(R.id.gd_videos));
        assertEquals(1, new File(videos).list().length);
    }
}
