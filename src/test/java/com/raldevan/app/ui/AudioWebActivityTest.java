package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;

import app.prefs.AppPrefs;

import app.account.SessionStore;
import app.mall.SwitchWebViewClient;
import app.ui.handlers.AudioWebCallback;
import app.webbridge.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.material.bottomnavigation.BottomNavigationView;

@RunWith(RobolectricTestRunner.class)
public class AudioWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSession() {
        SessionStore.instance = null;
        AudioWebActivity.sInForeground = false;
    }

    private AudioWebActivity open(Intent intent) {
        return Robolectric.buildActivity(AudioWebActivity.class, intent).setup().get();
    }

    @Test
    public void theTokenWinsOverTheTicketAndCarriesPhonePageAndBarHeight() {
        Intent intent = new Intent(app, AudioWebActivity.class)
                .putExtra("session_token", "tok-1").putExtra("token_phone", " 13800138000 ")
                .putExtra("ticket", "tk").putExtra("h5_page", "orders").putExtra("tab_bar_height_dp", 60);
        AudioWebActivity activity = open(intent);

        Uri url = Uri.parse(activity.pageUrl);
        assertEquals("audioai.example", url.getHost());
        assertEquals("1", url.getQueryParameter("raldevan"));
        assertEquals("tok-1", url.getQueryParameter("token"));
        assertNull(url.getQueryParameter("ticket"));
        assertEquals("13800138000", url.getQueryParameter("phone"));
        assertEquals("orders", url.getQueryParameter("page"));
        assertEquals("60", url.getQueryParameter("tabBarHeight"));
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("AudioNative") instanceof JsBridge);
    }

    @Test
    public void aTicketOpensWithoutTokenAndNoEntryAtAllCloses() {
        AudioWebActivity ticket = open(new Intent(app, AudioWebActivity.class).putExtra("ticket", "tk"));
        assertEquals("tk", Uri.parse(ticket.pageUrl).getQueryParameter("ticket"));
        assertNull(Uri.parse(ticket.pageUrl).getQueryParameter("token"));

        AudioWebActivity none = open(new Intent(app, AudioWebActivity.class));
        assertTrue(none.isFinishing());
        assertNull(none.webView);
    }

    @Test
    public void alipayLinksLeaveThePageAndOthersStay() {
        AudioWebActivity activity = open(new Intent(app, AudioWebActivity.class).putExtra("guest_entry", true));
        SwitchWebViewClient client = new SwitchWebViewClient(1, activity);

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "alipays://platformapi/startapp?appId=1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", next.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://audioai.example/mobile/"));
    }

    @Test
    public void aConnectionErrorShowsTheErrorViewAndRetryLoadsAgain() {
        AudioWebActivity activity = open(new Intent(app, AudioWebActivity.class).putExtra("guest_entry", true));
        activity.userCancelled = false;
        activity.loadFailed = false;

        AudioWebActivity.onPageError(activity, -2, "net::err_name_not_resolved");
        assertTrue(activity.loadFailed);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());

        activity.retryBottomButton.performClick();
        assertFalse(activity.loadFailed);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void aMicrophoneRequestWaitsForThePermissionWhileOtherRequestsAreGranted() {
        AudioWebActivity activity = open(new Intent(app, AudioWebActivity.class).putExtra("guest_entry", true));
        FakeRequest media = new FakeRequest(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        activity.onPermissionRequest(media);
        assertTrue(media.granted);

        FakeRequest microphone = new FakeRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        activity.onPermissionRequest(microphone);
        assertFalse(microphone.granted);
        assertEquals(microphone, activity.pendingPermissionRequest);

        new AudioWebCallback(activity, 2).onActivityResult(Boolean.TRUE);
        assertTrue(microphone.granted);
        assertNull(activity.pendingPermissionRequest);
    }

    @Test
    public void backFromTheAudioTabShowsTheDevicesTabAndTheBar() {
        ((android.content.SharedPreferences) AppPrefs.getInstance(app).prefs).edit().putBoolean("privacyPolicyAgreed", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = main.get().findViewById(com.raldevan.app.R.id.bn_main_bottom_nav);
        nav.setSelectedItemId(com.raldevan.app.R.id.nav_audio);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent started;
        do started = shadowOf(main.get()).getNextStartedActivity();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(AudioWebActivity.class.getName()));

        // As Android orders it: the page starts, the main screen stops; back finishes the page,
        // the main screen gets the result and resumes, and only then does the page stop.
        main.pause();
        ActivityController<AudioWebActivity> page = Robolectric.buildActivity(AudioWebActivity.class, started).setup();
        main.stop();
        page.get().getOnBackPressedDispatcher().onBackPressed();
        page.pause();
        shadowOf(main.get()).receiveResult(started, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        main.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.stop().destroy();

        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals(com.raldevan.app.R.id.nav_device, nav.getSelectedItemId());
    }

    static final class FakeRequest extends PermissionRequest {
        final String[] resources;
        boolean granted;
        boolean denied;

        FakeRequest(String resource) {
            resources = new String[]{resource};
        }

        @Override public Uri getOrigin() { return Uri.parse("https://audioai.example/"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] res) { granted = true; }
        @Override public void deny() { denied = true; }
    }
}
