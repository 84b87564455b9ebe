/*
 * Reports a product click off the UI thread and decides whether the item may open. Mode 0 serves a
 * FavoritesController inside a VideoFeedFragment and posts a BackgroundTaskRunnable in mode 3.
 * Every other mode serves a VideoDetailPresenter inside a ProfileVideoDetailActivity and posts
 * mode 6. Both branches send the same report and pass allowOpen and the payload back to the UI
 * thread.
 */
package app.ui.handlers;

import android.text.TextUtils;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONObject;

import app.account.SessionStore;
import app.mall.ApiResult;
import app.mall.MallApi;
import androidx.recyclerview.widget.RecyclerView;

public final class VideoAccessChecker implements Runnable {
    public final int mode;
    /**
     * In mode 0 the holder must be a FavoritesController; in every other mode it must be a
     * VideoDetailPresenter. Otherwise the cast in run throws.
     */
    public final RecyclerView.ViewHolder holder;

    public final long targetId;
    public final int category;
    /**
     * version is passed as the third argument to reportProductClick.
     */
    public final long version;
    public final JSONObject payload;

    public VideoAccessChecker(RecyclerView.ViewHolder holder, long itemId, int category, long timestamp, JSONObject item, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.targetId = itemId;
        this.category = category;
        this.version = timestamp;
        this.payload = item;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                long postId = targetId;
                int feedType = category;
                long likeCount = version;
                FavoritesController holder2 = (FavoritesController) holder;
                VideoFeedFragment owner = (VideoFeedFragment) holder2.adapter.owner;
                // Opening stays allowed unless the server explicitly denies it
                boolean allowOpen = true;
                try {
                    SessionStore store = SessionStore.getInstance(owner.requireContext());
                    // The session key is used when present; otherwise the guest token is sent.
                    String token = store.getSessionKey();
                    if (TextUtils.isEmpty(token)) {
                        token = store.getGuestToken();
                    }
                    ApiResult result = MallApi.reportProductClick(feedType, postId, likeCount, token);
                    // allowOpen changes only on a successful response with a non-null "allowOpen"
                    // value. For example, {"allowOpen":false} blocks opening, while a failed call,
                    // a missing key or an exception keeps it true.
                    if (result.success && result.json != null && result.json.has("allowOpen") && !result.json.isNull("allowOpen")) {
                        allowOpen = result.json.optBoolean("allowOpen", true);
                    }
                } catch (Exception ignored) {
                }
                // The result is posted only while the fragment is attached, because
                // requireActivity throws otherwise, so a detached fragment drops the result.
                if (owner.isAdded()) {
                    owner.requireActivity().runOnUiThread(new BackgroundTaskRunnable(holder2, allowOpen, payload, 3));
                }
                break;
            default:
                long postId2 = targetId;
                int feedType2 = category;
                long likeCount2 = version;
                VideoDetailPresenter holder3 = (VideoDetailPresenter) holder;
                ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) holder3.host.owner;
                // Opening stays allowed unless the server explicitly denies it
                boolean allowOpen2 = true;
                try {
                    SessionStore store = SessionStore.getInstance(activity);
                    String token = store.getSessionKey();
                    if (TextUtils.isEmpty(token)) {
                        token = store.getGuestToken();
                    }
                    ApiResult result = MallApi.reportProductClick(feedType2, postId2, likeCount2, token);
                    if (result.success && result.json != null && result.json.has("allowOpen") && !result.json.isNull("allowOpen")) {
                        allowOpen2 = result.json.optBoolean("allowOpen", true);
                    }
                } catch (Exception ignored) {
                }
                // This branch posts to the activity without an attachment check.
                activity.runOnUiThread(new BackgroundTaskRunnable(holder3, allowOpen2, payload, 6));
                break;
        }
    }
}
