package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;

import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
