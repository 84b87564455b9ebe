package com.raldevan.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.SessionStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private ChangePasswordActivity activity;

    @Before
    public void signedIn() throws Exception {
        SessionStore.instance = null;
        SessionStore.getInstance(RuntimeEnvironment.getApplication()).savePassword("ann", "Old123",
                new JSONObject().put("token", "jwt-1").put("phone", "13800138000"));
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private boolean submit(String newPassword) {
        activity.newPasswordInput.setText(newPassword);
        activity.confirmPasswordInput.setText(newPassword);
        activity.submitPasswordChange();
        return activity.isSubmitting;
    }

    @Test
    public void withTheOldPasswordTheNewOneNeedsSixToTwentyCharacters() {
        activity.oldPasswordInput.setText("Old123");
        assertFalse(submit("abc12"));
        assertFalse(submit("abcdefghij0123456789x"));
        assertTrue(submit("abcdef"));
    }

    @Test
    public void withACodeTheNewOneAlsoNeedsLowerUpperAndDigit() {
        activity.applyAccountType(true);
        activity.codeInput.setText("123456");
        assertFalse(submit("abcdef"));
        assertFalse(submit("ABC123"));
        assertTrue(submit("Abc123"));
    }
}
