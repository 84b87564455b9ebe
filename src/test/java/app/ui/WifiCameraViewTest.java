package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import app.recording.VideoRecorder;

import com.ixrovik.lwcxserver.WifiCameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WifiCameraViewTest {

    private static void settle(WifiCameraStandIn camera) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        camera.idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takesAPhotoAndRecordsThroughTheCamera() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WifiCameraView view = new WifiCameraView(activity, null);
        activity.setContentView(view);
        WifiCameraStandIn camera = WifiCameraStandIn.get();
        camera.pauseStream();
        camera.sendFrame();
        settle(camera);
        assertTrue(view.client.isConnected());
        // the link came up once: no "camera was disconnected" prompt from a stale state
        assertNull(view.dialog);

        view.takePhoto();
        settle(camera);
        File photos = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "QuorvixPhotos");
        assertEquals(1, photos.list().length);

        view.camera.performClick();
        settle(camera);
        assertTrue(VideoRecorder.getInstance().recording);
        // a frame as the preview's encoder hands it on: RGBA rows
        int w = WifiCameraStandIn.WIDTH;
        int h = WifiCameraStandIn.HEIGHT;
        VideoRecorder.getInstance().processFrame(ByteBuffer.wrap(new byte[w * h * 4]), w, h, w * 4);
        // the button drops a second tap within 800 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.camera.performClick();
        settle(camera);
        assertFalse(VideoRecorder.getInstance().recording);
        File[] videos = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "QuorvixVideos").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);

        // no photo right after a recording stops
        assertFalse(view.client.takePhoto());
    }
}
