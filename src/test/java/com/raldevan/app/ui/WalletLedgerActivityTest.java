package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletLedgerActivityTest {

    @Test
    public void theDirectionMonthAndCategoryFiltersNarrowTheList() throws Exception {
        try (SignedInServer s = new SignedInServer("13900000013")) {
            s.server.addRedeemCode("LEDGER", 1000);
            s.call("/mall/mini/wallet/redeem", new JSONObject().put("code", "LEDGER"));
            s.call("/mall/mini/enterprise/membership/open", new JSONObject().put("months", 1));

            WalletLedgerActivity a = Robolectric.buildActivity(WalletLedgerActivity.class).setup().get();
            await(() -> a.items.size() == 2);
            // Only the empty-state view goes with entries listed; the tabs stay.
            assertEquals(View.GONE, a.emptyView.getVisibility());
            assertTrue(a.outTab.isShown());

            a.outTab.performClick();
            await(() -> !a.loading.get() && a.items.size() == 1);
            assertEquals("ENTERPRISE_MEMBER", a.items.get(0).optString("bizType"));
            assertEquals(View.VISIBLE, a.categoryText.getVisibility());

            // A remark category is matched on this side: no entry is a dubbing charge.
            a.remark = "remark:视频配音";
            a.refresh();
            await(() -> !a.loading.get() && a.items.isEmpty());
            assertEquals(View.VISIBLE, a.emptyView.getVisibility());

            // Leaving "out" drops the category; a month with no entries empties the list.
            a.allTab.performClick();
            await(() -> !a.loading.get() && a.items.size() == 2);
            assertEquals("", a.remark);
            a.month = "2001-01";
            a.refresh();
            await(() -> !a.loading.get() && a.items.isEmpty());
            assertTrue(a.sections.isEmpty());
        }
    }
}
