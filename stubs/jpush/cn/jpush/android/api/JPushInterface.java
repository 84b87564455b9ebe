/*
 * Stand-in for JPush (not served by any registry): the registration id this device got from the
 * stand-in's start (cn.jiguang.commons.a.ec), kept in the app's own preferences.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String PREFS = "jpush_stand_in";
    public static final String KEY_REGISTRATION_ID = "registration_id";

    /** The registration id, or "" before the push service has started. */
    public static String getRegistrationID(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }
}
