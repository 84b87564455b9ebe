/*
 * Drives the works screen's draft list from the shared upload state in FeedDraftUploader. Action 0
 * is a poll that re-posts itself every 450 ms while refreshPending is set. Any other action is a
 * check that re-posts every 5,000 ms while timeoutArmed is set and the adapter still has pending
 * items. Both work on the WorksTabController's fields. Its lastUploadId and uploadDone pair
 * records which draft has already been finished, so each outcome is reported once.
 */
package app.ui.handlers;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.mall.FeedDraftUploader;
import app.mall.MallWalletHelper;
import app.mall.MediaItem;
import app.mall.UploadDraft;
import app.util.ToastHelper;

public final class DraftSyncTask implements Runnable {
   public final int action;
   public final WorksTabController host;

    public DraftSyncTask(WorksTabController host, int action) {
      this.action = action;
        this.host = host;
    }

   @Override
   public final void run() {
      switch (action) {
         case 0:
            host.syncUploadProgress();
            WorksTabController controller = host;
            UploadDraft draft = FeedDraftUploader.currentDraft;
            if (draft != null) {
               long id = draft.draftId;
               // A new draft id resets uploadDone, so its finishing toast can show once.
               if (id != controller.lastUploadId) {
                  controller.lastUploadId = id;
                  controller.uploadDone = false;
                  if (!"draft".equals(controller.currentTab)) {
                     controller.selectTab("draft");
                  }
               }
               // notUploading ends false only for status uploading or saving. For example, status
               // saving on the draft tab with an adapter skips this branch and shows the
               // placeholder instead.
               boolean notUploading = !"uploading".equals(draft.status);
               if (notUploading) {
                  notUploading = !"saving".equals(draft.status);
               }
               if (notUploading || !"draft".equals(controller.currentTab) || controller.adapter == null) {
                  boolean isDone = "done".equals(draft.status);
                  if (isDone || "error".equals(draft.status)) {
                     // uploadDone keeps the done or error handling to one run per draft, even
                     // though this task runs repeatedly.
                     if (!controller.uploadDone) {
                        controller.uploadDone = true;
                        MediaControlCallback parent = (MediaControlCallback) controller.fragment;
                        Fragment tabFragment = parent.getFragment();
                        // The toast needs a context, so it is shown only while the fragment is
                        // attached. The cleanup below still runs when it is not.
                        if (tabFragment.isAdded()) {
                           boolean isDoneInner = "done".equals(draft.status);
                           if (isDoneInner) {
                              Context context = tabFragment.requireContext();
                              int message = 2131887708;
                              ToastHelper.showToast(context, message);
                           }
                           else {
                              String msg;
                              if (!TextUtils.isEmpty(draft.errorMessage)) {
                                 msg = draft.errorMessage;
                              }
                              else {
                                 msg = tabFragment.getString(2131887701);
                              }
                              ToastHelper.showToast(tabFragment.requireContext(), msg, 1);
                           }
                        }
                        // Clearing the shared draft and the cached draft list makes the next poll
                        // take the no-draft path and forces a fresh load.
                        FeedDraftUploader.currentDraft = null;
                        controller.listCache.remove("draft");
                        if ("draft".equals(controller.currentTab)) {
                           controller.reloadList();
                        }
                     }
                  }
               }
               else {
                  List<MediaItem> draftList = (List<MediaItem>)controller.listCache.get("draft");
                  ArrayList<MediaItem> modified = new ArrayList<MediaItem>();
                  if (draftList != null) {
                     // Rows tagged __saving__ or with transcodeStatus saving are dropped. A fresh
                     // placeholder for draft.title is then put first, and the list goes to
                     // submitList with 0.
                     for (MediaItem item : draftList) {
                        if (!"__saving__".equals(item.tag)) {
                           if (!"saving".equals(item.transcodeStatus)) {
                              modified.add(item);
                           }
                        }
                     }
                  }
                  MediaItem savingItem = MediaItem.savingPlaceholder(draft.title);
                  modified.add(0, savingItem);
                  controller.submitList(0, modified);
               }
            }
            else {
               // With no current draft, the tracking resets, so any later draft with a nonzero id
               // counts as new.
               controller.lastUploadId = 0L;
               controller.uploadDone = false;
            }
            controller = host;
            // uploadActive is a one-shot flag: it is cleared before acting, so the tab switch or
            // reload happens once each time it is set.
            if (MallWalletHelper.uploadActive) {
               MallWalletHelper.uploadActive = false;
               if (!"draft".equals(controller.currentTab)) {
                  controller.selectTab("draft");
               }
               else {
                  controller.reloadList();
               }
            }
            controller = host;
            if (controller.refreshPending) {
               // Re-posting this same task keeps the 450 ms poll going. Once refreshPending is
               // false, the chain stops after this run.
               controller.mainHandler.postDelayed(this, 450);
            }
            return;
         default:
            controller = host;
            if (!controller.timeoutArmed) {
               return;
            }
            WorkListAdapter workAdapter = controller.adapter;
            // A null adapter counts as nothing pending, which disarms the timeout check.
            boolean hasPending = workAdapter != null && controller.hasPendingItems(workAdapter.copyItems());
            if (hasPending) {
               controller.reloadList();
               // Each reload is followed by another check 5,000 ms later. This repeats until no
               // pending items remain and timeoutArmed is cleared.
               controller.mainHandler.postDelayed(this, 5_000);
            }
            else {
               controller.timeoutArmed = false;
            }
      }
   }
}
