/*
 * Runs one of seven branches chosen by kind, reusing cryptoLink, taskId and context as inputs of a
 * different type in each. Kinds 0 and 1 save a video draft through MallApi.saveVideo. They report
 * progress by replacing the static currentDraft record in FeedDraftUploader or FeedDraftHolder,
 * then post a MaintenanceTask to that class's main handler, and on success they may reset the
 * shared MallFeedManager so the feed reloads. Kinds 2, 4 and 5 apply an ApiResult that was already
 * fetched to views. Kind 3 sends a delete request and passes the result to the UI thread, and any
 * other kind copies a picked content Uri into the cache directory.
 */
package app.mall;

import app.bridge.Action;
import app.base.BaseActivity;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.MainTabResultListener;
import app.ui.handlers.ProductLinksRenderer;
import app.ui.handlers.VideoDetailPresenter;
import app.ui.handlers.VideoFeedFragment;
import app.util.ToastHelper;
import app.util.WebFileChooser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public final class MallBackgroundTask implements Runnable {
   public final int kind;
   public final Object cryptoLink;
   public final long taskId;
   public final Object context;

   /**
    * Builds the file-copy job. Kind 6 falls through to the default branch, with the Uri in
    * cryptoLink and the pick request id in taskId.
    */
   public MallBackgroundTask(long taskId, Context context, Uri uri) {
      this.kind = 6;
      this.taskId = taskId;
      this.context = context;
      this.cryptoLink = uri;
   }

   /**
    * Stores the activity as the target object; the chosen kind decides how context is cast later.
    */
   public MallBackgroundTask(BaseActivity activity, Object context, long taskId, int kind) {
      this.kind = kind;
      this.cryptoLink = activity;
      this.context = context;
      this.taskId = taskId;
   }

   public MallBackgroundTask(Object target, long taskId, Object context, int kind) {
      this.kind = kind;
      this.cryptoLink = target;
      this.taskId = taskId;
      this.context = context;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            ShareInfo info = (ShareInfo)this.cryptoLink;
            long requestId = this.taskId;
            Context appContext = (Context)this.context;

            try {
               JSONObject detail = info.toJson();
               Integer reviewStatus = info.getType();
               Long draftId = info.getId();
               // The server copy is fetched only for an existing draft (positive id) that has no
               // local detail JSON. Its "status" field, which defaults to 0, then replaces the
               // review status.
               if (draftId != null && draftId > 0L && detail == null) {
                  ApiResult fetched = MallApi.fetchVideoDetail(draftId, info.getDescription());
                  if (fetched.success && fetched.json != null) {
                     detail = fetched.json;
                     reviewStatus = detail.optInt("status", 0);
                  } else if (TextUtils.isEmpty(info.getName())) {
                     String message = fetched.message;
                     if (TextUtils.isEmpty(message)) {
                        message = "草稿加载失败";
                     }

                     FeedDraftUploader.currentDraft = new UploadDraft(requestId, info.getImageUrl(), "error", message);
                     // An error record stays for 2800 ms before MaintenanceTask(2) runs; after a
                     // successful save the wait is 600 ms.
                     FeedDraftUploader.mainHandler.postDelayed(new MaintenanceTask(2), 2800L);
                     return;
                  }
               }

               boolean shareable = info.isShareable();
               boolean published;
               // Published when the info is shareable, or when an existing draft already has a
               // non-zero review status. For example, draft 42 with status 2 counts as published,
               // while draft 42 with status 0 that is not shareable does not.
               if (shareable || draftId != null && draftId > 0L && reviewStatus != null && reviewStatus != 0) {
                  published = true;
               } else {
                  published = false;
               }

               String description = info.getDescription();
               String name = info.getName();
               String linkUrl = info.getLinkUrl();
               Integer status = info.getStatus();
               String title = info.getTitle();
               boolean valid = info.isValid();
               String extra = info.getExtra();
               String logoPath = info.getLogoPath();
               String shareUrl = info.getShareUrl();
               ArrayList ids = info.toIdList();
               boolean hasIds;
               // Ends up true only when toIdList() returns a non-null list.
               if ((info.toIdList() != null || info.getExtra() != null) && info.toIdList() != null) {
                  hasIds = true;
               } else {
                  hasIds = false;
               }

               // This call passes false where the kind 1 call passes true. Both calls pass an
               // empty string and attach progress and deferred listeners built with mode 0 for
               // this request id.
               TextInfo saved = MallApi.saveVideo(appContext, description, name, detail, draftId, "", linkUrl, status, false, reviewStatus, title, valid, extra, logoPath, shareUrl, ids, hasIds, published, new UploadProgressListener(requestId, info, 0), new DeferredTask2(requestId, info, 0));
               if (saved.flag) {
                  FeedDraftUploader.currentDraft = new UploadDraft(requestId, info.getImageUrl(), "done", null);
                  // saved.hint carries the server id of the saved draft.
                  Log.i("MallFeedDraftTask", "online draft saved id=" + saved.hint);
                  FeedDraftUploader.mainHandler.postDelayed(new MaintenanceTask(2), 600L);
                  if (published) {
                     // A published video joins the feed: mark the shared feed state so it reloads, as kind 1 does.
                     MallFeedManager state = MallFeedManager.INSTANCE;
                     state.initialized.set(true);
                     state.feedData = null;
                     state.loading = false;
                     state.prefetchStarted.set(false);
                     MainTabResultListener listener = state.listener;
                     if (listener != null) {
                        // The listener is notified through the feed manager's main handler, not
                        // from this thread.
                        state.mainHandler.post(new Action(3, listener));
                     }
                  }
               } else {
                  String imageUrl = info.getImageUrl();
                  // On a rejected save the server text becomes the error message, and the method
                  // returns without touching the feed state.
                  String message = saved.text;
                  FeedDraftUploader.currentDraft = new UploadDraft(requestId, imageUrl, "error", message);
                  FeedDraftUploader.mainHandler.postDelayed(new MaintenanceTask(2), 2800L);
                  return;
               }
            } catch (Exception e) {
               Log.e("MallFeedDraftTask", "online draft failed", e);
               // The exception message is used when there is one; otherwise the string resource is
               // used.
               String message = e.getMessage() != null ? e.getMessage() : appContext.getString(2131887167);
               FeedDraftUploader.currentDraft = new UploadDraft(requestId, info.getImageUrl(), "error", message);
               FeedDraftUploader.mainHandler.postDelayed(new MaintenanceTask(2), 2800L);
            }
            break;
         }
         case 1: {
            VideoPublishCallback callback = (VideoPublishCallback)this.cryptoLink;
            long requestId = this.taskId;
            Context appContext = (Context)this.context;

            try {
               // Same flow as kind 0, with these differences. Inputs come from the callback and
               // its ProfileVideoPublishActivity host, and records go to FeedDraftHolder with
               // MaintenanceTask(3). The feed is reset after every successful save, not only after
               // published ones.
               ProfileVideoPublishActivity host = (ProfileVideoPublishActivity)callback.host;
               JSONObject detail = host.extraPayload;
               Integer reviewStatus = host.publishMode;
               Long draftId = (Long)callback.badge;
               if (draftId != null && draftId > 0L && detail == null) {
                  ApiResult fetched = MallApi.fetchVideoDetail(draftId, callback.title);
                  if (fetched.success && fetched.json != null) {
                     detail = fetched.json;
                     reviewStatus = detail.optInt("status", 0);
                  } else {
                     String deviceName = callback.deviceName;
                     // The nested expression reduces to whether deviceName is empty. A draft with
                     // a device name goes on without detail; one without a device name stops with
                     // an error record at progress 0.
                     if (TextUtils.isEmpty(!TextUtils.isEmpty(deviceName) ? deviceName : null)) {
                        String message = fetched.message;
                        if (TextUtils.isEmpty(message)) {
                           message = "草稿加载失败";
                        }

                        FeedDraftHolder.currentDraft = new DraftRecord(0, callback.getValue(), "error", requestId, null, message);
                        FeedDraftHolder.mainHandler.postDelayed(new MaintenanceTask(3), 2800L);
                        return;
                     }
                  }
               }

               boolean published;
               if (((ProfileVideoPublishActivity)callback.host).shareable || draftId != null && draftId > 0L && reviewStatus != null && reviewStatus != 0) {
                  published = true;
               } else {
                  published = false;
               }

               String title = callback.title;
               String deviceName = callback.deviceName;
               // An empty device name is sent as null.
               deviceName = TextUtils.isEmpty(deviceName) ? null : deviceName;
               String activityValue = (String)callback.activity;
               Integer dialogValue = (Integer)callback.dialog;
               host = (ProfileVideoPublishActivity)callback.host;
               String postTitle = host.draftText;
               boolean contentValid = host.originalEdited;
               boolean linkAttached = host.hasCover;
               // The three link fields are sent only when the host has both hasCover and
               // pendingSave set; otherwise all three are null.
               String linkExtra = linkAttached && host.pendingSave ? host.primaryLabel : null;
               String linkLogoPath = linkAttached && host.pendingSave ? host.secondaryLabel : null;
               String linkShareUrl = linkAttached && host.pendingSave ? host.caption : null;
               ArrayList items = callback.getItems();
               boolean hasItems;
               // In either branch, hasItems ends up true only if getItems() returns non-null.
               if (callback.getItems() == null) {
                  ProfileVideoPublishActivity current = (ProfileVideoPublishActivity)callback.host;
                  String currentExtra = current.hasCover && current.pendingSave ? current.primaryLabel : null;
                  hasItems = currentExtra != null && callback.getItems() != null;
               } else {
                  hasItems = callback.getItems() != null;
               }

               TextInfo saved = MallApi.saveVideo(appContext, title, deviceName, detail, draftId, "", activityValue, dialogValue, true, reviewStatus, postTitle, contentValid, linkExtra, linkLogoPath, linkShareUrl, items, hasItems, published, new UploadProgressListener(requestId, callback, 1), new DeferredTask2(requestId, callback, 1));
               if (!saved.flag) {
                  String value = callback.getValue();
                  String message = saved.text;
                  FeedDraftHolder.currentDraft = new DraftRecord(0, value, "error", requestId, null, message);
                  FeedDraftHolder.mainHandler.postDelayed(new MaintenanceTask(3), 2800L);
                  return;
               }

               String savedId = saved.hint;
               // Deleting the local draft copy is best effort. A failure there is swallowed, so
               // the save is still reported as done.
               String localDraft = (String)callback.imageView;
               if (!TextUtils.isEmpty(localDraft)) {
                  try {
                     MallApi.deleteLocalDraft(appContext, localDraft);
                  } catch (Exception ignored) {
                  }
               }

               // The success record carries progress 100 and the server id from saved.hint.
               FeedDraftHolder.currentDraft = new DraftRecord(100, callback.getValue(), "done", requestId, savedId, null);

               // Mark the shared feed state stale so it reloads.
               try {
                  // The feed reset sits in its own try block, so an error there cannot turn a
                  // completed save into an error record.
                  MallFeedManager state = MallFeedManager.INSTANCE;
                  state.initialized.set(true);
                  state.feedData = null;
                  state.loading = false;
                  state.prefetchStarted.set(false);
                  MainTabResultListener listener = state.listener;
                  if (listener != null) {
                     state.mainHandler.post(new Action(3, listener));
                  }
               } catch (Exception ignored) {
               }

               // The done record stays for 400 ms before MaintenanceTask(3) runs.
               FeedDraftHolder.mainHandler.postDelayed(new MaintenanceTask(3), 400L);
            } catch (Exception e) {
               String message = e.getMessage() != null ? e.getMessage() : appContext.getString(2131887171);
               FeedDraftHolder.currentDraft = new DraftRecord(0, callback.getValue(), "error", requestId, null, message);
               FeedDraftHolder.mainHandler.postDelayed(new MaintenanceTask(3), 2800L);
            }
            break;
         }
         case 2: {
            EnterpriseProductLinkEditActivity activity = (EnterpriseProductLinkEditActivity)this.cryptoLink;
            // The submit button is re-enabled before the result is checked, so the user can retry
            // after either outcome.
            activity.isSubmitting = false;
            activity.actionButton.setEnabled(true);
            activity.actionButton.setAlpha(1.0F);
            ApiResult result = (ApiResult)this.context;
            if (!result.success) {
               String message = result.message;
               // A null server message falls back to a string resource.
               ToastHelper.showToast(activity, message == null ? activity.getString(2131886510) : message, 0);
            } else {
               // A positive taskId picks one success message; zero or below picks the other.
               int messageResId = this.taskId > 0L ? 2131886962 : 2131886919;
               ToastHelper.showToast(activity, activity.getString(messageResId), 0);
               // -1 is Activity.RESULT_OK, which is reported to the caller before the screen
               // closes.
               activity.setResult(-1);
               activity.finish();
            }
            break;
         }
         case 3: {
            String token = (String)this.context;
            long linkId = this.taskId;
            EnterpriseProductLinksActivity activity = (EnterpriseProductLinksActivity)this.cryptoLink;

            ApiResult result;
            try {
               // The delete request runs on the calling thread. An exception while building or
               // sending it becomes a failure result instead of escaping, and either result goes
               // to ProductLinksRenderer on the UI thread.
               JSONObject body = new JSONObject();
               body.put("id", linkId);
               result = MallApi.postMallObjectResult("/mall/mini/enterprise/productLink/delete", token, "删除失败", body);
            } catch (Exception e) {
               result = ApiResult.failureOrDefaultText(e.getMessage());
            }

            activity.runOnUiThread(new ProductLinksRenderer(activity, result, 0));
            break;
         }
         case 4: {
            VideoFeedFragment fragment = (VideoFeedFragment)this.cryptoLink;
            long taskId = this.taskId;
            // The jump flag is cleared whatever the result. The rest runs only if the fragment is
            // attached and still waiting for this same work id, so late results from an older
            // request are dropped.
            fragment.jumpToPending = false;
            if (fragment.pendingWorkId == taskId && fragment.isAdded()) {
               ApiResult result = (ApiResult)this.context;
               if (result.success && result.json != null) {
                  fragment.pendingWork = result.json;
                  int index = fragment.indexOfWork(taskId);
                  // A work that is not already in the list is inserted at the top, so the scroll
                  // target becomes 0.
                  if (index < 0) {
                     fragment.works.add(0, fragment.pendingWork);
                     index = 0;
                     if (fragment.feedAdapter != null) {
                        fragment.feedAdapter.notifyDataSetChanged();
                     }
                  }

                  // Clearing the pending id turns any further result for this id into a no-op.
                  fragment.pendingWorkId = 0L;
                  fragment.scrollToPosition(index);
               } else {
                  // A failure shows the server message, or a string resource when there is none.
                  String message = result.message == null ? fragment.getString(2131887311) : result.message;
                  ToastHelper.showToast(fragment.requireContext(), message, 0);
               }
            }
            break;
         }
         case 5: {
            VideoDetailPresenter host = (VideoDetailPresenter)this.cryptoLink;
            long videoId = this.taskId;
            // The result is applied only if the presenter still shows the video it was fetched
            // for.
            if (host.videoId == videoId) {
               JSONObject json = ((ApiResult)this.context).json;
               if (json != null) {
                  FeedAdapter adapter = host.host;
                  int index = ((ProfileVideoDetailActivity)adapter.owner).indexOfVideo(videoId);
                  ProfileVideoDetailActivity detailActivity = (ProfileVideoDetailActivity)adapter.owner;
                  // The list entry is replaced only when the video is found; bindData runs either
                  // way.
                  if (index >= 0) {
                     detailActivity.videoList.set(index, json);
                  }

                  host.bindData(json);
                  // The preview starts only for the item at the activity's statusFlag position,
                  // and only outside fullscreen.
                  if (host.getBindingAdapterPosition() == detailActivity.statusFlag && !detailActivity.inFullscreenMode) {
                     host.showPreview();
                  }
               }
            }
            break;
         }
         default: {
            long requestTaskId = this.taskId;
            Context context = (Context)this.context;
            Uri localRawData = (Uri)this.cryptoLink;
            File temp = null;

            try {
               // The shared counter is checked at the start, after every chunk and before
               // publishing. If the counter no longer equals this id, the copy stops, so a newer
               // pick supersedes this one.
               if (requestTaskId != WebFileChooser.requestCounter.get()) {
                  return;
               }

               String name = WebFileChooser.queryDisplayName(context, localRawData);
               String mime = context.getContentResolver().getType(localRawData);
               // When the resolver reports no type, the file extension decides it. For example,
               // "Clip.MP4" is lowercased to "clip.mp4" and "mp4" is looked up. With no name, no
               // dot or no match, the generic octet-stream type stays.
               if (mime == null || mime.trim().isEmpty()) {
                  mime = "application/octet-stream";
                  // Fall back to the type implied by the file extension.
                  if (name != null) {
                     String lower = name.toLowerCase();
                     int dot = lower.lastIndexOf('.');
                     if (dot >= 0) {
                        String byExt = WebFileChooser.mimeTypeForExtension(lower.substring(dot + 1));
                        if (byExt != null) {
                           mime = byExt;
                        }
                     }
                  }
               }

               String ext = WebFileChooser.guessExtension(mime, name);
               // The request id plus the current time keeps the names of different picks apart in
               // the cache directory.
               temp = new File(context.getCacheDir(), "mallapp_pick_" + requestTaskId + "_" + System.currentTimeMillis() + "." + ext);
               long total = 0L;

               try (InputStream input = context.getContentResolver().openInputStream(localRawData);
                    FileOutputStream output = new FileOutputStream(temp)) {
                  if (input == null) {
                     // The output file already exists at this point, so throwing lets the catch
                     // block delete it.
                     throw new IllegalStateException("openInputStream null");
                  }
                  byte[] buffer = new byte[8192];
                  int read;
                  while ((read = input.read(buffer)) >= 0) {
                     if (requestTaskId != WebFileChooser.requestCounter.get()) {
                        throw new IllegalStateException("pick superseded");
                     }
                     output.write(buffer, 0, read);
                     total += read;
                     // The cap is 80 × 1024 × 1024 = 83,886,080 bytes. It is checked after each
                     // write, so the file can pass the cap by less than one 8192-byte buffer
                     // before the copy aborts.
                     if (total > 80L * 1024 * 1024) {
                        throw new IllegalStateException("picked file too large");
                     }
                  }
               }

               // This check runs after both streams are closed, so the length counts everything
               // written; files under 64 bytes are rejected.
               if (temp.length() < 64L) {
                  throw new IllegalStateException("picked file too small");
               }
               if (requestTaskId != WebFileChooser.requestCounter.get()) {
                  temp.delete();
                  return;
               }

               // The results are published only after every check passes: pendingFile gets the
               // file, pendingName the MIME type and pendingSize the request id.
               WebFileChooser.pendingFile = temp;
               WebFileChooser.pendingName = mime;
               WebFileChooser.pendingSize = requestTaskId;
            } catch (Exception e) {
               // Any failure, including a superseded pick, removes the temp file and leaves the
               // pending fields unchanged.
               if (temp != null && temp.exists()) {
                  temp.delete();
               }
            }
         }
      }

   }
}
