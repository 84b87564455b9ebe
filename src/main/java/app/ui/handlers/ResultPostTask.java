/*
 * Background task that sends a like request (mode 0) or a favourite request (any other mode) for
 * one video, using the session token. Every outcome, including a missing token or an exception,
 * becomes an ApiResult. That result is posted to the activity's mainHandler inside a
 * FavoriteUpdateRunnable, so it is handled on that handler's thread. enabled, notify and timestamp
 * pass through unchanged.
 */
package app.ui.handlers;

import android.os.Handler;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class ResultPostTask implements Runnable {
   public final boolean notify;
   public final int mode;
   public final long id;
   public final boolean enabled;
   public final long timestamp;
   public final VideoDetailPresenter owner;

   public ResultPostTask(VideoDetailPresenter owner, long id, boolean enabled, boolean notify, long timestamp, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.id = id;
      this.enabled = enabled;
      this.notify = notify;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      long videoId;
      VideoDetailPresenter presenter;
      FeedAdapter host;
      ApiResult result;
      Handler handler;
      switch (this.mode) {
         case 0:
            videoId = this.id;
            presenter = this.owner;
            host = presenter.host;
            try {
               ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity)host.owner;
               String token = SessionTokenCache.getSessionToken(activity);
               // With a null or empty token no request is sent, and a failure result with a fixed
               // message is built instead.
               if (token != null && !token.isEmpty()) {
                  result = MallApi.likeVideo(videoId, token);
               } else {
                  result = ApiResult.failure("\u8bf7\u5148\u767b\u5f55");
               }
            } catch (Exception e) {
               String message = e.getMessage();
               result = ApiResult.failure(message != null ? message : ((ProfileVideoDetailActivity)host.owner).getString(2131886510));
            }

            handler = ((ProfileVideoDetailActivity)host.owner).mainHandler;
            // Mode 0 here posts an update with mode 1; the favourite branch below posts mode 0.
            handler.post(new FavoriteUpdateRunnable(presenter, videoId, this.enabled, this.notify, this.timestamp, result, 1));
            return;
         default:
            videoId = this.id;
            presenter = this.owner;
            host = presenter.host;

            try {
               ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity)host.owner;
               String token = SessionTokenCache.getSessionToken(activity);
               if (token != null && !token.isEmpty()) {
                  result = MallApi.favoriteVideo(videoId, token);
               } else {
                  result = ApiResult.failure("\u8bf7\u5148\u767b\u5f55");
               }
            } catch (Exception e) {
               String message = e.getMessage();
               result = ApiResult.failure(message != null ? message : ((ProfileVideoDetailActivity)host.owner).getString(2131886510));
            }

            handler = ((ProfileVideoDetailActivity)host.owner).mainHandler;
            handler.post(new FavoriteUpdateRunnable(presenter, videoId, this.enabled, this.notify, this.timestamp, result, 0));
      }
   }
}
