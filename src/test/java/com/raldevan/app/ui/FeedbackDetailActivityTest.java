package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import app.account.SessionStore;
import app.mall.SignedInServer;

import com.raldevan.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailActivityTest {

    @Test
    public void aSentFeedbackShowsItsTypeOnItsDetailPage() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000041")) {
            // Signed in with the account's token too, as the feedback screens ask.
            SessionStore.getInstance(RuntimeEnvironment.getApplication()).saveLoginCredentials(null, s.token);
            FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            form.findViewById(R.id.chip_feature).performClick();
            form.descriptionInput.setText("Add a speed dial");
            form.submitButton.performClick();
            JSONArray[] sent = new JSONArray[1];
            await(() -> (sent[0] = s.call("/mall/mini/feedback/my-list", new JSONObject()).optJSONArray("list")).length() == 1);
            Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                    .putExtra("feedback_id", sent[0].getJSONObject(0).getLong("id"));
            FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
            TextView type = detail.findViewById(R.id.text_type);
            await(() -> type.length() > 0);
            assertEquals(detail.getString(R.string.type_suggest), type.getText().toString());
        }
    }
}
