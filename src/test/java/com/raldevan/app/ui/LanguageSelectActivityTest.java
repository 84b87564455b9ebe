package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectActivityTest {

    @Test
    public void thePickedLanguageIsStoredAnnouncedAndConsentFollows() {
        LanguageSelectActivity select = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        select.findViewById(R.id.ll_language_option_third).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("ru", d_2.k(select));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(broadcasts.stream().anyMatch(i -> "com.raldevan.app.ACTION_LANGUAGE_CHANGED".equals(i.getAction())
                && "ru".equals(i.getStringExtra("language"))));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(PrivacyConsentActivity.class.getName(), next.getComponent().getClassName());
    }
}
