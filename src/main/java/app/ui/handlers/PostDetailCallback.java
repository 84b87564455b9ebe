/*
 * Each callback reads or updates state on the single FavoritesController it was built with. The
 * result callback only derives ids from the response and starts a worker thread, leaving the
 * actual check to VideoAccessChecker.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;

import app.mall.TickListener;

import com.raldevan.app.R;

import org.json.JSONObject;

/**
 * Receives a post's detail, size changes, playback completion and a per-second tick, and applies
 * each to its FavoritesController.
 */
public final class PostDetailCallback implements ProgressCallback, JsonResultCallback,
        TickListener, CompletionCallback {

    public final FavoritesController owner;

    public PostDetailCallback(FavoritesController owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject body) {
        if (owner.itemData == null) {
            return;
        }
        final long likeId = owner.itemData.optLong("id", 0L);
        String linkTypeValue = body.optString("type", "");
        // An explicit integer linkType wins. Otherwise a type of "external" gives 2, and anything
        // else, including a missing type, gives 1.
        final int linkType = body.optInt("linkType", "external".equals(linkTypeValue) ? 2 : 1);
        // The reference id is the first positive value found in refId, then productId, then id,
        // each tried as a number and then as a trimmed string. For example,
        // {"refId":"x","productId":" 42 "} gives 42; if nothing parses, it stays 0.
        long refId = body.optLong("refId", 0L);
        if (refId <= 0L && body.has("refId")) {
            refId = 0L;
            try {
                refId = Long.parseLong(String.valueOf(body.opt("refId")).trim());
            } catch (Exception ignored) {
            }
        }
        if (refId <= 0L) {
            refId = body.optLong("productId", 0L);
        }
        if (refId <= 0L) {
            String pid = body.optString("productId", "");
            if (!TextUtils.isEmpty(pid)) {
                refId = 0L;
                try {
                    refId = Long.parseLong(pid.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        if (refId <= 0L) {
            refId = body.optLong("id", 0L);
        }
        if (refId <= 0L) {
            String dbId = body.optString("id", "");
            if (!TextUtils.isEmpty(dbId)) {
                refId = 0L;
                try {
                    refId = Long.parseLong(dbId.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        long finalRefId = refId;
        // The check runs on its own thread named product-click, so this callback returns without
        // waiting for it.
        new Thread(new VideoAccessChecker(owner, likeId, linkType, finalRefId, body, 0), "product-click").start();
    }

    @Override
    public void onChanged(int w, int h) {
        owner.applyVideoSize(w, h);
    }

    @Override
    public void onFinished() {
        owner.loadingView.setVisibility(View.GONE);
        owner.prepared = false;
        owner.showCover();
    }

    @Override
    public void onTick(long seconds) {
        // The tick value is shown with the comment placeholder format and also written to the
        // item's commentCount, so the stored item agrees with the label.
        owner.shareCountView.setText(owner.formatCount(R.string.me_like_comment_ph, seconds));
        if (owner.itemData != null) {
            try {
                owner.itemData.put("commentCount", seconds);
            } catch (Exception ignored) {
            }
        }
        VideoFeedFragment fragment = (VideoFeedFragment) owner.adapter.owner;
        // When the feed is fullscreen on this same controller, the fullscreen actions are synced
        // as well so they show the new count.
        if (fragment.fullscreen && fragment.fullscreenHolder == owner) {
            fragment.syncFullscreenActions(owner);
        }
        owner.itemView.post(new PlaybackTask(owner, 10));
    }
}
