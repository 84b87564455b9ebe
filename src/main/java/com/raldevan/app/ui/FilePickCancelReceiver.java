/*
 * Handles the broadcast with the CANCEL_FILE_PICK action. If the external file-pick bridge
 * activity is still alive, it asks that activity to relaunch the app. Otherwise it clears the
 * bridge's static pending request and removes the related notification.
 */
package com.raldevan.app.ui;

import app.ui.handlers.WebViewAudioPickInsetsListener;

import androidx.core.content.ContextCompat;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.Reference;

public class FilePickCancelReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        // A null intent is treated as a non-matching action, so only the exact action string gets
        // through.
        if (!"com.raldevan.app.action.CANCEL_FILE_PICK".equals(intent == null ? null : intent.getAction())) {
            return;
        }
        // The bridge activity is held through a Reference, so it may already have been cleared;
        // null or finishing both fall through to cleanup.
        Reference<?> activityRef = ExternalFilePickBridgeActivity.activityRef;
        ExternalFilePickBridgeActivity activity = activityRef != null
                ? (ExternalFilePickBridgeActivity) activityRef.get()
                : null;
        if (activity != null && !activity.isFinishing()) {
            activity.relaunchApp();
            return;
        }
        WebViewAudioPickInsetsListener pendingRequest = ExternalFilePickBridgeActivity.pendingRequest;
        // The static request is cleared before it is inspected, so a second cancel broadcast finds
        // nothing pending.
        ExternalFilePickBridgeActivity.pendingRequest = null;
        if (pendingRequest != null) {
            pendingRequest.activity.isFinishing();
        }
        NotificationManager manager = ContextCompat.getSystemService(context, NotificationManager.class);
        if (manager != null) {
            // Removes the notification posted under the id 71042; that id must match wherever the
            // notification is posted.
            manager.cancel(71042);
        }
    }
}
