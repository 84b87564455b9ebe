package com.raldevan.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.net.UrlConnections;

import com.raldevan.app.ui.MiniProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiniProgramAdGateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnAdTheGateOpensTheProgramWithItsExtras() throws Exception {
        Intent intent = new Intent(app, MiniProgramAdGateActivity.class)
                .putExtra("uuid", "prog-1").putExtra("program_json", "{\"uuid\":\"prog-1\"}");
        MiniProgramAdGateActivity gate = Robolectric.buildActivity(MiniProgramAdGateActivity.class, intent).setup().get();

        // The ad config is asked for on a thread of its own; its answer comes back on the main looper.
        Intent next = nextStarted(gate);
        assertNotNull(next);
        assertEquals(MiniProgramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("prog-1", next.getStringExtra("uuid"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void withAdsOnInTheConfigTheGateShowsTheAdFirst() throws Exception {
        stubs.server.StubServer server = stubs.server.StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        try {
            server.addProgram("{\"uuid\":\"prog-ad\",\"packages\":{},\"ad\":{\"ad_enabled\":1,\"code_id\":\"c1\"}}");
            MiniProgramAdGateActivity gate = Robolectric.buildActivity(MiniProgramAdGateActivity.class,
                    new Intent(app, MiniProgramAdGateActivity.class).putExtra("uuid", "prog-ad")).setup().get();
            Intent next = nextStarted(gate);
            assertNotNull(next);
            assertEquals(NativeAdActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("prog-ad", next.getStringExtra("uuid"));
        } finally {
            System.clearProperty(UrlConnections.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theAdStandInCountsDownThenLetsTheUserSkipToTheProgram() {
        NativeAdActivity ad = Robolectric.buildActivity(NativeAdActivity.class,
                new Intent(app, NativeAdActivity.class).putExtra("uuid", "prog-1")).setup().get();
        assertFalse(ad.skipButton.isEnabled());

        ad.placeholderStartMillis = System.currentTimeMillis() - 10_000L;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(ad.skipButton.isEnabled());

        ad.skipButton.performClick();
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(MiniProgramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("prog-1", next.getStringExtra("uuid"));
    }

    /** Waits for the activity the gate starts once the ad config has come back on the main looper. */
    private static Intent nextStarted(MiniProgramAdGateActivity gate) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(gate).getNextStartedActivity();
        }
        return next;
    }
}
