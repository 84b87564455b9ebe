package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseProductLinkEditActivityTest {

    private static JSONObject onlyLink(SignedInServer s) throws Exception {
        return s.call("/mall/mini/enterprise/productLink/list", new JSONObject()).getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void aLinkIsCreatedWithAnImageLinkThenEditedAndListed() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000016")) {
            EnterpriseProductLinkEditActivity create = Robolectric.buildActivity(EnterpriseProductLinkEditActivity.class).setup().get();
            create.nameEdit.setText("积木赛车");
            create.linkEdit.setText("https://item.jd.com/100.html");
            create.clearImageButton.setVisibility(View.VISIBLE);
            create.remarkEdit.setText("https://img.example/car.jpg");
            create.actionButton.performClick();
            await(create::isFinishing);
            JSONObject link = onlyLink(s);
            assertEquals("https://img.example/car.jpg", link.getString("imageUrl"));
            // A domestic shop sells in China unless regions were picked.
            assertEquals("domestic", link.getString("marketScope"));

            Intent edit = new Intent(RuntimeEnvironment.getApplication(), EnterpriseProductLinkEditActivity.class)
                    .putExtra("id", link.getLong("id")).putExtra("name", link.getString("name"))
                    .putExtra("linkUrl", link.getString("linkUrl")).putExtra("imageUrl", link.getString("imageUrl"))
                    .putExtra("marketScope", link.getString("marketScope")).putExtra("marketRegions", "[\"CN\",\"US\"]");
            EnterpriseProductLinkEditActivity editor = Robolectric.buildActivity(EnterpriseProductLinkEditActivity.class, edit).setup().get();
            editor.nameEdit.setText("积木赛车 二代");
            editor.actionButton.performClick();
            await(editor::isFinishing);
            assertEquals("积木赛车 二代", onlyLink(s).getString("name"));
            assertEquals("global", onlyLink(s).getString("marketScope"));

            EnterpriseProductLinksActivity list = Robolectric.buildActivity(EnterpriseProductLinksActivity.class).setup().get();
            await(() -> list.linksContainer.getChildCount() == 1);
        }
    }
}
