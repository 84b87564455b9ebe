/*
 * Stand-in for JPush (not served by any registry): the push service's start, which the app runs
 * off the main thread once consent is given (BackgroundTask2 kind 10). The first start gives this
 * install a registration id, keeps it and tells the app's receiver it registered; every start
 * tells the receiver it connected.
 */
package cn.jiguang.commons.a;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.PushStandIn;

import java.util.UUID;

public final class ec {
    private ec() {
    }

    public static void b(Context context) {
        PushStandIn.started = context.getApplicationContext();
        String id = JPushInterface.getRegistrationID(context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(JPushInterface.PREFS, Context.MODE_PRIVATE);
            prefs.edit().putString(JPushInterface.KEY_REGISTRATION_ID, id).commit();
            PushStandIn.deliver(context, PushStandIn.EVENT_REGISTER, id);
        }
        PushStandIn.deliver(context, PushStandIn.EVENT_CONNECTED, "true");
    }
}
