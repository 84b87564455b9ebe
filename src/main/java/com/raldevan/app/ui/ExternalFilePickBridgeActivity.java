/*
 * Bridges an audio file pick for a waiting web activity. onCreate reads whether several files may
 * be chosen and wires the launchers, buttons and back handling. startFilePick posts an ongoing
 * notification and then opens a system chooser. The waiting request sits in the static
 * pendingRequest, and finishWithResult consumes it at most once per instance, returning picked
 * data to that activity as a successful result. Closing without data, through onDestroy or
 * relaunchApp, clears the request without finishing the waiting activity, and the static
 * activityRef points at the current instance while it lives.
 */
package com.raldevan.app.ui;

import app.image.CornerTransform;

import app.ui.handlers.WebViewAudioPickInsetsListener;
import app.ui.handlers.FilePickResultListener;
import app.ui.handlers.ExternalPickClickListener;
import app.ui.handlers.BackPressCallback;

import app.util.AudioAppUtils;
import app.util.WebFileChooser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;



import com.bumptech.glide.d_2;

import com.raldevan.app.R;

import app.base.BaseActivity;

import java.lang.ref.WeakReference;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import app.deeplink.DeepLinkUtils;

import app.runner.UiTaskRunnable;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class ExternalFilePickBridgeActivity extends BaseActivity {

    public static final String ACTION_CANCEL = "com.raldevan.app.action.CANCEL_FILE_PICK";
    public static final String EXTRA_ALLOW_MULTIPLE = "allow_multiple";

    public static final String CHANNEL_ID = "raldevan_file_pick";
    public static final int NOTIF_ID = 71042;

    /**
     * It is volatile, so a write from one thread is seen by others. It holds the one request
     * waiting for a result and is cleared before that request is answered.
     */
    public static volatile WebViewAudioPickInsetsListener pendingRequest;
    /**
     * Set in onCreate and cleared in onDestroy, but only when it still points at the instance
     * being destroyed.
     */
    public static WeakReference activityRef;

    /**
     * Guards finishWithResult so the pending request is consumed once, even when the method runs
     * again, for example from onDestroy after a result was already sent.
     */
    public boolean resultSent;
    /**
     * Set when startFilePick begins, so repeated calls do not post a second notification or open a
     * second chooser. It is reset when the first launch attempt throws.
     */
    public boolean pickerStarted;
    public boolean allowMultiple;
    public ActivityResultLauncher contentLauncher;
    public ActivityResultLauncher chooserLauncher;

    @Override
    public final void attachBaseContext(Context baseContext) {
        // The base context is wrapped by d_2.E before the activity uses it.
        super.attachBaseContext(d_2.E(baseContext));
    }

    // Hands the picked data to the waiting activity only once.
    public final void finishWithResult(Intent data) {
        if (!this.resultSent) {
            this.resultSent = true;
            // The static field is read and nulled before it is used, so any later call, from this
            // or another instance, finds no request to answer.
            WebViewAudioPickInsetsListener request = pendingRequest;
            pendingRequest = null;
            if (request != null) {
                Activity web = request.activity;
                // Result -1 is Activity.RESULT_OK. Null data, as passed by onDestroy and
                // relaunchApp, leaves the waiting activity open and only drops the request.
                if (!web.isFinishing() && data != null) {
                    web.setResult(-1, data);
                    web.finish();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        activityRef = new WeakReference(this);
        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.applyStatusBarColor(getWindow(), 0);
        // API 33 and above builds the task description with its Builder, and older versions use
        // the label constructor, so the recents entry shows the picker label either way.
        if (Build.VERSION.SDK_INT >= 33) {
            setTaskDescription(new ActivityManager.TaskDescription.Builder().setLabel(getString(R.string.activity_label_file_picker)).build());
        } else {
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.activity_label_file_picker)));
        }
        setContentView(R.layout.activity_external_file_pick_bridge);
        View panel = findViewById(R.id.pick_prompt_panel);
        CornerTransform insetsListener = new CornerTransform(11);
        ViewCompat.setOnApplyWindowInsetsListener(panel, insetsListener);
        // A missing intent and a missing extra both give single selection.
        allowMultiple = getIntent() != null && getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
        contentLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new FilePickResultListener(this, 0));
        chooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FilePickResultListener(this, 1));
        findViewById(R.id.btn_open_picker).setOnClickListener(new ExternalPickClickListener(this, 0));
        findViewById(R.id.btn_cancel_pick).setOnClickListener(new ExternalPickClickListener(this, 1));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(9, this));
        // The post runs only on a fresh start, so a recreation after a configuration change does
        // not repeat it. Posting to the panel runs it on the UI thread after onCreate returns.
        if (state == null) {
            panel.post(new UiTaskRunnable(10, this));
        }
    }

    @Override
    public final void onDestroy() {
        // Only clears the reference when it still points here, so a newer instance that was
        // already created keeps its own.
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        cancelNotification();
        // A configuration change keeps the request alive for the recreated instance. Any other
        // destroy without a sent result releases it.
        if (!this.resultSent && !isChangingConfigurations()) {
            finishWithResult(null);
        }
        super.onDestroy();
    }

    public final void cancelNotification() {
        NotificationManager manager = ContextCompat.getSystemService(this, NotificationManager.class);
        if (manager != null) {
            manager.cancel(NOTIF_ID);
        }
    }

    public final void relaunchApp() {
        cancelNotification();
        finishWithResult(null);
        finish();
        try {
            // The app's own launch intent may be null. The flags bring an existing task forward,
            // and any failure here is ignored because this activity is already finishing.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(launch);
            }
        } catch (Exception ignored) {
        }
    }

    public final void startFilePick() {
        if (!this.pickerStarted) {
            this.pickerStarted = true;
            // Notification channels exist from API 26, and creating a channel with an existing id
            // again keeps that channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = ContextCompat.getSystemService(this, NotificationManager.class);
                if (manager != null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.file_pick_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(getString(R.string.file_pick_notification_text));
                    manager.createNotificationChannel(channel);
                }
            }
            // The cancel action is delivered as a broadcast to FilePickCancelReceiver.
            Intent cancelIntent = new Intent(this, FilePickCancelReceiver.class);
            cancelIntent.setAction(ACTION_CANCEL);
            int pendingFlags = 201326592;
            PendingIntent cancelPending = PendingIntent.getBroadcast(this, 0, cancelIntent, pendingFlags);
            Intent retryIntent = new Intent(this, ExternalFilePickBridgeActivity.class);
            retryIntent.putExtra(EXTRA_ALLOW_MULTIPLE, this.allowMultiple);
            retryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Tapping the notification reopens this activity with the same allowMultiple value.
            // Request codes 0 and 1 keep the two PendingIntents from replacing each other.
            PendingIntent retryPending = PendingIntent.getActivity(this, 1, retryIntent, pendingFlags);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
            notification.setSmallIcon(R.drawable.ic_notification);
            notification.setContentTitle(getString(R.string.file_pick_notification_title));
            notification.setContentText(getString(R.string.file_pick_notification_text));
            notification.setContentIntent(retryPending);
            // An ongoing notification cannot be swiped away.
            notification.setOngoing(true);
            notification.setPriority(1);
            notification.setCategory("status");
            notification.addAction(0, getString(R.string.file_pick_notification_cancel), cancelPending);

            NotificationManager notificationManager = ContextCompat.getSystemService(this, NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.notify(NOTIF_ID, notification.build());
            }
            // Cloning puts a copy of the shared WebFileChooser array into the intents rather than
            // the array itself.
            String[] mimeTypes = WebFileChooser.audioMimeTypes.clone();
            Intent getContent = new Intent("android.intent.action.GET_CONTENT");
            getContent.addCategory("android.intent.category.OPENABLE");
            getContent.setType("*/*");
            getContent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
            getContent.addFlags(1);
            if (this.allowMultiple) {
                getContent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }
            // Same request as getContent but using OPEN_DOCUMENT; it is added to the chooser as an
            // extra entry.
            Intent openDocument = new Intent("android.intent.action.OPEN_DOCUMENT");
            openDocument.addCategory("android.intent.category.OPENABLE");
            openDocument.setType("*/*");
            openDocument.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
            openDocument.addFlags(1);
            if (this.allowMultiple) {
                openDocument.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }
            try {
                // The notification is already posted when the chooser opens, so it stays visible
                // while the user is in another app.
                Intent chooser = Intent.createChooser(getContent, getString(R.string.title_choose_audio));
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{openDocument});
                this.chooserLauncher.launch(chooser);
            } catch (Exception first) {
                this.pickerStarted = false;
                cancelNotification();
                try {
                    this.chooserLauncher.launch(Intent.createChooser(getContent, getString(R.string.title_choose_audio)));
                } catch (Exception second) {
                    relaunchApp();
                }
            }
        }
    }
}
