package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseMemberActivityTest {

    @Test
    public void aMembershipOpenedWithAutoRenewalOnShowsItSubscribed() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000037")) {
            s.server.addRedeemCode("MEMBER", 300);
            s.call("/mall/mini/wallet/redeem", new JSONObject().put("code", "MEMBER"));
            s.call("/mall/mini/enterprise/apply/submit", new JSONObject().put("companyName", "示例科技有限公司"));
            s.server.approveEnterpriseApplies();
            EnterpriseMemberActivity a = Robolectric.buildActivity(EnterpriseMemberActivity.class).setup().get();
            await(() -> a.subscriptionInfo != null && a.autoRenewSwitch.isChecked());
            a.agreementRow.performClick();
            a.primaryButton.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> a.subscribeSection.getVisibility() == View.VISIBLE);
            assertEquals(a.getString(com.raldevan.app.R.string.member_subscribe_checked), a.subscribeDescText.getText().toString());
        }
    }
}
