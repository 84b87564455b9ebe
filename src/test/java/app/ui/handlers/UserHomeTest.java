package app.ui.handlers;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.mall.SignedInServer;

import com.raldevan.app.ui.UserHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's home: its follow and back buttons, and the follow state the feed hands it. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    private static UserHomeActivity open(SignedInServer s) throws Exception {
        long video = s.server.addVideo("Alice", "clip", new byte[] {0});
        String alice = s.call("/mall/mini/video/detail", new JSONObject().put("id", video)).getString("openid");
        return Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.createIntent(RuntimeEnvironment.getApplication(), alice)).setup().get();
    }

    private static UserHomeFragment home(UserHomeActivity activity) {
        return (UserHomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void followRaisesTheUsersFollowerCountOnTheServer() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000051")) {
            UserHomeFragment home = home(open(s));
            await(() -> !home.uid.isEmpty());

            home.requireView().findViewById(2131297975).performClick();
            await(() -> !home.followRequestBusy);

            JSONObject alice = s.call("/mall/mini/profile/public", new JSONObject().put("openid", home.openid));
            assertEquals(1, alice.getJSONObject("socialStats").getLong("followerCount"));
            assertTrue(home.following);
        }
    }

    @Test
    public void theFeedShowsItsAuthorsFollowStateOnTheirHome() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000053")) {
            UserHomeFragment home = home(open(s));
            await(() -> !home.uid.isEmpty());
            VideoFeedFragment feed = new VideoFeedFragment();
            feed.authorFragment = home;

            feed.syncAuthorHome(home.openid, false);

            assertFalse(home.following);
            assertEquals(home.getString(2131888029), home.followButton.getText().toString());
        }
    }

    @Test
    public void backClosesTheUserHome() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000052")) {
            UserHomeActivity activity = open(s);

            home(activity).requireView().findViewById(2131298012).performClick();

            assertTrue(activity.isFinishing());
        }
    }
}
