/*
 * Runs a like request (id 0) or a favorite request (any other id) for one video off the UI thread,
 * then posts the outcome to the feed activity as a LikeStateRunnable. The checked state, count and
 * fromUser flag are not used in the request and pass through to that runnable unchanged. The two
 * branches differ only in the API call and the action code handed on: 1 for like, 0 for favorite.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.MallApi;

import com.raldevan.app.ui.NativeVideoFeedActivity;

public final class VideoFeedLoadTask implements Runnable {
    public final int id;
    public final VideoItemViewHolder2 owner;
    public final long videoId;
    public final boolean checked;
    public final long count;
    public final boolean fromUser;

    public VideoFeedLoadTask(VideoItemViewHolder2 owner, long videoId, boolean checked, long count, boolean fromUser, int id) {
        this.id = id;
        this.owner = owner;
        this.videoId = videoId;
        this.checked = checked;
        this.count = count;
        this.fromUser = fromUser;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                {
                    long videoId = this.videoId;
                    VideoItemViewHolder2 owner = this.owner;
                    FeedAdapter adapter = owner.listener;

                    ApiResult result;
                    try {
                        NativeVideoFeedActivity host = (NativeVideoFeedActivity) adapter.owner;
                        int defaultFlag = NativeVideoFeedActivity.DEFAULT_FLAG;
                        String userId = host.resolveUserId();
                        // Without a resolved user id no request is sent, and a login-required
                        // failure result is built instead.
                        if (userId != null && !userId.isEmpty()) {
                            result = MallApi.likeVideo(videoId, userId);
                        } else {
                            result = ApiResult.failureOrAppDefault("请先登录");
                        }
                    } catch (Exception e) {
                        String m = e.getMessage();
                        if (m == null) {
                            m = ((NativeVideoFeedActivity) adapter.owner).getString(2131886510);
                        }
                        result = ApiResult.failureOrAppDefault(m);
                    }

                    NativeVideoFeedActivity host = (NativeVideoFeedActivity) adapter.owner;
                    long count = this.count;
                    boolean fromUser = this.fromUser;
                    boolean checked = this.checked;
                    // Action 1 marks this result as coming from the like branch; the favorite
                    // branch passes 0.
                    int action = 1;
                    LikeStateRunnable task = new LikeStateRunnable(owner, videoId, result, checked, count, fromUser, action);
                    // The result is always posted to the UI thread, whether the call succeeded,
                    // failed or was skipped because no user was logged in.
                    host.runOnUiThread(task);
                    break;
                }
            default:
                {
                    long videoId = this.videoId;
                    VideoItemViewHolder2 owner = this.owner;
                    FeedAdapter adapter = owner.listener;

                    ApiResult result;
                    try {
                        NativeVideoFeedActivity host = (NativeVideoFeedActivity) adapter.owner;
                        int defaultFlag = NativeVideoFeedActivity.DEFAULT_FLAG;
                        String userId = host.resolveUserId();
                        if (userId != null && !userId.isEmpty()) {
                            result = MallApi.favoriteVideo(videoId, userId);
                        } else {
                            result = ApiResult.failureOrAppDefault("请先登录");
                        }
                    } catch (Exception e) {
                        String m = e.getMessage();
                        if (m == null) {
                            m = ((NativeVideoFeedActivity) adapter.owner).getString(2131886510);
                        }
                        result = ApiResult.failureOrAppDefault(m);
                    }

                    NativeVideoFeedActivity host = (NativeVideoFeedActivity) adapter.owner;
                    long count = this.count;
                    boolean fromUser = this.fromUser;
                    boolean checked = this.checked;
                    // Action 0 marks this result as coming from the favorite branch.
                    int action = 0;
                    LikeStateRunnable task = new LikeStateRunnable(owner, videoId, result, checked, count, fromUser, action);
                    host.runOnUiThread(task);
                    break;
                }
        }
    }
}
