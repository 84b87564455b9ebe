package com.ixrovik.filter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garraro.higo.MainApplication;
import com.garraro.higo.R;
import com.ixrovik.activity.LWMainActivity;
import com.ixrovik.lwcxserver.WifiCameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LWFilterView3Test {

    @Test
    public void liveViewTakesTheCameraFramesAndShowsTheLink() {
        LWMainActivity activity = Robolectric.setupActivity(LWMainActivity.class);
        WifiCameraStandIn camera = WifiCameraStandIn.get();
        camera.pauseStream();
        camera.sendFrame();
        shadowOf(Looper.getMainLooper()).idle();

        LWFilterView3 view = activity.findViewById(R.id.lw_filter_view);
        assertEquals(WifiCameraStandIn.WIDTH, view.imageWidth);
        assertEquals(WifiCameraStandIn.HEIGHT, view.imageHeight);
        assertEquals(View.GONE, activity.findViewById(R.id.main_background).getVisibility());
        assertTrue(MainApplication.isConnectWifi);
    }
}
