package com.raldevan.app.ui;

import static app.mall.SignedInServer.await;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiClient;
import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionVerifyActivityTest {

    @Test
    public void anAccountWithAPasswordIsDeletedWithTheCodeAndThePassword() throws Exception {
        String phone = "13800000071";
        try (SignedInServer s = new SignedInServer(phone)) {
            s.call("/mall/mini/profile/change-password", new JSONObject().put("oldPassword", "").put("newPassword", "Secret123"));
            AccountDeletionVerifyActivity activity = Robolectric.buildActivity(AccountDeletionVerifyActivity.class).setup().get();
            await(() -> activity.hasPassword);
            activity.sendCodeButton.performClick();
            await(() -> !activity.submitting);

            activity.codeInput.setText(s.server.lastCode(phone));
            activity.passwordInput.setText("Secret123");
            activity.submitButton.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(activity::isFinishing);
            assertFalse(ApiClient.loginWithPassword(phone, "Secret123", "CN").success);
        }
    }
}
