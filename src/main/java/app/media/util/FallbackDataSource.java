package app.media.util;

import android.widget.TextView;

import app.mall.TickListener;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONObject;

/**
 * Kind 2: the comment count of a video page in the detail screen, kept in step with its comments
 * sheet. Each tick shows the new count and stores it in the page's JSON so a rebind shows it too.
 * Kind 8: enables notifications on a BleGattClient (target) for a service (data) and
 * characteristic (view).
 */
public final class FallbackDataSource implements TickListener, app.ble.BleTask {
    public final Object target;
    public final Object data;
    public final Object view;
    public final int kind;

    public FallbackDataSource(Object target, Object data, Object view, int kind) {
        this.target = target;
        this.data = data;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onTick(long count) {
        ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) target;
        if (activity.isFinishing()) return;
        TextView countView = (TextView) view;
        if (countView != null) {
            countView.setText(app.mall.MallApi.formatCount(Math.max(0L, count)));
        }
        JSONObject video = (JSONObject) data;
        if (video != null) {
            try {
                video.put("commentCount", count);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void run() throws Exception {
        if (kind == 8) ((app.ble.BleGattClient) target).enableNotification((String) data, (String) view);
    }
}
