/*
 * JPush receiver that hands the push registration id to a BackgroundTask on
 * PushRegistrar.executor, sends MallApi's unread-dirty broadcast when a notification arrives or is
 * opened, and opens MainActivity when a notification is tapped. onRegister and onConnected take
 * the same registration path, and the opened intent carries either a deep-link URI or a flag
 * extra.
 */
package com.raldevan.app.push;

import app.mall.BackgroundTask;
import app.mall.MallApi;

import app.exec.AppHelper;
import app.exec.PushRegistrar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.raldevan.app.ui.MainActivity;

import org.json.JSONObject;

public class RaldevanJPushMessageReceiver extends JPushMessageReceiver {

    private static String extractDeepLink(NotificationMessage message) {
        if (message == null) return null;
        String extra = message.notificationExtras;
        if (TextUtils.isEmpty(extra)) return null;
        try {
            JSONObject json = new JSONObject(extra);
            String url = json.optString("deepLink", "").trim();
            if (!url.isEmpty()) return url;
        } catch (Exception ignored) {
        }
        int start = extra.indexOf("raldevan://");
        if (start >= 0) {
            int end = extra.length();
            for (int i = start; i < extra.length(); i++) {
                char ch = extra.charAt(i);
                if (ch == '"' || ch == ',' || ch == '}' || ch == ' ' || ch == '\n') {
                    end = i;
                    break;
                }
            }
            return extra.substring(start, end);
        }
        return null;
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        if (isConnected) {
            String registrationId = AppHelper.getPushRegistrationId(context);
            if (!TextUtils.isEmpty(registrationId)) {
                // The task runs later, possibly after this callback ends, so it gets the
                // application context rather than the receiver's.
                PushRegistrar.executor.execute(
                        new BackgroundTask(context.getApplicationContext(), registrationId, 2));
            }
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        MallApi.sendUnreadDirtyBroadcast(context);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        try {
            MallApi.sendUnreadDirtyBroadcast(context);

            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
            // SINGLE_TOP reuses a running MainActivity instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            String deepLink = extractDeepLink(message);
            if (!TextUtils.isEmpty(deepLink)) {
                intent.setData(Uri.parse(deepLink.trim()));
            } else {
                // With no deep link, this extra is set instead so MainActivity is still told the
                // launch came from a message.
                intent.putExtra("raldevan_deep_link_messages", true);
            }
            // Any failure while building or starting the intent is swallowed, so a bad
            // notification payload cannot crash the receiver.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRegister(Context context, String registerId) {
        if (registerId != null && !registerId.isEmpty()) {
            PushRegistrar.executor.execute(
                    new BackgroundTask(context.getApplicationContext(), registerId, 2));
        }
    }

    private static final String TAG = "RaldevanJPush";
}
