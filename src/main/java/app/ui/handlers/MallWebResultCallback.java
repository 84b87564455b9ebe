/*
 * Handles three activity results for MallWebActivity, chosen by kind: one that yields a token, a
 * video shoot result, and a runtime permission result for a pending WebView PermissionRequest.
 * Each reads and clears one piece of state before acting: lastUrl, MallShootActivity.shootResult
 * or pendingPermissionRequest. A result is therefore used once. The token path hands work to a
 * TaskRunner on a new thread. The shoot path either delivers the video or looks again later
 * through MallWebDelayedTask.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.PermissionRequest;

import app.account.SessionStore;
import app.mall.TaskRunner;
import app.model.MallShootLog;
import app.util.ToastHelper;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MallWebActivity;

import java.util.Iterator;
import java.util.Map;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class MallWebResultCallback implements ActivityResultCallback {
    public final int kind;
    public final MallWebActivity activity;

    public MallWebResultCallback(MallWebActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) result;
                MallWebActivity activity = this.activity;
                String lastUrl = activity.lastUrl;
                // Cleared before the result code is checked, so a cancelled result also drops the
                // saved URL.
                activity.lastUrl = null;
                // -1 is Activity.RESULT_OK; any other code does nothing further.
                if (activityResult.getResultCode() == -1) {
                    SessionStore store = SessionStore.getInstance(activity);
                    // The stored token wins, and the intent extra is read only when the store has
                    // none.
                    String token = store.getResultToken();
                    if (token == null || token.isEmpty()) {
                        Intent data = activityResult.getData();
                        if (data != null) {
                            token = data.getStringExtra("result_token");
                        }
                    }

                    if (token != null && !token.isEmpty()) {
                        // A new thread keeps the TaskRunner work off the main thread that delivers
                        // this result.
                        new Thread(new TaskRunner(activity, store, token, lastUrl, 9)).start();
                    } else {
                        ToastHelper.showToast(activity, activity.getString(2131886231), 0);
                    }
                }
                return;
            }
            case 1: {
                MallWebActivity activity = this.activity;
                ActivityResult activityResult = (ActivityResult) result;
                Intent data;
                String videoPath;
                String playSource;
                String galleryUri;
                int durationSec;
                if (activityResult.getResultCode() == -1 && (data = activityResult.getData()) != null) {
                    videoPath = data.getStringExtra("video_path");
                    playSource = activityResult.getData().getStringExtra("play_source");
                    galleryUri = activityResult.getData().getStringExtra("gallery_uri");
                    durationSec = activityResult.getData().getIntExtra("duration_sec", 0);
                } else {
                    durationSec = 0;
                    videoPath = null;
                    playSource = null;
                    galleryUri = null;
                }

                // Without a result intent, fall back to what the shoot screen left behind
                if (TextUtils.isEmpty(playSource)) {
                    // shootResult is static and cleared on both branches, so a later shoot cannot
                    // pick up this result again.
                    MallShootLog shootResult = MallShootActivity.shootResult;
                    MallShootActivity.shootResult = null;
                    if (shootResult != null) {
                        videoPath = shootResult.videoPath;
                        playSource = shootResult.playSource;
                        galleryUri = shootResult.galleryUri;
                        durationSec = shootResult.durationSec;
                    }
                } else {
                    MallShootActivity.shootResult = null;
                }

                // With neither a play source nor a path, the video is looked for again after 80
                // ms, and the lifecycleEpoch current at posting time is passed along.
                if (TextUtils.isEmpty(playSource) && TextUtils.isEmpty(videoPath)) {
                    activity.shootInProgress = true;
                    int epoch = activity.lifecycleEpoch;
                    activity.uiHandler.postDelayed(new MallWebDelayedTask(activity, epoch, 0), 80L);
                } else {
                    activity.shootInProgress = true;
                    activity.deliverShootVideo(durationSec, videoPath, playSource, galleryUri);
                }
                return;
            }
            default: {
                Map grants = (Map) result;
                MallWebActivity activity = this.activity;
                PermissionRequest request = activity.pendingPermissionRequest;
                // The request is taken and cleared first, so a second result cannot grant or deny
                // the same request.
                activity.pendingPermissionRequest = null;
                if (request != null) {
                    Iterator iterator = grants.values().iterator();

                    // The request is granted only if every value is Boolean.TRUE. An empty map (a
                    // cancelled request), a false or a null value denies it and shows a long toast.
                    while (true) {
                        if (!iterator.hasNext()) {
                            // Example: {a: TRUE, b: TRUE} ends the loop with a non-empty map and
                            // grants all requested resources, while {a: TRUE, b: FALSE} breaks at
                            // b and denies.
                            if (grants.isEmpty()) break;
                            request.grant(request.getResources());
                            return;
                        }

                        if (!Boolean.TRUE.equals((Boolean) iterator.next())) {
                            break;
                        }
                    }

                    request.deny();
                    ToastHelper.showToast(activity, activity.getString(2131887198), 1);
                }
                return;
            }
        }
    }
}
