package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import app.mall.SignedInServer;

import com.bumptech.glide.d_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletRedeemActivityTest {

    @Test
    public void aCodeTheServerHoldsCreditsTheBalanceAndShowsInTheLedger() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000012")) {
            s.server.addRedeemCode("SPRING", 500);
            WalletRedeemActivity a = Robolectric.buildActivity(WalletRedeemActivity.class).setup().get();
            await(() -> "0".equals(a.titleView.getText().toString()));

            a.codeInput.setText("spring");
            a.submitButton.performClick();
            await(() -> "500".equals(a.titleView.getText().toString()) && a.panel.getChildCount() == 1);

            JSONObject entry = s.call("/mall/mini/wallet/ledger/list", new JSONObject()).getJSONArray("list").getJSONObject(0);
            assertEquals(500, entry.getLong("changeAmount"));
            assertEquals("in", entry.getString("direction"));
            // A code is spent once.
            a.codeInput.setText("SPRING");
            a.submitButton.performClick();
            await(() -> !a.submitting.get());
            assertEquals(500, s.call("/mall/mini/wallet/get", new JSONObject()).getLong("grainBalance"));
        }
    }

    @Test
    public void aCodeTheServerDoesNotHoldIsRefusedInTheAppsLanguage() throws Exception {
        d_2.A(RuntimeEnvironment.getApplication(), "en");
        try (SignedInServer s = new SignedInServer("13900000013")) {
            WalletRedeemActivity a = Robolectric.buildActivity(WalletRedeemActivity.class).setup().get();
            a.codeInput.setText("NOPE");
            a.submitButton.performClick();
            await(() -> !a.submitting.get());
            ViewGroup content = a.findViewById(android.R.id.content);
            assertEquals("This redeem code does not exist", ((TextView) content.findViewWithTag("raldevan_center_toast")).getText().toString());
        }
    }
}
