package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.mall.SignedInServer;
import app.ui.handlers.MessageCategory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageNotifyListActivityTest {

    private static int unread(SignedInServer s) throws Exception {
        return s.call("/mall/mini/notify/list", new JSONObject()).getJSONObject("unreadCounts").optInt("wallet", 0);
    }

    @Test
    public void notificationsAreCountedListedAndMarkedRead() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000018")) {
            // A redeemed code leaves a wallet notification.
            s.server.addRedeemCode("NOTE1", 10);
            s.call("/mall/mini/wallet/redeem", new JSONObject().put("code", "NOTE1"));

            MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
            MessageCategory wallet = center.messages.get(2);
            await(() -> wallet.unreadCount == 1);
            assertTrue(wallet.description.contains("NOTE1"));

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNotifyListActivity.class).putExtra("category", "wallet");
            MessageNotifyListActivity list = Robolectric.buildActivity(MessageNotifyListActivity.class, intent).setup().get();
            await(() -> list.items.size() == 1 && list.refreshButton.isEnabled());
            assertEquals("grain_change", list.items.get(0).optString("msgType"));

            list.refreshButton.performClick();
            await(() -> list.refreshButton.isEnabled());
            assertEquals(0, unread(s));
            assertEquals(1, list.items.get(0).optInt("readFlag"));

            // Opening a wallet notice goes to the wallet (routing by msgType).
            list.recyclerView.measure(0, 0);
            list.recyclerView.layout(0, 0, 1080, 1920);
            list.recyclerView.getChildAt(0).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WalletActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
