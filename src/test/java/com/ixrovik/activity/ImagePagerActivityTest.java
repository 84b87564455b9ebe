package com.ixrovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garraro.higo.R;
import com.ixrovik.lwcxserver.WifiCameraStandIn;
import com.ixrovik.media.Photograph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void pagesThroughTheAlbumPhotosFromTheOneTapped() throws Exception {
        for (int i = 0; i < 3; i++) {
            byte[] jpeg = WifiCameraStandIn.jpeg(i * 30);
            Photograph.saveImageToGallery(RuntimeEnvironment.getApplication(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        GridView grid = album.findViewById(R.id.gd_photos);
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent open = shadowOf(album).getNextStartedActivity();

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        TextView count = pager.findViewById(R.id.txt_imagecount);
        assertEquals("2/3", count.getText().toString());
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", count.getText().toString());
        assertNotNull(viewPager.findViewById(R.id.image));

        pager.findViewById(R.id.iv_ImagePager_Actionbar_Back).performClick();
        assertTrue(pager.isFinishing());
    }
}
