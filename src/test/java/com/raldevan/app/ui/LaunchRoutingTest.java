package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import app.prefs.AppPrefs;
import app.util.AgreementLoader;

import com.raldevan.app.RaldevanApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    @Test
    public void anAgreementDownloadCutOffMidwayLeavesTheBundledTextShown() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n<html>cut".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            Context app = RuntimeEnvironment.getApplication();
            AgreementLoader.downloadToFile(AgreementLoader.localAgreementFile(app, "user_agreement_en.html"),
                    "http://127.0.0.1:" + server.getLocalPort() + "/user_agreement_en.html");
            assertTrue(AgreementLoader.loadAgreement(app, "user_agreement_en.html").startsWith("<!DOCTYPE html>"));
        }
    }
}
