/*
 * Stand-in for JPush (not served by any registry): the receiver base the app extends. Each
 * broadcast from the stand-in push service (cn.jpush.android.api.PushStandIn) is handed to the
 * matching callback.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushStandIn;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(PushStandIn.EVENT);
        String value = intent.getStringExtra(PushStandIn.EXTRA_VALUE);
        if (PushStandIn.EVENT_REGISTER.equals(event)) {
            onRegister(context, value);
        } else if (PushStandIn.EVENT_CONNECTED.equals(event)) {
            onConnected(context, Boolean.parseBoolean(value));
        } else if (PushStandIn.EVENT_ARRIVED.equals(event)) {
            onNotifyMessageArrived(context, new NotificationMessage(value));
        } else if (PushStandIn.EVENT_OPENED.equals(event)) {
            onNotifyMessageOpened(context, new NotificationMessage(value));
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
