package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.mall.SignedInServer;
import app.ui.ConfirmClickListener;

import com.raldevan.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Test
    public void presetsAndTheCustomAmountFollowTheRechargeRules() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000010")) {
            WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
            a.presetGrid.getChildAt(2).performClick();
            assertEquals(100.0, a.selectedAmount, 0);
            assertFalse(a.customSelected);

            a.presetGrid.getChildAt(5).performClick();
            assertTrue(a.customSelected);
            // More than two decimals is refused by the input filter; a valid amount is taken.
            a.amountInput.setText("12.345");
            assertEquals("", a.amountInput.getText().toString());
            a.amountInput.setText("12.5");
            assertEquals(12.5, a.selectedAmount, 1e-9);

            // Below one yuan nothing is ordered, even with the agreement ticked.
            a.amountInput.setText("0.5");
            a.agreementCheckBox.setChecked(true);
            a.rechargeButton.performClick();
            assertNull(a.loadingDialog);
            // The app's toast is a view laid over the window's content.
            android.widget.TextView toast = a.findViewById(android.R.id.content).findViewWithTag("raldevan_center_toast");
            assertEquals(a.getString(2131888151), toast.getText().toString());
            // Without the agreement a valid amount is refused too.
            a.amountInput.setText("20");
            a.agreementCheckBox.setChecked(false);
            a.rechargeButton.performClick();
            assertNull(a.loadingDialog);
        }
    }

    @Test
    public void theBalanceIsTheServersAndARechargeStaysUnpaidUntilCancelled() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000011")) {
            s.server.addRedeemCode("GIFT10", 1000);
            s.call("/mall/mini/wallet/redeem", new JSONObject().put("code", "gift10"));
            ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
            WalletActivity a = controller.get();
            await(() -> "1,000".equals(a.balanceView.getText().toString()));

            a.presetGrid.getChildAt(1).performClick();
            a.agreementCheckBox.setChecked(true);
            a.rechargeButton.performClick();
            a.loadingDialog.findViewById(R.id.loadingBtn).performClick();

            // Payment can't complete here: the prepay is refused, the payment fails, the recharge
            // stays pending and credits nothing.
            await(() -> !a.paymentInProgress.get() && a.countdownContainer.getChildCount() == 1);
            assertTrue(a.rechargeButton.isEnabled());
            android.widget.TextView toast = a.findViewById(android.R.id.content).findViewWithTag("raldevan_center_toast");
            assertEquals("支付未完成", toast.getText().toString());
            JSONObject wallet = s.call("/mall/mini/wallet/get", new JSONObject());
            JSONArray pending = wallet.getJSONArray("pendingRecharges");
            assertEquals(3000, pending.getJSONObject(0).getLong("creditGrain"));
            assertEquals(1000, wallet.getLong("grainBalance"));
            // The ledger lists only what was credited: the redeemed code.
            WalletLedgerActivity ledger = Robolectric.buildActivity(WalletLedgerActivity.class).setup().get();
            await(() -> !ledger.loading.get() && !ledger.items.isEmpty());
            assertEquals(1, ledger.items.size());

            String rechargeNo = pending.getJSONObject(0).getString("rechargeNo");
            new ConfirmClickListener(a, 5, rechargeNo).onClick(null, 0);
            await(() -> a.countdownContainer.getVisibility() != android.view.View.VISIBLE && !a.paymentInProgress.get());
            assertEquals(0, s.call("/mall/mini/wallet/get", new JSONObject()).getJSONArray("pendingRecharges").length());
        }
    }
}
