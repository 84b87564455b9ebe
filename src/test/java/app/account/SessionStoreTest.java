package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPasswordLoginIsRestoredFromStorage() throws Exception {
        new SessionStore(context).savePassword("ann", "Secret1",
                new JSONObject().put("access_token", "jwt-1").put("phone", "13800138000"));

        SessionStore restored = new SessionStore(context);
        assertTrue(restored.isLoggedIn());
        assertTrue(restored.hasPassword());
        assertEquals("jwt-1", restored.getAccessToken());
        assertEquals("ann", restored.getLoginAccount());
        assertEquals("13800138000", restored.getBoundPhone());
    }

    @Test
    public void aCodeLoginHasNoPasswordAndSignsInWithItsPhoneOrEmail() throws Exception {
        SessionStore store = new SessionStore(context);
        store.savePassword("ann", "Secret1", new JSONObject().put("token", "jwt-1"));
        store.clearPassword(new JSONObject().put("token", "jwt-2").put("mobile", "13800138000"));
        assertFalse(store.hasPassword());
        assertEquals("13800138000", store.getLoginAccount());

        store.clearPassword(new JSONObject().put("token", "jwt-3").put("email", "Ann@Example.com"));
        assertEquals("ann@example.com", store.getLoginAccount());
    }

    @Test
    public void clearingTheSessionSignsOut() throws Exception {
        SessionStore store = new SessionStore(context);
        store.savePassword("ann", "Secret1", new JSONObject().put("token", "jwt-1"));
        store.saveSessionKey("0123456789abcdef0123456789abcdef");
        store.clearSession();
        assertFalse(store.isLoggedIn());
        assertFalse(store.hasUserJson());
        assertNull(store.getSessionKey());
    }
}
