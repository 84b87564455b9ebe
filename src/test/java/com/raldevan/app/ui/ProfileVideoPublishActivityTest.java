package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.Intent;

import app.mall.SignedInServer;

import com.raldevan.app.R;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The publish and preview screens' publish buttons for a new video. */
@RunWith(RobolectricTestRunner.class)
public class ProfileVideoPublishActivityTest {

    @Test
    public void theQuotaRequestOfANewVideoRunsOffTheMainThread() throws Exception {
        assertQuotaRequestOffTheMainThread(ProfileVideoPublishActivity.class, R.id.publish_btn);
    }

    @Test
    public void thePreviewsQuotaRequestOfANewVideoRunsOffTheMainThread() throws Exception {
        assertQuotaRequestOffTheMainThread(ProfileVideoPreviewActivity.class, R.id.btn_return);
    }

    private static void assertQuotaRequestOffTheMainThread(Class<? extends Activity> screen, int publishButton)
            throws Exception {
        List<Thread> quotaThreads = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // Each HTTP connection asks the proxy selector on the thread that makes it.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("/video/summary")) {
                    quotaThreads.add(Thread.currentThread());
                }
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try (SignedInServer s = new SignedInServer("13800000053")) {
            File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
            Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
            Activity activity = Robolectric.buildActivity(screen,
                    new Intent().putExtra("video_path", clip.getAbsolutePath())).setup().get();
            activity.findViewById(publishButton).performClick();
            await(() -> !quotaThreads.isEmpty());
            assertNotSame(Thread.currentThread(), quotaThreads.get(0));
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
