package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.mall.DeferredTask2;
import android.view.View;

import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
            // A picked image is uploaded first; the list loads the address the link keeps as given.
            java.io.File png = java.io.File.createTempFile("car", ".png");
            java.nio.file.Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            editor.imageUri = android.net.Uri.fromFile(png);
            editor.actionButton.performClick();
            await(editor::isFinishing);
            assertEquals("积木赛车 二代", onlyLink(s).getString("name"));
            assertEquals("global", onlyLink(s).getString("marketScope"));
            assertTrue(onlyLink(s).getString("imageUrl").startsWith(s.server.baseUrl() + "/upload/"));

            EnterpriseProductLinksActivity list = Robolectric.buildActivity(EnterpriseProductLinksActivity.class).setup().get();
            await(() -> list.linksContainer.getChildCount() == 1);
        }
    }

    @Test
    public void theDeleteDialogRemovesTheLinkFromItsConfirmButton() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000026")) {
            s.call("/mall/mini/enterprise/productLink/createByImageUrl",
                    new JSONObject().put("name", "积木赛车").put("linkUrl", "https://item.jd.com/100.html"));
            EnterpriseProductLinksActivity list = Robolectric.buildActivity(EnterpriseProductLinksActivity.class).setup().get();
            await(() -> list.linksContainer.getChildCount() == 1);
            new DeferredTask2(list, onlyLink(s).getLong("id"), 4).run();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Button remove = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(list.getString(com.raldevan.app.R.string.delete_confirm_button), remove.getText().toString());
            remove.performClick();
            await(() -> list.linksContainer.getChildCount() == 0);
            assertEquals(0, s.call("/mall/mini/enterprise/productLink/list", new JSONObject()).getJSONArray("list").length());
        }
    }

    @Test
    public void submitWithEveryRegionClearedLeavesTheButtonUsable() {
        EnterpriseProductLinkEditActivity create = Robolectric.buildActivity(EnterpriseProductLinkEditActivity.class).setup().get();
        create.nameEdit.setText("积木赛车");
        create.linkEdit.setText("https://item.jd.com/100.html");
        create.regionsEdited = true;
        create.imageUrl = "https://img.example/car.jpg";
        create.actionButton.performClick();
        assertTrue(create.actionButton.isEnabled());
    }

    @Test
    public void aSavedLinksRegionsShowByTheirLabels() {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EnterpriseProductLinkEditActivity.class)
                .putExtra("id", 5L).putExtra("marketRegions", "[\"GLOBAL\"]");
        EnterpriseProductLinkEditActivity editor = Robolectric.buildActivity(EnterpriseProductLinkEditActivity.class, edit).setup().get();
        assertEquals(editor.getString(com.raldevan.app.R.string.ms_product_link_regions, editor.getString(com.raldevan.app.R.string.region_global)),
                editor.regionsText.getText().toString());
    }

    @Test
    public void aLinkWithoutPickedRegionsReadsGlobalAsItIsSaved() {
        EnterpriseProductLinkEditActivity create = Robolectric.buildActivity(EnterpriseProductLinkEditActivity.class).setup().get();
        assertEquals(create.getString(com.raldevan.app.R.string.ms_product_link_regions, create.getString(com.raldevan.app.R.string.region_global)),
                create.regionsText.getText().toString());
    }
}
