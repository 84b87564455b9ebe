package app.mall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Counts on the video pages and the links and texts a video or a profile is shared with. */
@RunWith(RobolectricTestRunner.class)
public class VideoCountAndShareTest {

    @Test
    public void countsBelowTenThousandStayWholeAndLargerOnesUseW() {
        assertEquals("0", MallApi.formatCount(-3));
        assertEquals("9999", MallApi.formatCount(9999));
        assertEquals("1.2w", MallApi.formatCount(12345));
        assertEquals("2w", MallApi.formatCount(20000));
        assertEquals("10w", MallApi.formatCount(99950));
        assertEquals("12w", MallApi.formatCount(123456));
    }

    @Test
    public void shareLinksNameTheVideoOrTheUser() {
        assertEquals("https://v.videohub.example/pages/video/detail?id=7", MallApi.buildVideoShareUrl(7));
        assertEquals("https://v.videohub.example/pages/user/home?openid=a+b", MallApi.buildUserHomeUrl(" a b "));
        assertEquals("", MallApi.buildUserHomeUrl("  "));
    }

    @Test
    public void shareTextsPutTheNameBeforeTheLink() {
        String home = MallApi.buildUserHomeUrl("o1");
        assertEquals("@Nick " + home, MallApi.buildProfileShareText("o1", " Nick "));
        assertEquals(home, MallApi.buildProfileShareText("o1", ""));
        assertEquals("", MallApi.buildProfileShareText("", "Nick"));
        String video = MallApi.buildVideoShareUrl(9);
        assertEquals("@Nick caption " + video, MallApi.buildShareText(video, "Nick", " caption "));
    }
}
