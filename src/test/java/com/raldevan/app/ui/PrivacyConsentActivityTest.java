package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.account.DialogUtil;
import app.prefs.AppPrefs;
import app.util2.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentActivityTest {

    @Test
    public void agreeingStoresTheConsentAndOpensMainWithTheLink() throws InterruptedException {
        AppUtils.analyticsStarted.set(false); // another test of this sandbox may have started the analytics
        Uri link = Uri.parse("raldevan://user/u-7");
        PrivacyConsentActivity consent = Robolectric.buildActivity(PrivacyConsentActivity.class,
                new Intent().setData(link)).setup().get();
        consent.findViewById(com.raldevan.app.R.id.btn_primary).performClick();

        SharedPreferences prefs = (SharedPreferences) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs;
        assertTrue(prefs.getBoolean("privacyPolicyAgreed", false));
        assertTrue(prefs.getBoolean("privacyConsentRecording", false));
        assertTrue(!DialogUtil.needsPrivacyConsent(consent));
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
        assertTrue(consent.isFinishing());
        Thread.sleep(1000); // Umeng's start shows its "library missing" toast from a thread of its own
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aChosenLanguageReachesTheNextScreensLayoutTexts() {
        LanguageSelectActivity pick = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        pick.findViewById(com.raldevan.app.R.id.ll_language_option_third).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(pick).getNextStartedActivity();

        PrivacyConsentActivity consent = Robolectric.buildActivity(PrivacyConsentActivity.class, next).setup().get();
        assertEquals("Принять", ((TextView) consent.findViewById(com.raldevan.app.R.id.tv_btn_primary)).getText().toString());
    }
}
