package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.mall.SignedInServer;
import app.ui.handlers.DialogConfirmListener;
import app.ui.handlers.EnterpriseApplyDialogListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseApplyActivityTest {

    @Test
    public void anApplicationIsSubmittedAndThenCancelled() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000015")) {
            s.server.addRedeemCode("APPLY", 100);
            s.call("/mall/mini/wallet/redeem", new JSONObject().put("code", "APPLY"));
            EnterpriseApplyActivity a = Robolectric.buildActivity(EnterpriseApplyActivity.class).setup().get();
            await(() -> !a.loading.get());
            a.companyNameInput.setText("示例科技有限公司");
            a.contactNameInput.setText("王五");
            a.contactPhoneInput.setText("13900000000");
            a.licenseNoInput.setText("91440300ma5abcde1x");
            // The confirm button of the cost dialog submits.
            new EnterpriseApplyDialogListener(a, 0).onClick(null, 0);
            await(() -> !a.submitting.get());
            JSONObject apply = s.call("/mall/mini/enterprise/apply/get", new JSONObject()).getJSONObject("lastApply");
            assertEquals("示例科技有限公司", apply.getString("companyName"));
            assertEquals("91440300MA5ABCDE1X", apply.getString("licenseNo"));
            assertEquals(1, apply.getInt("status"));

            // Under review, the screen shows the application with its withdraw button.
            await(() -> !a.loading.get() && "detail".equals(a.step));
            new DialogConfirmListener(a, apply.getLong("id"), 0).onClick(null, 0);
            await(() -> !a.loading.get() && a.cancelButton.isEnabled());
            assertEquals(0, s.call("/mall/mini/enterprise/apply/get", new JSONObject()).getJSONObject("lastApply").getInt("status"));
        }
    }

    @Test
    public void anApplicationWithoutALicenceNumberTakesTheAnnouncedFee() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000025")) {
            s.server.addRedeemCode("APPLYFEE", 150);
            s.call("/mall/mini/wallet/redeem", new JSONObject().put("code", "APPLYFEE"));
            EnterpriseApplyActivity a = Robolectric.buildActivity(EnterpriseApplyActivity.class).setup().get();
            await(() -> a.lastLoadTime == 150);
            a.companyNameInput.setText("示例科技有限公司");
            a.contactNameInput.setText("王五");
            a.contactPhoneInput.setText("13900000000");
            a.agreeCheckBox.setChecked(true);
            a.submitButton.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(a.getString(2131886708, "100"), message.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> !a.submitting.get() && "detail".equals(a.step));
            assertEquals(1, s.call("/mall/mini/enterprise/apply/get", new JSONObject()).getJSONObject("lastApply").getInt("status"));
            assertEquals(50, s.call("/mall/mini/wallet/get", new JSONObject()).getLong("grainBalance"));
        }
    }
}
