package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.media.util.DeepLinkTarget;
import app.net.UrlConnections;
import app.remote.CountedLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkUtilsTest {

    @Test
    public void linksAreFoundInSharedTextAndUnknownOnesIgnored() {
        DeepLinkTarget video = DeepLinkUtils.parseDeepLink("Open RALDEVAN raldevan://video/42 now");
        assertEquals(DeepLinkTarget.TYPE_VIDEO, video.type);
        assertEquals(42L, video.id);
        DeepLinkTarget user = DeepLinkUtils.parseDeepLink("https://www.brand.example/share?openid=u-7");
        assertEquals(DeepLinkTarget.TYPE_USER, user.type);
        assertEquals("u-7", user.key);
        assertEquals(9L, DeepLinkUtils.parseFeedbackId(Uri.parse("raldevan://feedback?feedbackId=9")));
        assertNull(DeepLinkUtils.parseDeepLink("raldevan://video/abc"));
        assertNull(DeepLinkUtils.parseDeepLink("raldevan://unknown/1"));
    }

    @Test
    public void onlyAppLinksAndNavigationExtrasAreCarried() {
        Intent from = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand.example/x"))
                .putExtra(DeepLinkUtils.EXTRA_OPEN_MESSAGES, true);
        Intent to = new Intent();
        DeepLinkUtils.copyDeepLinkExtras(from, to);
        assertNull(to.getData());
        assertTrue(to.getBooleanExtra(DeepLinkUtils.EXTRA_OPEN_MESSAGES, false));
        assertFalse(DeepLinkUtils.isAppDeepLink(Uri.parse("https://x")));
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerRelease() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        try {
            assertFalse(DeepLinkUtils.checkForUpdate().firstFlag);
            server.addRelease("2.1.0", DeepLinkUtils.VERSION_CODE + 1, "修复问题", true);
            CountedLabel latest = DeepLinkUtils.checkForUpdate();
            assertTrue(latest.firstFlag);
            assertTrue(latest.secondFlag);
            assertEquals("2.1.0", latest.label);
        } finally {
            System.clearProperty(UrlConnections.SERVER_PROPERTY);
            server.stop();
        }
    }
}
