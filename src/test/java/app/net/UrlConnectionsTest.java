package app.net;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConnectionsTest {

    @After
    public void clearSetting() {
        System.clearProperty(UrlConnections.SERVER_PROPERTY);
    }

    @Test
    public void unsetLeavesTheCodesAddressesAsTheyAre() {
        assertEquals("https://www.shop.example/mall/mini/video/feed", UrlConnections.resolve("https://www.shop.example/mall/mini/video/feed"));
        assertEquals("http://203.0.113.10:1217/app/programs", com.bumptech.glide.d_2.programServerUrl("/app/programs"));
    }

    @Test
    public void setPointsEveryHostAtTheServerKeepingPathAndQuery() {
        System.setProperty(UrlConnections.SERVER_PROPERTY, "http://127.0.0.1:9000/");
        assertEquals("http://127.0.0.1:9000/mall/mini/profile/avatar?SessionKey=a", UrlConnections.resolve("https://www.app.example/mall/mini/profile/avatar?SessionKey=a"));
        assertEquals("http://127.0.0.1:9000?x=1", UrlConnections.resolve("https://service.example?x=1"));
        assertEquals("http://127.0.0.1:9000/app/programs", com.bumptech.glide.d_2.programServerUrl("app/programs"));
        // Local addresses are not server addresses.
        assertEquals("file:///sdcard/a.mp4", UrlConnections.resolve("file:///sdcard/a.mp4"));
        assertEquals("content://media/1", UrlConnections.resolve("content://media/1"));
    }
}
