package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mall.MallApi;
import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A draft saved as the publish screen saves it is listed with the text the user wrote. */
@RunWith(RobolectricTestRunner.class)
public class ProfileVideoDraftsActivityTest {

    @Test
    public void aSavedDraftIsListedWithItsText() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000051")) {
            JSONObject existing = new JSONObject().put("videoUrl", "https://media-host.example/d.mp4");
            // The publish screen's draft save: an empty first text, then the text with its tags.
            assertTrue(MallApi.saveVideo(RuntimeEnvironment.getApplication(), s.token, null, existing, null, "", "my draft",
                    null, true, null, null, false, null, null, null, null, false, false, null, null).flag);
            ProfileVideoDraftsActivity drafts = Robolectric.buildActivity(ProfileVideoDraftsActivity.class).setup().get();
            await(() -> !drafts.drafts.isEmpty());
            assertEquals("my draft", drafts.drafts.get(0).title);
        }
    }
}
