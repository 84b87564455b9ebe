/*
 * Acts as the callback for a video detail item, receiving the product clicked in the video, size
 * changes, playback completion and window insets. A product click works out a link type and a
 * target id, then checks access on a new thread. A size change is passed on to the host.
 * Completion hides the placeholder and shows the cover again. The insets handler lifts the share
 * button, the action view and the seek bar row above the bottom inset.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONObject;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ProfileVideoListener implements ProgressCallback, OnApplyWindowInsetsListener, JsonResultCallback, CompletionCallback {
    public final VideoDetailPresenter host;

    public ProfileVideoListener(VideoDetailPresenter host) {
        this.host = host;
    }

    @Override
    public void onResult(JSONObject result) {
        VideoDetailPresenter holder = this.host;
        JSONObject videoInfo = holder.videoInfo;
        // Does nothing when the host has no video info.
        if (videoInfo == null) {
            return;
        }
        long videoId = videoInfo.optLong("id", 0L);
        // An explicit linkType wins. Otherwise type "external" gives 2 and anything else gives 1.
        int linkType = result.optInt("linkType", "external".equals(result.optString("type", "")) ? 2 : 1);
        long refId = result.optLong("refId", 0L);
        // The target id falls back in order: refId, productId as a number, productId as trimmed
        // text parsed as a long, and then the item's own id. For example,
        // {"type":"external","id":7} gives linkType 2 and targetId 7.
        if (refId <= 0) {
            refId = result.optLong("productId", 0L);
        }
        if (refId <= 0) {
            String productIdText = result.optString("productId", "");
            if (!TextUtils.isEmpty(productIdText)) {
                refId = 0;
                try {
                    refId = Long.parseLong(productIdText.trim());
                } catch (NumberFormatException e) {
                }
            }
        }
        long targetId = refId <= 0 ? result.optLong("id", 0L) : refId;
        // The access check runs on a separate, named thread rather than the calling thread.
        new Thread(new VideoAccessChecker(holder, videoId, linkType, targetId, result, 1), "profile-product-click").start();
    }

    @Override
    public void onChanged(int width, int height) {
        this.host.setVideoSize(width, height);
    }

    @Override
    public void onFinished() {
        this.host.placeholderView.setVisibility(8);
        // Clears prepared so playback must be set up again.
        this.host.prepared = false;
        this.host.showCover();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        this.host.getClass();
        // One bottom inset value drives all three adjustments below.
        int bottomInset = insets.getInsets(2).bottom;
        FeedAdapter feedAdapter = this.host.host;
        View view = this.host.shareButton;
        if (view != null) {
            int paddingLeft = view.getPaddingLeft();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            // Requires the feed adapter's owner to be a ProfileVideoDetailActivity; the cast
            // throws otherwise.
            ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity) feedAdapter.owner;
            int code = ProfileVideoDetailActivity.DEFAULT_CODE;
            // Keeps the existing left, top and right padding and sets the bottom padding to 28 dp
            // plus the inset.
            view.setPadding(paddingLeft, paddingTop, paddingRight, profileVideoDetailActivity.dpToPx(28) + bottomInset);
        }
        View view2 = this.host.actionView;
        if (view2 != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view2.getLayoutParams();
            ProfileVideoDetailActivity profileVideoDetailActivity2 = (ProfileVideoDetailActivity) feedAdapter.owner;
            int code = ProfileVideoDetailActivity.DEFAULT_CODE;
            // Sets the action view's bottom margin to 16 dp plus the inset.
            marginLayoutParams.bottomMargin = profileVideoDetailActivity2.dpToPx(16) + bottomInset;
            view2.setLayoutParams(marginLayoutParams);
        }
        View bottomNavigation = this.host.itemView.findViewById(R.id.video_page_seek_bar_row_view);
        if (bottomNavigation != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) bottomNavigation.getLayoutParams();
            // The seek bar row sits exactly on the inset, with no extra margin.
            marginLayoutParams2.bottomMargin = bottomInset;
            bottomNavigation.setLayoutParams(marginLayoutParams2);
        }
        return insets;
    }
}
