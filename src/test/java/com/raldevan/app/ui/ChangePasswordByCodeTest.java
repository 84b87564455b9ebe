package com.raldevan.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.account.SessionStore;
import app.api.ApiClient;
import app.mall.SignedInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordByCodeTest {
    @Test
    public void aCodeSentToTheBoundPhoneSetsTheNewPassword() throws Exception {
        String phone = "13800138009";
        try (SignedInServer s = new SignedInServer(phone)) {
            s.call("/mall/mini/profile/change-password", new JSONObject().put("newPassword", "Old123"));
            SessionStore.getInstance(RuntimeEnvironment.getApplication())
                    .saveUserJson(new JSONObject().put("phone", phone).put("token", s.token));
            ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            activity.backgroundExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();

            activity.applyAccountType(true);
            assertTrue(ApiClient.submitPassword(phone).success);
            activity.codeInput.setText(s.server.lastCode(phone));
            activity.newPasswordInput.setText("New123a");
            activity.confirmPasswordInput.setText("New123a");
            activity.submitPasswordChange();
            SignedInServer.await(() -> !activity.isSubmitting);

            assertTrue(ApiClient.loginWithPassword(phone, "New123a", "CN").success);
            assertFalse(ApiClient.loginWithPassword(phone, "Old123", "CN").success);
        }
    }
}
