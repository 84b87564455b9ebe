package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mall.SignedInServer;
import app.prefs.AppPrefs;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevan.app.R;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mall tab's feed: after the publish screen's upload is done, and its like and favourite counts. */
@RunWith(RobolectricTestRunner.class)
public class FeedReloadTest {

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static boolean shows(VideoFeedFragment feed, String caption) {
        return feed != null && feed.works.stream().anyMatch(w -> w.toString().contains(caption));
    }

    /** The Follow button's visibility on the bound page showing that caption, or null while none does. */
    private static Integer follow(VideoFeedFragment feed, String caption) {
        if (feed == null || feed.verticalPager == null) {
            return null;
        }
        RecyclerView pages = (RecyclerView) feed.verticalPager.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            FavoritesController page = (FavoritesController) pages.getChildViewHolder(pages.getChildAt(i));
            if (page.itemData != null && page.itemData.toString().contains(caption)) {
                return page.followButton.getVisibility();
            }
        }
        return null;
    }

    private static void upload(File clip, String caption, int button) {
        ProfileVideoPublishActivity publish = Robolectric.buildActivity(ProfileVideoPublishActivity.class,
                new Intent().putExtra("video_path", clip.getAbsolutePath())).setup().get();
        ((EditText) publish.findViewById(R.id.content_edit)).setText(caption);
        publish.findViewById(button).performClick();
    }

    private static FeedFragment mallTab() {
        ((android.content.SharedPreferences) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs).edit()
                .putBoolean("privacyPolicyAgreed", true).putString("app_language", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bn_main_bottom_nav)).setSelectedItemId(R.id.nav_mall);
        shadowOf(Looper.getMainLooper()).idle();
        return (FeedFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedFragment).findFirst().get();
    }

    @Test
    public void theShownFeedReloadsAfterAPublishAndAfterADraftSaveAndMyOwnVideoOffersNoFollow() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000061")) {
            s.server.addVideo("Alice", "older", new byte[] {0});
            FeedFragment tab = mallTab();
            until(() -> follow(tab.findFeedFragment(), "older") != null);
            assertEquals(View.VISIBLE, (int) follow(tab.findFeedFragment(), "older"));
            File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
            Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
            upload(clip, "Mine_published", R.id.publish_btn);
            until(() -> follow(tab.findFeedFragment(), "Mine_published") != null);
            assertEquals(View.GONE, (int) follow(tab.findFeedFragment(), "Mine_published"));

            s.server.addVideo("Bob", "newer", new byte[] {0});
            upload(clip, "draft", R.id.save_btn);
            until(() -> shows(tab.findFeedFragment(), "newer"));
        }
    }

    @Test
    public void aFeedWhoseViewIsMadeAgainLoadsAndShowsItsVideosAgain() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000063")) {
            s.server.addVideo("Alice", "again", new byte[] {0});
            FeedFragment tab = mallTab();
            until(() -> follow(tab.findFeedFragment(), "again") != null);
            VideoFeedFragment feed = tab.findFeedFragment();
            tab.getChildFragmentManager().beginTransaction().detach(feed).commitNow();
            tab.getChildFragmentManager().beginTransaction().attach(feed).commitNow();
            until(() -> feed.verticalPager != null && feed.verticalPager.isAttachedToWindow() && follow(feed, "again") != null);
        }
    }

    @Test
    public void aLikeOrFavouriteThenItsUndoShowTheLabelOfTheFirstBind() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000062")) {
            s.server.addVideo("Alice", "liked", new byte[] {0});
            FeedFragment tab = mallTab();
            until(() -> shows(tab.findFeedFragment(), "liked"));
            RecyclerView list = (RecyclerView) tab.findFeedFragment().verticalPager.getChildAt(0);
            until(() -> list.findViewById(R.id.video_page_like_count_view) != null);
            TextView count = list.findViewById(R.id.video_page_like_count_view);
            String first = count.getText().toString();
            View like = list.findViewById(R.id.video_page_like_action_view);
            FavoritesController holder = (FavoritesController) list.findContainingViewHolder(count);
            like.performClick();
            until(() -> !holder.likeInFlight);
            assertEquals("1", count.getText().toString());
            like.performClick();
            until(() -> !holder.likeInFlight);
            assertEquals(first, count.getText().toString());

            TextView favorites = list.findViewById(R.id.video_page_favorite_count_view);
            String firstFavorite = favorites.getText().toString();
            View favorite = list.findViewById(R.id.video_page_favorite_action_view);
            favorite.performClick();
            until(() -> !holder.favoriteInFlight);
            assertEquals("1", favorites.getText().toString());
            favorite.performClick();
            until(() -> !holder.favoriteInFlight);
            assertEquals(firstFavorite, favorites.getText().toString());
        }
    }
}
