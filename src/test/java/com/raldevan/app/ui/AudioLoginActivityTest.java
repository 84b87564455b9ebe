package com.raldevan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.account.SessionStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSession() {
        SessionStore.instance = null;
    }

    @Test
    public void aSignInWithoutPasswordForcesSettingOne() throws Exception {
        SessionStore.getInstance(app).clearPassword(new JSONObject().put("token", "jwt-1").put("hasPassword", false));
        AudioLoginActivity activity = Robolectric.buildActivity(AudioLoginActivity.class).setup().get();

        activity.onLoginSuccess("ticket-1");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("after_login_force_set", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallerGetsTheTokenAndPhoneBack() throws Exception {
        SessionStore.getInstance(app).savePassword("13800138000", "Secret1",
                new JSONObject().put("token", "jwt-1").put("phone", "13800138000").put("hasPassword", true));
        AudioLoginActivity activity = Robolectric.buildActivity(AudioLoginActivity.class,
                AudioLoginActivity.createStartIntent(app, "13800138000")).setup().get();

        activity.onLoginSuccess("ticket-1");

        assertEquals(-1, shadowOf(activity).getResultCode());
        assertEquals("jwt-1", shadowOf(activity).getResultIntent().getStringExtra("result_token"));
        assertEquals("13800138000", shadowOf(activity).getResultIntent().getStringExtra("result_phone"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void codeLoginNeedsSixCharactersAndAPhoneOrEmail() {
        AudioLoginActivity activity = Robolectric.buildActivity(AudioLoginActivity.class).setup().get();
        activity.switchMode(2);
        activity.phoneEditText.setText("13800138000");
        activity.verifyCodeEditText.setText("12345");
        activity.updateButtonStates();
        assertFalse(activity.loginButton.isEnabled());

        activity.verifyCodeEditText.setText("123456");
        activity.updateButtonStates();
        assertTrue(activity.loginButton.isEnabled());

        activity.phoneEditText.setText("ann@example");
        activity.updateButtonStates();
        assertFalse(activity.loginButton.isEnabled());
    }
}
