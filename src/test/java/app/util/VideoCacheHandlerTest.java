package app.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The proxy that serves a local video to the mall's web pages. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheHandlerTest {

    @Test
    public void aProxiedVideoFileIsServedAsVideoMp4() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});

        WebResourceResponse response = VideoCacheHandler.handleRequest(Uri.parse(VideoCacheHandler.toProxyUrl(clip.getAbsolutePath())), null);

        assertEquals(200, response.getStatusCode());
        assertEquals("video/mp4", response.getMimeType());
    }
}
