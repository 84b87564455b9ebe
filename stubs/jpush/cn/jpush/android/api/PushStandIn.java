/*
 * Stand-in for JPush (not served by any registry): what the push service would hand the app's
 * receiver, sent as the broadcast the manifest routes to it (action RECEIVE_MESSAGE, category =
 * the package). The launcher plays a pushed message with
 *   call cn.jpush.android.api.PushStandIn send {"deepLink":"raldevan://..."}
 *   call cn.jpush.android.api.PushStandIn open {"deepLink":"raldevan://..."}
 * Like the real service, it delivers nothing before the app started it (after consent).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public final class PushStandIn {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EVENT = "stand_in_event";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_CONNECTED = "connected";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_OPENED = "opened";
    public static final String EXTRA_VALUE = "stand_in_value";

    /** The app's context, known once the app started the push service. */
    public static volatile Context started;

    private PushStandIn() {
    }

    /** A pushed notification arrives, carrying these extras. */
    public static String send(String extrasJson) {
        return deliver(started, EVENT_ARRIVED, extrasJson);
    }

    /** The user taps the notification that carried these extras. */
    public static String open(String extrasJson) {
        return deliver(started, EVENT_OPENED, extrasJson);
    }

    public static String deliver(Context context, String event, String value) {
        if (context == null) {
            return "push service not started";
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION).setPackage(pkg).addCategory(pkg);
        intent.putExtra(EVENT, event);
        intent.putExtra(EXTRA_VALUE, value);
        context.getApplicationContext().sendBroadcast(intent);
        return event;
    }
}
