package com.ixrovik.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.encode.EncoderHandler;
import app.encode.ImageFrame;
import app.encode.TextureEncoder;

import com.garraro.higo.R;
import com.ixrovik.activity.LWMainActivity;
import com.ixrovik.lwcxserver.WifiCameraStandIn;
import com.ixrovik.media.encode.LWH264Encoder;
import com.ixrovik.media.encode.LWMediaMuxer;
import com.ixrovik.utils.PathConfig;
import com.ixrovik.utils.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

    private static final int W = WifiCameraStandIn.WIDTH;
    private static final int H = WifiCameraStandIn.HEIGHT;

    /** A frame as the filter view's encoder hands it on: RGBA rows. */
    private static void frame(int grey) {
        byte[] rgba = new byte[W * H * 4];
        java.util.Arrays.fill(rgba, (byte) grey);
        VideoRecording.getInstance().takeRecordEncodeFram(new ImageFrame(ByteBuffer.wrap(rgba), W, H, W * 4));
    }

    private static void settle(WifiCameraStandIn camera) throws Exception {
        camera.idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingIsCutIntoSegmentsAndSavedAsVideos() throws Exception {
        LWMainActivity activity = Robolectric.setupActivity(LWMainActivity.class);
        WifiCameraStandIn camera = WifiCameraStandIn.get();
        camera.pauseStream();
        camera.sendFrame();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.iv_main_select_photo_or_video).performClick();
        activity.findViewById(R.id.iv_main_start_photo_or_record).performClick();
        settle(camera);
        assertTrue(VideoRecording.getInstance().isRecordFlag());
        frame(40);
        frame(80);

        // the segment timer stops the phone's recording at 271 s and starts the next at 276 s
        Field count = VideoRecording.class.getDeclaredField("count_video_time");
        count.setAccessible(true);
        count.setInt(VideoRecording.getInstance(), 270);
        long deadline = System.currentTimeMillis() + 3000;
        while (VideoRecording.getInstance().isRecordFlag() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            settle(camera);
        }
        assertFalse(VideoRecording.getInstance().isRecordFlag());
        assertTrue(VideoRecording.getInstance().isSegmentedStop);
        Thread.sleep(1000);
        count.setInt(VideoRecording.getInstance(), 275);
        deadline = System.currentTimeMillis() + 3000;
        while (!VideoRecording.getInstance().isRecordFlag() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            settle(camera);
        }
        assertTrue(VideoRecording.getInstance().isRecordFlag());
        frame(120);

        activity.findViewById(R.id.iv_main_start_photo_or_record).performClick();
        settle(camera);
        assertFalse(VideoRecording.getInstance().isRecordFlag());

        List<Video> videos = PathConfig.getVideoFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxVideos");
        assertEquals(2, videos.size());
        for (Video video : videos) {
            assertTrue(video.path, new File(video.path).length() > 0);
        }
    }

    @Test
    public void aSemiPlanarEncoderGetsTheChromaInUvOrder() throws Exception {
        List<byte[]> encoded = new ArrayList<>();
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            encoded.add(frame);
            out.put(frame);
        }));
        LWMediaMuxer.getInstance().setRecordPath(File.createTempFile("chroma", ".mp4").getPath());
        LWH264Encoder encoder = LWH264Encoder.getInstance();
        encoder.init(4, 2, 15, 100000, false, true);
        // A 4x2 NV21 frame: eight Y bytes, then V and U of each 2x2 block.
        encoder.enqueueFrame(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11});
        encoder.close();
        LWMediaMuxer.getInstance().stop();
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21}, encoded.get(0));
    }

    @Test
    public void aNullFilterMessageClearsTheEncodersFilter() {
        TextureEncoder encoder = new TextureEncoder();
        EncoderHandler handler = new EncoderHandler(0);
        handler.owner = new WeakReference<>(encoder);
        handler.handleMessage(handler.obtainMessage(624, null));
        assertNull(encoder.filter);
    }

    @Test
    public void withoutACardThePhoneRecordsOnItsOwn() throws Exception {
        WifiCameraStandIn.setCardInserted("false");
        LWMainActivity activity = Robolectric.setupActivity(LWMainActivity.class);
        WifiCameraStandIn camera = WifiCameraStandIn.get();
        camera.pauseStream();
        camera.sendFrame();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.iv_main_select_photo_or_video).performClick();
        activity.findViewById(R.id.iv_main_start_photo_or_record).performClick();
        settle(camera);
        assertTrue(VideoRecording.getInstance().isRecordFlag());
        frame(60);
        activity.findViewById(R.id.iv_main_start_photo_or_record).performClick();
        settle(camera);
        assertFalse(VideoRecording.getInstance().isRecordFlag());

        assertEquals(1, PathConfig.getVideoFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxVideos").size());
        assertEquals(1, camera.cardFiles(true).size());
    }
}
