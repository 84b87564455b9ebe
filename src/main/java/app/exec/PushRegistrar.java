/*
 * Registers the device's push registration id with the mall backend under the current session key.
 * It builds a JSON body with platform, push channel, token and app channel, and adds the
 * notification state when the application instance is available. postApi hands back the response
 * directly, so the call waits on the network. The class's single-thread executor gives callers a
 * place to run it off the main thread.
 */
package app.exec;

import app.account.SessionStore;
import app.mall.MallApi;
import app.mall.NamedThreadFactory;

import android.content.Context;

import com.raldevan.app.RaldevanApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class PushRegistrar
{
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));

    public static void registerPushToken(Context context, String jpushRegId) {
        String key = SessionStore.getInstance(context).getSessionKey();
        // Nothing is sent unless the session key passes the MD5-hex format check and neither the
        // key nor the id is empty.
        if (!MallApi.isMd5Hex(key)) return;
        if (key == null || key.isEmpty() || jpushRegId.isEmpty()) return;
        try {
            JSONObject request = new JSONObject();
            request.put("platform", "android");
            request.put("channel", "jpush");
            request.put("token", jpushRegId);
            request.put("appChannel", "web");
            try {
                Context appContext = RaldevanApplication.instance;
                if (appContext != null) {
                    // The flag carries whatever checkAppRestricted returns, which is also true
                    // when that check threw.
                    boolean restricted = AsyncUtils.checkAppRestricted(appContext);
                    request.put("notifEnabled", restricted);
                }
            } catch (Exception ignored) {}
            JSONObject resp = MallApi.postApi("/mall/mini/push/register", key, request);
            // A non-zero response code is passed to extractErrorMessage, whose return value is
            // discarded; exceptions thrown while building or sending end the attempt without
            // rethrowing.
            if (!MallApi.isCodeZero(resp)) {
                MallApi.extractErrorMessage("register", resp);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
