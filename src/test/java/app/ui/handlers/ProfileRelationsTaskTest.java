package app.ui.handlers;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SignedInServer;

import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.UserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The relations task run by another user's home: it loads that user and opens their relations. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRelationsTaskTest {

    @Test
    public void aUserHomeLoadsThePublicProfileAndOpensTheRelationsTab() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000041")) {
            ApiResult me = MallApi.getProfile(s.token);
            String openid = me.json.getString("openid");
            String number = me.json.getString("raldevanNo");

            Intent intent = UserHomeActivity.createIntent(RuntimeEnvironment.getApplication(), openid);
            UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
            UserHomeFragment home = (UserHomeFragment) activity.getSupportFragmentManager().getFragments().get(0);

            new Thread(new ProfileRelationsTask(home, openid, 0)).start();
            await(() -> number.equals(home.uid));

            new ProfileRelationsTask(home, " followers ", 1).run();
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && !ProfileRelationsActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(ProfileRelationsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("followers", started.getStringExtra("tab"));
        }
    }

    @Test
    public void aUserHomeLeftBeforeItsProfileLoadsDropsTheResult() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000042")) {
            String openid = MallApi.getProfile(s.token).json.getString("openid");
            Intent intent = UserHomeActivity.createIntent(RuntimeEnvironment.getApplication(), openid);
            ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class, intent).setup();
            UserHomeFragment home = (UserHomeFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
            controller.pause().stop().destroy();

            new ProfileRelationsTask(home, openid, 0).run();

            assertNull(home.getActivity());
        }
    }
}
