package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverVideoViewTest {

    @Test
    public void aQuarterTurnedVideoFillsItsBoxAroundTheCentre() {
        CoverVideoView view = new CoverVideoView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 1080, 1920);
        // A portrait clip stored landscape: decoded 1920x1080, shown turned by 90 degrees.
        view.videoWidth = 1920;
        view.videoHeight = 1080;
        view.rotation = 90;
        view.updateVideoLayout();

        Matrix transform = view.textureView.getTransform(null);
        float[] points = {540, 960, 0, 0};
        transform.mapPoints(points);
        assertEquals(540, points[0], 1);
        assertEquals(960, points[1], 1);
        assertEquals(1080, points[2], 1);
        assertEquals(0, points[3], 1);
    }
}
