package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.PagedJsonResult;
import app.mall.SignedInServer;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed's paging: recently seen videos and those already shown are left out of the next page. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedPagingTest {

    private static JSONObject work(long id) throws Exception {
        return new JSONObject().put("id", id);
    }

    @Test
    public void recentIdsComeFirstThenTheFeedsAndTheListStopsAt120() throws Exception {
        VideoFeedFragment feed = new VideoFeedFragment();
        for (long id = 1; id <= 100; id++) {
            feed.recentIds.add(id);
        }
        for (long id = 90; id <= 130; id++) {
            feed.works.add(work(id));
        }
        feed.works.add(work(0));
        JSONArray exclude = feed.buildExcludeIds();
        assertEquals(120, exclude.length());
        assertEquals(1L, exclude.getLong(0));
        assertEquals(101L, exclude.getLong(100));
        assertEquals(120L, exclude.getLong(119));
    }

    @Test
    public void appendedWorksSkipRepeatsAndIdsWithoutAValue() throws Exception {
        VideoFeedFragment feed = new VideoFeedFragment();
        feed.works.add(work(5));
        feed.appendWorks(new JSONArray().put(work(5)).put(work(7)).put(work(7)).put(work(0)).put(new JSONObject()));
        assertEquals(2, feed.works.size());
        assertEquals(7L, feed.works.get(1).optLong("id"));
    }

    @Test
    public void aSecondPageOfAFeedWithMoreVideosKeepsMorePagesComing() throws Exception {
        try (SignedInServer server = new SignedInServer("13800000032")) {
            for (int i = 0; i < 3; i++) {
                server.call("/mall/mini/video/save", new JSONObject().put("videoUrl", "https://media-host.example/p" + i + ".mp4")
                        .put("title", "page " + i).put("publish", true));
            }
            VideoFeedFragment feed = new VideoFeedFragment();
            feed.feedAdapter = new FeedAdapter(feed);
            JsonResult first = MallApi.fetchVideoFeed(1, 1, server.token, "", null);
            feed.applyLoadResult(first);
            JsonResult second = MallApi.fetchVideoFeed(2, 1, server.token, ((PagedJsonResult) first).label, null);
            new DataLoadRunnable(feed, second, 2).run();
            assertEquals(2, feed.works.size());
            assertTrue(feed.hasMore);
        }
    }

    @Test
    public void theNextPageFromTheServerLeavesOutTheExcludedVideos() throws Exception {
        try (SignedInServer server = new SignedInServer("13800000031")) {
            long[] ids = new long[3];
            for (int i = 0; i < 3; i++) {
                JSONObject body = new JSONObject().put("videoUrl", "https://media-host.example/v" + i + ".mp4")
                        .put("title", "clip " + i).put("publish", true);
                ids[i] = server.call("/mall/mini/video/save", body).getLong("id");
            }
            VideoFeedFragment feed = new VideoFeedFragment();
            feed.recentIds.add(ids[0]);
            feed.works.add(work(ids[1]));
            JsonResult page = MallApi.fetchVideoFeed(1, 20, server.token, "", feed.buildExcludeIds());
            assertTrue(page.ok);
            Set<Long> got = new HashSet<>();
            for (int i = 0; i < page.items.length(); i++) {
                got.add(page.items.getJSONObject(i).getLong("id"));
            }
            assertTrue(got.contains(ids[2]));
            assertFalse(got.contains(ids[0]));
            assertFalse(got.contains(ids[1]));
        }
    }
}
