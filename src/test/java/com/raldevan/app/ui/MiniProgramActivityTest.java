package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import app.ui.SplashLogoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A program whose control page enables its splash. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramActivityTest {

    @Test
    public void theSplashFadesAndGoesAfterItsTime() {
        String program = "{\"uuid\":\"splash-test\",\"packages\":{\"control_page\":"
                + "\"{\\\"metadata\\\":{\\\"controlSplash\\\":{\\\"enable\\\":true}},\\\"componentsTree\\\":[]}\"}}";
        MiniProgramActivity page = Robolectric.buildActivity(MiniProgramActivity.class,
                new Intent().putExtra("uuid", "splash-test").putExtra("program_json", program)).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(SplashLogoView.class, content.getChildAt(content.getChildCount() - 1).getClass());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof SplashLogoView);
        }
    }
}
