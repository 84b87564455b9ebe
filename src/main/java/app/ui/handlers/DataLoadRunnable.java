/*
 * Applies a finished feed request to a VideoFeedFragment when run. The constructor used fixes the
 * kind: (fragment, seq, result) builds kind 0, and (fragment, result, page) builds kind 1. Kind 0
 * drops results whose sequence no longer equals loadSeq, then shows either an empty message or the
 * loaded list and handles pending work. Kind 1 appends a page, advances nextPage and recomputes
 * hasMore from totalCount.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import app.mall.JsonResult;
import app.mall.PagedJsonResult;
import app.ui.TaskRunnable3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataLoadRunnable implements Runnable {
    public final int kind;
    public final VideoFeedFragment target;
    /**
     * Holds the load sequence number for kind 0 and the page number for kind 1.
     */
    public final int position;
    public final JsonResult result;

    public DataLoadRunnable(VideoFeedFragment videoFeedFragment, JsonResult jsonResult, int i) {
        this.kind = 1;
        this.target = videoFeedFragment;
        this.result = jsonResult;
        this.position = i;
    }

    @Override
    public final void run() {
        int i = 0;
        switch (this.kind) {
            case 0:
                VideoFeedFragment target = this.target;
                int i2 = this.position;
                // A response from an older load leaves the screen untouched; for example, seq 3
                // arriving after loadSeq moved to 4 is dropped.
                if (i2 == target.loadSeq) {
                    // 8 is View.GONE and 0 is View.VISIBLE.
                    target.loadingBar.setVisibility(8);
                    JsonResult result = this.result;
                    if (!result.ok || result.items.length() == 0) {
                        TextView textView = target.emptyText;
                        // A successful but empty result shows a fixed string; a failed one shows
                        // its message, or a second fixed string when that message is null.
                        String string = result.ok ? target.getString(2131887310) : result.message;
                        if (string == null) {
                            string = target.getString(2131887311);
                        }
                        textView.setText(string);
                        target.emptyText.setVisibility(0);
                        target.playPendingWork();
                    } else {
                        target.applyLoadResult(result);
                        target.emptyText.setVisibility(8);
                        JSONObject optJSONObject = target.pendingWork;
                        // Without a pending work carrying a positive id, this plays and scrolls,
                        // then posts task 14 to the pager only when no pending id or work remains.
                        // With one, pendingWorkId is cleared and only the scroll runs.
                        if (optJSONObject == null || optJSONObject.optLong("id", 0L) <= 0) {
                            target.playPendingWork();
                            target.scrollToPendingWork();
                            View view = target.verticalPager;
                            if (view != null && target.feedAdapter != null && target.pendingWorkId <= 0 && target.pendingWork == null) {
                                view.post(new TaskRunnable3(i2, 14, target));
                            }
                        } else {
                            target.pendingWorkId = 0L;
                            target.scrollToPendingWork();
                        }
                    }
                }
                return;
            default:
                VideoFeedFragment videoFeedFragment = this.target;
                int i3 = this.position;
                // Cleared before ok is checked, so a failed page also ends the loading state; a
                // failed result leaves nextPage and hasMore unchanged.
                videoFeedFragment.loadingList = false;
                JsonResult jsonResult = this.result;
                if (jsonResult.ok) {
                    JSONArray items = jsonResult.items;
                    // An empty page returns early, so hasMore is not recomputed.
                    if (items.length() == 0) {
                        videoFeedFragment.prefetchRecentIds();
                        return;
                    }
                    ArrayList works = videoFeedFragment.works;
                    int size = works.size();
                    videoFeedFragment.appendWorks(items);
                    // nextPage advances only when appendWorks really added rows. For example, 20
                    // works before and 35 after passes (20, 15) to notifyItemRangeInserted.
                    if (works.size() > size) {
                        videoFeedFragment.feedAdapter.notifyItemRangeInserted(size, works.size() - size);
                        videoFeedFragment.nextPage = i3 + 1;
                    } else {
                        videoFeedFragment.prefetchRecentIds();
                    }
                    // The page field of a PagedJsonResult can raise totalCount but never lower it.
                    // hasMore is then true only while fewer works are held than that total; for
                    // example, 35 works against 40 keeps paging.
                    if (jsonResult instanceof PagedJsonResult) {
                        videoFeedFragment.totalCount = Math.max(videoFeedFragment.totalCount, ((PagedJsonResult) jsonResult).page);
                    }
                    if (works.size() < videoFeedFragment.totalCount) {
                        i = 1;
                    }
                    videoFeedFragment.hasMore = i != 0;
                    return;
                }
                return;
        }
    }

    public DataLoadRunnable(VideoFeedFragment videoFeedFragment, int i, JsonResult jsonResult) {
        this.kind = 0;
        this.target = videoFeedFragment;
        this.position = i;
        this.result = jsonResult;
    }
}
