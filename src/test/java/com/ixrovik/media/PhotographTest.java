package com.ixrovik.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.garraro.higo.R;
import com.ixrovik.activity.LWMainActivity;
import com.ixrovik.lwcxserver.WifiCameraStandIn;
import com.ixrovik.utils.PathConfig;
import com.ixrovik.utils.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotographTest {

    @Test
    public void shutterSavesTheCameraJpegInThePhotoFolder() throws Exception {
        LWMainActivity activity = Robolectric.setupActivity(LWMainActivity.class);
        WifiCameraStandIn.get().pauseStream();

        activity.findViewById(R.id.iv_main_start_photo_or_record).performClick();
        WifiCameraStandIn.get().idle();
        shadowOf(Looper.getMainLooper()).idle();

        List<Photo> photos = PathConfig.getImageFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxPhotos");
        assertEquals(1, photos.size());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos.get(0).path, size);
        assertEquals(WifiCameraStandIn.WIDTH, size.outWidth);
    }
}
