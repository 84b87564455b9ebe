package app.mall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.account.SessionStore;
import app.api.ApiClient;
import app.net.UrlConnections;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** Test support: the stand-in server on a free port and a user registered and signed in on it. */
public final class SignedInServer implements AutoCloseable {
    public final StubServer server;
    public final String token;

    public SignedInServer(String phone) throws Exception {
        server = StubServer.start(0);
        System.setProperty(UrlConnections.SERVER_PROPERTY, server.baseUrl());
        ApiClient.submitAction(phone, "CN", "register");
        token = ApiClient.codeLogin(phone, server.lastCode(phone), "CN", "register").message;
        // A fresh start of the app: its store, and its once-a-process profile fetch (MainActivity).
        SessionStore.instance = null;
        BackgroundExecutor.running.set(false);
        SessionStore store = SessionStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveUserJson(new JSONObject().put("phone", phone));
        store.saveSessionKey(token);
    }

    /** A mall call as the signed-in user; fails the test when the server refuses it. */
    public JSONObject call(String path, JSONObject body) {
        JSONObject reply = MallApi.postApi(path, token, body);
        if (!MallApi.isCodeZero(reply)) {
            throw new AssertionError(path + ": " + reply);
        }
        return reply.optJSONObject("data");
    }

    /**
     * Runs the main looper a task at a time until the condition holds (the screens work on their own
     * threads), so a later task can't hide what an earlier one showed.
     */
    public static void await(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        System.clearProperty(UrlConnections.SERVER_PROPERTY);
        server.stop();
    }
}
