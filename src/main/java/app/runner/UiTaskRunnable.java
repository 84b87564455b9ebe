/*
 * Runs one of several small jobs picked by an integer id, casting the single target object to
 * whatever type the chosen case expects. Many cases read the mall session token, call MallApi or
 * MallWalletHelper, and return the outcome through runOnUiThread wrapped in a callback object plus
 * a mode number. The other cases adjust views, players, scans or handlers directly. Cases 30 and
 * 32 fetch a quota summary, store it on the activity, then post a new instance with id 31 or 33 to
 * publish. A target whose type does not match its id fails with a ClassCastException when the case
 * casts it.
 */
package app.runner;

import app.device.DeviceHelper;
import app.deeplink.DeepLinkUtils;
import app.media.util.AppHelper;
import app.media2.ImageUtils;
import app.mall.ActionRunnable;
import app.mall.ActionRunnable2;
import app.mall.ApiResult;
import app.mall.AudioPipelineWorker;
import app.mall.AvatarUtils;
import app.mall.JsonResult;
import app.mall.ListResult;
import app.mall.MallApi;
import app.mall.MallWalletHelper;
import app.mall.SessionTokenCache;
import app.mall.StringResult;
import app.ui.UiRunnable;
import app.ui.handlers.AudioEntryFragment;
import app.ui.handlers.AudioOtaTask;
import app.ui.handlers.BackgroundTaskRunnable;
import app.ui.handlers.BleScanCallback;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.FeedFragment;
import app.ui.handlers.FavoritesController;
import app.ui.handlers.MultiTaskRunnable;
import app.ui.handlers.VideoDetailPresenter;
import app.ui.handlers.ProgressSeekListener;
import app.ui.handlers.TrajectoryHolder;
import app.ui.handlers.VideoFeedFragment;
import app.util.ToastHelper;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.SurfaceProcessorNode;
import ble.program.RunPopupController;
import app.api.ApiClient;
import ble.BleLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;
import com.raldevan.app.ui.ExternalFilePickBridgeActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;
import com.raldevan.app.ui.LanguageSelectActivity;
import com.raldevan.app.ui.MessageCenterActivity;
import com.raldevan.app.ui.MessageNotifyListActivity;
import com.raldevan.app.ui.ProfileHeaderCropActivity;
import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import com.raldevan.app.ui.ResetPasswordActivity;
import com.raldevan.app.ui.WalletLedgerActivity;
import com.raldevan.app.ui.WalletRedeemActivity;
import com.raldevan.app.ui.widget.ProfileHeaderCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance carries one id and its target, which stay fixed for its lifetime, so the same
 * object does the same job each time run is called.
 */
public final class UiTaskRunnable implements Runnable {
    /**
     * Selects the switch case in run; ids that have no case of their own, 29 among them, reach the
     * default branch.
     */
    public final int taskId;
    /**
     * Stored as a plain Object; every case casts it, sometimes through a ProgressSeekListener or
     * BleScanCallback wrapper, to the type that case needs.
     */
    public final Object target;

    public UiTaskRunnable(int i, Object obj) {
        this.taskId = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Set only by case 18; it holds the cropped and possibly downscaled image, or null when no
        // crop could be made.
        Bitmap bitmap;
        StringResult stringResult;
        // Stays false unless case 18 saves the header image and then reports a successful upload;
        // it is then passed as the second flag to UiRunnable.
        boolean bl = false;

        switch (this.taskId) {
            case 0 -> {
                AppHelper appHelper = (AppHelper)this.target;
                // The holder may be null, and then no surface edge is closed.
                SurfaceProcessorNode.Out cameraRegistry = (SurfaceProcessorNode.Out)appHelper.holder;
                if(cameraRegistry != null) {
                    // Closes every SurfaceEdge held as a value of the Out map; the keys are not
                    // used.
                    for(SurfaceEdge ref: (Collection<SurfaceEdge>) cameraRegistry.values()) {
                        ref.close();
                    }
                }
            }
            case 1 -> {
                AccountDeletionVerifyActivity activity = (AccountDeletionVerifyActivity)this.target;
                activity.submitDeletion();
            }
            case 2 -> {
                AddressManagementActivity act = (AddressManagementActivity)this.target;
                String token = SessionTokenCache.getSessionToken(act);
                ListResult listResult;
                // A null or empty token gives a failed, empty list result without any network
                // call.
                if (token == null || token.isEmpty()) {
                    listResult = new ListResult(false, new JSONArray(), "无商城 SessionKey");
                } else {
                    JSONObject resp = MallApi.postApi("/mall/mini/address/list", token, new JSONObject());
                    if (MallApi.isCodeZero(resp)) {
                        // A successful response whose data is missing or not a JSON array is still
                        // reported as success, with an empty list.
                        Object dataObj = resp != null ? resp.opt("data") : null;
                        JSONArray list = dataObj instanceof JSONArray ? (JSONArray) dataObj : new JSONArray();
                        listResult = new ListResult(true, list, null);
                    } else {
                        String msg = MallApi.extractErrorMessage("加载地址失败", resp);
                        // The UI always gets a non-null message on failure, falling back to a
                        // fixed text when none can be extracted.
                        listResult = new ListResult(false, new JSONArray(), msg != null ? msg : "请求失败");
                    }
                }
                // Mode 3 of ActivityCallback receives the list result on the UI thread whether or
                // not the request succeeded.
                act.runOnUiThread(new ActivityCallback(act, 3, listResult));
            }
            case 3 -> {
                AudioEntryFragment audioEntryFragment = (AudioEntryFragment)this.target;
                View view = audioEntryFragment.contentView;
                ArrayList<Runnable> arrayList = audioEntryFragment.pendingTasks;

                // Pending tasks from an earlier run are cleared before anything is scheduled, so
                // repeated runs do not stack animations.
                ApiClient.clearTasks(arrayList);
                // A visibility of 0 is View.VISIBLE; hidden or absent content schedules nothing
                // after the clear.
                if (view != null && view.getVisibility() == 0) {
                    ArrayList<View> views = new ArrayList<>();
                    ApiClient.collectViews(view, views);
                    for (int index = 0; index < views.size(); ++index) {
                        // Each collected view starts 45 ms after the previous one: index 0 at 0
                        // ms, index 3 at 135 ms.
                        ApiClient.scheduleView(views.get(index), index * 45L, arrayList);
                    }
                }
            }
            case 4 -> {
                BleScanCallback bleScanCallback = (BleScanCallback)this.target;
                AudioOtaActivity audioOtaActivity = (AudioOtaActivity)bleScanCallback.target;
                audioOtaActivity.refreshDeviceList();
                // Acts only while a scan is running, has not already been finished, and has found
                // at least one result.
                if (audioOtaActivity.scanning && !audioOtaActivity.scanFinished && !audioOtaActivity.scanResults.isEmpty()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long start = audioOtaActivity.scanStartTime;
                    long elapsed = currentTimeMillis - start;
                    // The scan is kept open for at least 2000 ms from its start. Once that has
                    // passed, pending scan tasks are cancelled and it finishes right away.
                    if (elapsed >= 2000) {
                        audioOtaActivity.scanFinished = true;
                        audioOtaActivity.cancelScanTasks();
                        audioOtaActivity.onScanFinished();
                    } else {
                        // scanFinished is set before the delayed task is posted, so later
                        // callbacks during the wait fail the guard and do not schedule a second
                        // finish. For example, a first result 1500 ms in posts the task after 500
                        // ms.
                        audioOtaActivity.scanFinished = true;
                        AudioOtaTask audioOtaTask = new AudioOtaTask(audioOtaActivity, 1);
                        audioOtaActivity.pendingTask = audioOtaTask;
                        audioOtaActivity.mainHandler.postDelayed(audioOtaTask,2000 - elapsed);
                    }
                }
            }

            case 5 -> {
                ChangePasswordActivity activity = (ChangePasswordActivity)this.target;
                activity.submitPasswordChange();
            }

            case 6 -> {
                CoverVideoView coverVideoView = (CoverVideoView)this.target;
                try {
                    // Restarts only a player that exists and is not already playing. The frame
                    // counters and texture are reset first so the first-frame handling runs again,
                    // and any player exception is swallowed.
                    if (coverVideoView.mediaPlayer != null) {
                        boolean isPlaying = coverVideoView.mediaPlayer.isPlaying();
                        if (!isPlaying) {
                            coverVideoView.frameCount = 0;
                            coverVideoView.frameReady = false;
                            coverVideoView.firstFramePending = true;
                            coverVideoView.hideTexture();
                            coverVideoView.mediaPlayer.start();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            case 7 -> {
                EditAddressActivity editAddressActivity = (EditAddressActivity)this.target;
                String token = SessionTokenCache.getSessionToken(editAddressActivity);
                // Deletes the address by its id; the result goes to ActivityCallback mode 16,
                // which receives it on the UI thread whether or not the delete succeeded.
                stringResult = MallApi.deleteAddress(editAddressActivity.addressId, token);
                editAddressActivity.runOnUiThread(new ActivityCallback(editAddressActivity, 16, stringResult));
            }

            case 8 -> {
                EnterpriseProductLinkEditActivity enterpriseProductLinkEditActivity = (EnterpriseProductLinkEditActivity)this.target;
                // Clears the submitting flag and restores the action button to enabled and full
                // opacity, so another submit is possible before the toast shows.
                enterpriseProductLinkEditActivity.isSubmitting = false;
                enterpriseProductLinkEditActivity.actionButton.setEnabled(true);
                enterpriseProductLinkEditActivity.actionButton.setAlpha(1.0f);
                ToastHelper.showToast(enterpriseProductLinkEditActivity, enterpriseProductLinkEditActivity.getString(R.string.created), 0);
            }

            case 9 -> {
                EnterpriseProductLinkRegionsActivity activity = (EnterpriseProductLinkRegionsActivity)this.target;
                String token = SessionTokenCache.getSessionToken(activity);
                ApiResult out;
                try {
                    // An exception thrown by the request becomes a failure result carrying its
                    // message, so mode 22 of the callback always receives a result.
                    out = MallApi.postMallObjectResult("/mall/mini/enterprise/productLink/regions", token, "加载投放地区失败", new JSONObject());
                } catch (Exception ex) {
                    out = ApiResult.failureOrDefaultText(ex.getMessage());
                }
                activity.runOnUiThread(new ActivityCallback(activity, 22, out));
            }

            case 10 -> {
                int sdkInt = Build.VERSION.SDK_INT;
                ExternalFilePickBridgeActivity externalFilePickBridgeActivity = (ExternalFilePickBridgeActivity)this.target;
                // From API 33 the notification permission must be granted at runtime; a check
                // result other than 0 (PERMISSION_GRANTED) launches the permission request instead
                // of the file pick.
                if (sdkInt >= 33 && (DeepLinkUtils.checkPermissionCompat(externalFilePickBridgeActivity,"android.permission.POST_NOTIFICATIONS") != 0)) {
                    externalFilePickBridgeActivity.contentLauncher.launch("android.permission.POST_NOTIFICATIONS");
                } else {
                    externalFilePickBridgeActivity.startFilePick();
                }
            }

            case 11 -> {
                FeedbackHistoryActivity activity = (FeedbackHistoryActivity)this.target;
                String pending = activity.pendingText;
                String token;
                // The token is fetched once and cached in pendingText; later runs reuse the cached
                // value rather than looking it up again.
                if (pending == null || pending.isEmpty()) {
                    token = SessionTokenCache.getSessionToken(activity.getApplicationContext());
                    activity.pendingText = token;
                } else {
                    token = activity.pendingText;
                }

                ListResult listResult;
                // A token that is not in MD5-hex form is treated as an expired login and makes no
                // request.
                if (!MallApi.isMd5Hex(token)) {
                    listResult = new ListResult(false, null, "商城登录失效，请重新登录后再试");
                } else {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("pageNum", 1);
                        body.put("pageSize", 50);
                        // Requests the first page of up to 50 feedback entries, passing 15000 and
                        // true as the call's extra arguments.
                        JSONObject out = MallApi.requestWithSession(15000, "/mall/mini/feedback/my-list", token, body, true);
                        if (MallApi.isCodeZero(out)) {
                            JSONObject data = out != null ? out.optJSONObject("data") : null;
                            JSONArray list = data != null ? data.optJSONArray("list") : null;
                            // Success with a missing data.list still yields an empty array, while
                            // every failure carries a null list and a message.
                            listResult = new ListResult(true, list != null ? list : new JSONArray(), null);
                        } else {
                            String msg = MallApi.extractErrorMessage("加载失败", out);
                            listResult = new ListResult(false, null, msg);
                        }
                    } catch (Exception e) {
                        // An exception without a message falls back to the fixed load-failure
                        // text.
                        String message = e.getMessage() != null ? e.getMessage() : "加载失败";
                        listResult = new ListResult(false, null, message);
                    }
                }
                activity.runOnUiThread(new ActivityCallback(activity, 28, listResult));
            }

            case 12 -> {
                LanguageSelectActivity activity = (LanguageSelectActivity)this.target;
                activity.proceedToNext();
            }

            case 13 -> {
                FeedFragment feedFragment = (FeedFragment)this.target;
                // Runs at most once per fragment: feedReady is set here, and the work only starts
                // while the fragment is added and visible.
                if (feedFragment.isAdded() && !feedFragment.isHidden() && !feedFragment.feedReady) {
                    feedFragment.feedReady = true;
                    // The pending refresh request is read and cleared together, so it is passed to
                    // one background thread only.
                    boolean refresh = feedFragment.refreshPending;
                    feedFragment.refreshPending = false;
                    // The application context is taken here because requireContext would throw
                    // once the fragment is detached, and the thread may outlive it.
                    Context context = feedFragment.requireContext().getApplicationContext();
                    new Thread(new BackgroundTaskRunnable(feedFragment, refresh, context, 2), "mall-open-flag").start();
                }
            }

            case 14 -> {
                // MessageCenterActivity
                MessageCenterActivity messageCenterActivity = (MessageCenterActivity)this.target;
                String token = SessionTokenCache.getSessionToken(messageCenterActivity);

                AudioPipelineWorker audioPipelineWorker = MallApi.fetchNotifyList(1, 50, token, "all");
                // Only a fetch that reports ended posts to the UI; otherwise the activity receives
                // nothing from this run.
                if(audioPipelineWorker.ended){
                    messageCenterActivity.runOnUiThread(new ActionRunnable(
                            (Object) messageCenterActivity,
                            (Object) (JSONArray) audioPipelineWorker.inputFormat,
                            (Object) (JSONObject) audioPipelineWorker.outputFormat,
                            29
                    ));
                }
            }

            case 15 -> {
                // MessageNotifyListActivity
                MessageNotifyListActivity messageNotifyListActivity = (MessageNotifyListActivity)this.target;
                String token = SessionTokenCache.getSessionToken(messageNotifyListActivity);
                boolean success = false;

                // With no token the request is skipped and mode 8 of the callback receives false.
                if (token != null && !token.isEmpty()) {
                    // 构造并发送API请求
                    JSONObject response = MallApi.postApi("/mall/mini/notify/mark-all-read", token, new JSONObject());
                    // 判断响应是否成功
                    if (MallApi.isCodeZero(response)) {
                        success = true;
                    }
                }

                messageNotifyListActivity.runOnUiThread(new ActionRunnable2(
                        messageNotifyListActivity,
                        success,
                        8
                ));
            }

            case 16 -> {
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment)((ProgressSeekListener)this.target).target;
                try {
                    // Resumes the fullscreen player if it is paused; player exceptions are
                    // swallowed so the handler rescheduling below still runs.
                    if (videoFeedFragment.fullscreenView != null && !videoFeedFragment.fullscreenView.isPlayerPlaying()) {
                        videoFeedFragment.fullscreenView.play();
                    }
                } catch (Exception ignored) {
                }
                // Removing the callback first leaves only one pending hideControlsTask, which runs
                // 120 ms from now.
                videoFeedFragment.mainHandler.removeCallbacks(videoFeedFragment.hideControlsTask);
                videoFeedFragment.mainHandler.postDelayed(videoFeedFragment.hideControlsTask, 120L);
            }

            case 17 -> {
                FavoritesController feedItemHolder = (FavoritesController)((ProgressSeekListener)this.target).target;
                // Playback resumes only when the item was playing and the user had not paused it;
                // the progress task is rescheduled either way.
                if (feedItemHolder.playing && !feedItemHolder.pausedByUser) {
                    try {
                        feedItemHolder.videoView.play();
                    } catch (Exception ignored) {
                    }
                }
                ((VideoFeedFragment)feedItemHolder.adapter.owner).mainHandler.removeCallbacks(feedItemHolder.updateProgressTask);
                ((VideoFeedFragment)feedItemHolder.adapter.owner).mainHandler.postDelayed(feedItemHolder.updateProgressTask, 120L);
            }

            case 18 -> {
                ProfileHeaderCropActivity profileHeaderCropActivity = (ProfileHeaderCropActivity)this.target;
                ProfileHeaderCropView profileHeaderCropView = profileHeaderCropActivity.cropView;
                Bitmap bitmap2 = null;
                // A missing or recycled bitmap, or an empty crop rectangle, leaves bitmap null,
                // and nothing is saved.
                if (profileHeaderCropView.bitmap != null && !profileHeaderCropView.bitmap.isRecycled() && !profileHeaderCropView.cropRect.isEmpty()) {
                    Matrix matrix = new Matrix();
                    // The crop rectangle is in view coordinates. Its four corners are mapped
                    // through the inverse of the image matrix into bitmap pixels, and if the
                    // matrix cannot be inverted no crop is made.
                    if (profileHeaderCropView.imageMatrix.invert(matrix)) {
                        RectF rectF = profileHeaderCropView.cropRect;
                        float[] array = new float[]{rectF.left, rectF.top, rectF.right, rectF.top, rectF.right, rectF.bottom, rectF.left, rectF.bottom};
                        matrix.mapPoints(array);
                        // The bounding box of the mapped corners is taken because a rotated or
                        // flipped matrix can reorder them.
                        float min = Math.min(Math.min(array[0], array[2]), Math.min(array[4], array[6]));
                        float max = Math.max(Math.max(array[0], array[2]), Math.max(array[4], array[6]));
                        float min2 = Math.min(Math.min(array[1], array[3]), Math.min(array[5], array[7]));
                        float max2 = Math.max(Math.max(array[1], array[3]), Math.max(array[5], array[7]));
                        // Floor and ceil widen the box to whole pixels and clamp it to the bitmap.
                        // For example, x from -3.4 to 500.2 on a 480-wide bitmap gives left 0 and
                        // right 480.
                        int max3 = Math.max(0, (int)Math.floor(min));
                        int max4 = Math.max(0, (int)Math.floor(min2));
                        int min3 = Math.min(profileHeaderCropView.bitmap.getWidth(), (int)Math.ceil(max));
                        int min4 = Math.min(profileHeaderCropView.bitmap.getHeight(), (int)Math.ceil(max2));
                        int i4 = min3 - max3;
                        int i5 = min4 - max4;
                        // A crop must be wider and taller than one pixel, or bitmap stays null.
                        if (i4 > 1 && i5 > 1) {
                            bitmap2 = Bitmap.createBitmap(profileHeaderCropView.bitmap, max3, max4, i4, i5);
                            int i6 = Math.max(i4, i5);
                            // Images whose longer side exceeds 2048 are scaled by 2048 divided by
                            // that side; for a 4096 by 3000 crop the factor is 0.5.
                            if (i6 > 2048) {
                                float f2 = ((float) 2048) / ((float) i6);
                                Bitmap bitmap3 = Bitmap.createScaledBitmap(bitmap2,BleLogger.scaleSize(i4, f2, 1),BleLogger.scaleSize(i5, f2, 1), true);
                                // createScaledBitmap may return its input unchanged, so the source
                                // is recycled only when a new bitmap came back.
                                if (bitmap3 != bitmap2) {
                                    bitmap2.recycle();
                                }
                                bitmap2 = bitmap3;
                            }
                        }
                    }
                    bitmap = bitmap2;
                } else {
                    bitmap = null;
                }
                boolean bl2 = false;
                if (bitmap != null) {
                    try {
                        File file = DeviceHelper.getHeaderBgDir(profileHeaderCropActivity);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The image is written to a temporary file first and only then renamed
                        // over header_bg.jpg, so a failed write does not replace the existing
                        // header image.
                        File file2 = new File(DeviceHelper.getHeaderBgDir(profileHeaderCropActivity), "header_bg.jpg");
                        File file3 = new File(file, "header_bg_tmp.jpg");
                        // Encoding to at most 1800000 bytes is tried first; a null or empty result
                        // falls back to a direct JPEG encode at quality 82.
                        byte[] compressed = ImageUtils.compressToLimit(bitmap, 1800000);
                        if (compressed != null && compressed.length > 0) {
                            try (FileOutputStream fi = new FileOutputStream(file3)) {
                                fi.write(compressed);
                            }
                            bl2 = true;
                        } else {
                            try (FileOutputStream fi = new FileOutputStream(file3)) {
                                bl2 = bitmap.compress(Bitmap.CompressFormat.JPEG, 82, fi);
                            }
                        }
                        if (bl2) {
                            // Any existing header_bg.jpg is deleted before the rename so the
                            // temporary file can take its name.
                            if (file2.exists()) {
                                file2.delete();
                            }
                            bl2 = file3.renameTo(file2);
                            if (!bl2) {
                                // When renameTo reports false, the save still counts as done if
                                // the temporary file is gone and header_bg.jpg exists afterwards.
                                bl2 = !file3.exists() && file2.exists();
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        bl2 = false;
                    } finally {
                        // The bitmap is recycled after every save attempt, whether it succeeded or
                        // failed.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
                // Only after a successful save is the current openid recorded as the header owner
                // and the upload attempted; an upload result makes bl true or leaves it false.
                if (bl2) {
                    String openId = AvatarUtils.currentOpenId(profileHeaderCropActivity);
                    if (openId != null) {
                        profileHeaderCropActivity.getApplicationContext().getSharedPreferences("raldevan_profile_header_bg", 0).edit().putString("owner_openid", openId).apply();
                    }
                    bl = DeviceHelper.uploadHeaderBg(profileHeaderCropActivity);
                }
                // UiRunnable mode 2 receives the save result and the upload result as separate
                // flags.
                profileHeaderCropActivity.runOnUiThread(new UiRunnable(
                        profileHeaderCropActivity,
                        bl2,
                        bl,
                        2
                ));
            }

            case 19 -> {
                // ProfileLikesDetailActivity
                ProfileLikesDetailActivity activity = (ProfileLikesDetailActivity)this.target;
                // Calls updateIndicator with false on the likes detail screen.
                activity.updateIndicator(false);
            }

            case 20 -> {
                // ProfileRelationsActivity
                ProfileRelationsActivity activity = (ProfileRelationsActivity)this.target;
                // Calls moveIndicator with false on the relations screen.
                activity.moveIndicator(false);
            }

            case 21 -> {
                // ProfileVideoCoverFrameActivity
                ProfileVideoCoverFrameActivity activity = (ProfileVideoCoverFrameActivity)this.target;
                // Asks the cover frame screen to lay out its cursor again.
                activity.updateCursorLayout();
            }

            case 22 -> {
                ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity)((ProgressSeekListener)this.target).target;
                try {
                    // Resumes the fullscreen video if it is paused, then refreshes the play/pause
                    // icon so it matches the player state.
                    if (profileVideoDetailActivity.fullscreenVideoView != null && !profileVideoDetailActivity.fullscreenVideoView.isPlayerPlaying()) {
                        profileVideoDetailActivity.fullscreenVideoView.play();
                    }
                } catch (Exception ignored) {
                }
                profileVideoDetailActivity.updatePlayPauseIcon();
                // Removing before posting keeps only one pending progressUpdateTask, which runs
                // after 120 ms.
                profileVideoDetailActivity.delayHandler.removeCallbacks(profileVideoDetailActivity.progressUpdateTask);
                profileVideoDetailActivity.delayHandler.postDelayed(profileVideoDetailActivity.progressUpdateTask, 120L);
            }

            case 23 -> {
                VideoDetailPresenter profileVideoViewHolder = (VideoDetailPresenter)((ProgressSeekListener)this.target).target;
                // The video resumes only if it had started and was not stopped; the reset task is
                // rescheduled 120 ms out in every case.
                if (profileVideoViewHolder.started && !profileVideoViewHolder.stopped) {
                    try {
                        profileVideoViewHolder.videoView.play();
                    } catch (Exception ignored) {
                    }
                }
                ((ProfileVideoDetailActivity)profileVideoViewHolder.host.owner).mainHandler.removeCallbacks(profileVideoViewHolder.resetTask);
                ((ProfileVideoDetailActivity)profileVideoViewHolder.host.owner).mainHandler.postDelayed(profileVideoViewHolder.resetTask, 120L);
            }

            case 24 -> {
                ProfileVideoPublishActivity activity = (ProfileVideoPublishActivity)this.target;
                String token = SessionTokenCache.getSessionToken(activity);

                // Loads the video being edited, identified by editId; DispatchRunnable mode 7
                // receives the result on the UI thread.
                ApiResult result = MallApi.fetchVideoDetail(activity.editId, token);
                activity.runOnUiThread(new DispatchRunnable(activity, 7, result));
            }

            case 25 -> {
                ResetPasswordActivity resetPasswordActivity = (ResetPasswordActivity)this.target;
                resetPasswordActivity.submitReset();
            }

            case 26 -> {
                TrajectoryHolder trajectoryHolder = (TrajectoryHolder)this.target;
                // Stops the trajectory with false as its argument.
                trajectoryHolder.activity.stopTrajectory(false);
            }

            case 27 -> {
                WalletLedgerActivity activity = (WalletLedgerActivity)this.target;
                String token = SessionTokenCache.getSessionToken(activity);

                // DispatchRunnable mode 14 receives the wallet balance result on the UI thread.
                ApiResult result = MallWalletHelper.loadBalance(token);
                activity.runOnUiThread(new DispatchRunnable(activity, 14, result));
            }

            case 28 -> {
                WalletRedeemActivity activity = (WalletRedeemActivity)this.target;
                String token = SessionTokenCache.getSessionToken(activity);

                ApiResult result = MallWalletHelper.loadBalance(token);
                // Loads the first ledger page of up to 5 entries filtered to CARD_EXCHANGE, and
                // both results go to the UI in a single callback.
                JsonResult cardResult = MallWalletHelper.loadLedgerPage(token, 1, 5, "CARD_EXCHANGE", null, null);
                activity.runOnUiThread(new MultiTaskRunnable(activity, result, cardResult, 14));
            }

            case 30 -> {
                ProfileVideoPublishActivity activity = (ProfileVideoPublishActivity)this.target;
                // The summary is stored on the activity before case 31 is posted, so that case
                // publishes with the freshly fetched value.
                activity.quotaSummary = MallApi.fetchVideoSummary(SessionTokenCache.getSessionToken(activity));
                activity.runOnUiThread(new UiTaskRunnable(31, activity));
            }

            case 31 -> {
                // A screen the user has left while the quota was fetched publishes nothing.
                ProfileVideoPublishActivity activity = (ProfileVideoPublishActivity)this.target;
                if (!activity.isFinishing()) {
                    activity.publish(false);
                }
            }

            case 32 -> {
                ProfileVideoPreviewActivity activity = (ProfileVideoPreviewActivity)this.target;
                // The summary is stored on the activity before case 33 is posted, so that case
                // publishes with the freshly fetched value.
                activity.quotaSummary = MallApi.fetchVideoSummary(SessionTokenCache.getSessionToken(activity));
                activity.runOnUiThread(new UiTaskRunnable(33, activity));
            }

            case 33 -> {
                // A screen the user has left while the quota was fetched publishes nothing.
                ProfileVideoPreviewActivity activity = (ProfileVideoPreviewActivity)this.target;
                if (!activity.isFinishing()) {
                    activity.publish();
                }
            }

            default -> {
                // Reached by id 29 and by any id without its own case, including negative ones;
                // the target must then be a RunPopupController, which moves on to its next step.
                RunPopupController runPopupController = (RunPopupController)this.target;
                runPopupController.runNextStep();
            }
        }
    }
}
