/*
 * Static helpers for the feed's like and favourite buttons. bindActionStates sets icons and
 * counter text for both buttons and uses tintIcon for colouring. parseBooleanField turns loosely
 * typed server flags into true, false or unknown. pulseAnimate gives a tap bounce, and
 * enableTouchFeedback attaches one shared touch listener to several views. runAsync sends
 * background work to a two-thread pool shared by all callers.
 */
package app.mall;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.DrawableIds;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import androidx.core.widget.ImageViewCompat;

/**
 * 视频 Feed 页点赞、收藏按钮的界面状态及相关工具方法。
 */
public abstract class VideoActionUiHelper {

    private static final int LIKE_COLOR = 0xFFFE2C55;
    private static final int FAV_COLOR = 0xFFFACE15;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Inactive counters use white at alpha 0xF2, slightly translucent, so active counters stand
     * out in their solid colours.
     */
    private static final int COUNT_INACTIVE = 0xF2FFFFFF;
    /**
     * A fixed pool of two threads, so at most two tasks run at once and the rest queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2, new NamedThreadFactory(1));

    public static void runAsync(Runnable task) {
        executor.execute(task);
    }

    /**
     * Returns null when the key is absent, JSON null, or holds an unrecognised value, so callers
     * can tell unknown from false. For example, " TRUE " and "1" give true, "" and "0" give false,
     * "yes" and 2 give null, and 1.9 truncates to 1 and gives true.
     */
    public static Boolean parseBooleanField(String key, JSONObject json) {
        if (json != null && json.has(key) && !json.isNull(key)) {
            Object value = json.opt(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof String) {
                String s = ((String) value).trim();
                if (s.isEmpty()) {
                    return Boolean.FALSE;
                } else if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                    return Boolean.FALSE;
                } else if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                    return Boolean.TRUE;
                }
            } else if (value instanceof Number) {
                int n = ((Number) value).intValue();
                if (n == 0) {
                    return Boolean.FALSE;
                } else if (n == 1) {
                    return Boolean.TRUE;
                }
            }
        }
        return null;
    }

    public static void setLikeState(ImageView iv, boolean liked) {
        if (iv == null) return;
        iv.setImageResource(DrawableIds.ic_profile_video_like);
        // The drawable is set before tinting, so the tint applies to the fresh image.
        tintIcon(iv, liked ? LIKE_COLOR : WHITE);
    }

    public static void bindActionStates(ImageView ivLike, TextView tvLike, boolean liked, ImageView ivFav, TextView tvFav, boolean favored) {
        if (ivLike != null) setLikeState(ivLike, liked);
        if (ivFav != null) {
            ivFav.setImageResource(DrawableIds.ic_profile_video_fav);
            tintIcon(ivFav, favored ? FAV_COLOR : WHITE);
        }
        if (tvLike != null) {
            tvLike.setTextColor(liked ? LIKE_COLOR : COUNT_INACTIVE);
            tvLike.setTypeface(null, liked ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (tvFav != null) {
            tvFav.setTextColor(favored ? FAV_COLOR : COUNT_INACTIVE);
            tvFav.setTypeface(null, favored ? Typeface.BOLD : Typeface.NORMAL);
        }
    }


    public static void tintIcon(ImageView target, int color) {
        if (target == null) return;
        // Removes any previous colour filter and tint first, so an earlier state cannot combine
        // with the new colour. SRC_IN then recolours the icon while keeping its alpha shape.
        target.clearColorFilter();
        ImageViewCompat.setImageTintList(target, null);
        ImageViewCompat.setImageTintMode(target, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(target, ColorStateList.valueOf(color));
    }

    public static void pulseAnimate(View view) {
        if (view == null) return;
        // Cancelling and resetting to scale 1.0 lets rapid repeated taps restart the pulse cleanly
        // instead of compounding the scale. The grow to 1.28× lasts 110 ms before PulseEndAction
        // runs.
        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.animate()
                .scaleX(1.28f)
                .scaleY(1.28f)
                .setDuration(110L)
                .withEndAction(new PulseEndAction(0, view))
                .start();
    }

    public static void enableTouchFeedback(View... views) {
        // One listener instance is shared by every view. Null entries are skipped, and each view
        // is made clickable so it receives touch sequences.
        TouchFeedbackListener listener = new TouchFeedbackListener();
        for (View view : views) {
            if (view != null) {
                view.setClickable(true);
                view.setOnTouchListener(listener);
            }
        }
    }

}
