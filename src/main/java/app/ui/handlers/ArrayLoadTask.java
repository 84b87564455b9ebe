/*
 * Runs one of two jobs on a VideoFeedFragment, picked by kind. Kind 0 rebuilds the fragment's
 * hidden-openid collection from a JSON array and redraws. Any other kind fetches page 1 of a video
 * feed, 20 items, built from the same array, and posts the result through runOnUi as a UiTask2 of
 * kind 13.
 */
package app.ui.handlers;

import android.text.TextUtils;

import org.json.JSONArray;

import app.mall.MallApi;

public final class ArrayLoadTask implements Runnable {
    public final int kind;
    public final VideoFeedFragment owner;
    public final JSONArray items;

    public ArrayLoadTask(VideoFeedFragment videoFeedFragment, JSONArray items, int kind) {
        this.kind = kind;
        this.owner = videoFeedFragment;
        this.items = items;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoFeedFragment videoFeedFragment = this.owner;
                // Clearing first makes the array replace the earlier entries rather than add to
                // them; empty strings from the array are skipped.
                videoFeedFragment.hiddenOpenids.clear();
                for (int index = 0; index < this.items.length(); index++) {
                    String value = this.items.optString(index, "");
                    if (!TextUtils.isEmpty(value)) {
                        videoFeedFragment.hiddenOpenids.add(value);
                    }
                }
                // The lock flag is set before refreshVisibleItems so the redraw already sees it.
                videoFeedFragment.feedLocked = true;
                videoFeedFragment.refreshVisibleItems();
                break;
            default:
                VideoFeedFragment feedFragment = this.owner;
                // The fetch runs on whatever thread runs this task; only its result goes through
                // runOnUi.
                feedFragment.runOnUi(new UiTask2(feedFragment, 13, MallApi.fetchVideoFeed(1, 20, feedFragment.currentUserId(), "", this.items)));
                break;
        }
    }
}
