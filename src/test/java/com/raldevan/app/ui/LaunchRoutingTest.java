package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import app.prefs.AppPrefs;

import com.raldevan.app.RaldevanApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash routes a first run to the language, an unconsented run to consent, else to main. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {
    private SharedPreferences prefs;

    @Before
    public void freshProcess() {
        RaldevanApplication.initialized = false;
        prefs = (SharedPreferences) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs;
    }

    private Intent next(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void aFirstRunAsksForTheLanguage() {
        assertEquals(LanguageSelectActivity.class.getName(), next(launcher()).getComponent().getClassName());
    }

    @Test
    public void aChosenLanguageWithoutConsentAsksForConsent() {
        prefs.edit().putString("app_language", "en").putBoolean("app_language_chosen", true).commit();
        assertEquals(PrivacyConsentActivity.class.getName(), next(launcher()).getComponent().getClassName());
    }

    @Test
    public void afterConsentAnAppLinkIsCarriedToMain() {
        prefs.edit().putString("app_language", "en").putBoolean("app_language_chosen", true)
                .putBoolean("privacyPolicyAgreed", true).commit();
        Uri link = Uri.parse("raldevan://video/42");
        Intent next = next(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
    }
}
