/*
 * Serves the shooting screen both as an activity-result callback and as a window-insets listener.
 * Kind 0 receives the permission map. If every value is TRUE it starts the camera and runs
 * MallShootUiTask on a single-thread executor; otherwise it toasts, sets RESULT_CANCELED and
 * finishes. Other kinds receive a picked video and hand its Uri to a MallShootTask on the
 * activity's background executor. As an insets listener it moves the top overlay and the mode
 * selector below the status bars, and pads the bottom container above the navigation bars, scaled
 * by screen density.
 */
package app.ui.handlers;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.MallShootActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.ToastHelper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * kind=0: 权限请求结果,全部授予后初始化相机;
 * 其他: 从相册选取视频的结果,交给后台处理。
 * 同时按系统栏 insets 调整顶部与底部控件的位置。
 */
public final class MallShootCallback implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final int kind;
    public final MallShootActivity activity;

    public MallShootCallback(MallShootActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        MallShootActivity activity = this.activity;
        switch (kind) {
            case 0: {
                Map res = (Map) o;
                Iterator iter = res.values().iterator();
                // The loop stops at the first value that is not Boolean.TRUE. Reaching the end
                // means every permission was granted; an empty map (a cancelled request) is a
                // denial.
                do {
                    if (!iter.hasNext()) {
                        if (res.isEmpty()) break;
                        // 所有权限均已授予
                        activity.startCamera();
                        // A new executor is made for each grant. shutdown lets its one task finish
                        // and then frees the thread.
                        ExecutorService uiTaskExecutor = Executors.newSingleThreadExecutor();
                        uiTaskExecutor.execute(new MallShootUiTask(activity, 0));
                        uiTaskExecutor.shutdown();
                        return;
                    }
                } while (Boolean.TRUE.equals(iter.next()));
                // Reached when any value is not TRUE or the map is empty.
                ToastHelper.show(activity, activity.getString(2131887198), 1);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }
            default: {
                ActivityResult r = (ActivityResult) o;
                // Only an OK result with a non-null data Uri starts processing. A cancelled or
                // empty pick does nothing.
                if (r.getResultCode() == Activity.RESULT_OK) {
                    if (r.getData() != null) {
                        Uri uri = r.getData().getData();
                        if (uri != null) {
                            activity.backgroundExecutor.execute(new MallShootTask(activity, uri, 0));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View p0, WindowInsetsCompat p1) {
        MallShootActivity activity = this.activity;
        WindowInsetsCompat d0 = p1;
        // Top comes from the status bar insets (type 1) and bottom from the navigation bar insets
        // (type 2).
        int top = d0.getInsets(1).top;
        int bot = d0.getInsets(2).bottom;
        View overlay = activity.findViewById(2131297215);
        if (overlay != null) {
            FrameLayout.LayoutParams ov = (FrameLayout.LayoutParams) overlay.getLayoutParams();
            float d = activity.getResources().getDisplayMetrics().density;
            // On a density-3 screen with a 72 px top inset, the overlay's topMargin becomes
            // 72+12=84 px. The mode selector below becomes 72+216=288 px.
            ov.topMargin = top + Math.round(d * 4);
            overlay.setLayoutParams(ov);
        }
        View strip = activity.modeSelector;
        if (strip != null) {
            FrameLayout.LayoutParams sp = (FrameLayout.LayoutParams) strip.getLayoutParams();
            float d = activity.getResources().getDisplayMetrics().density;
            sp.topMargin = top + Math.round(72 * d);
            activity.modeSelector.setLayoutParams(sp);
        }
        View flip = activity.bottomContainer;
        if (flip != null) {
            // Only the bottom padding changes, to the bottom inset plus 12 dp; the other paddings
            // are kept.
            flip.setPadding(flip.getPaddingLeft(), activity.bottomContainer.getPaddingTop(), activity.bottomContainer.getPaddingRight(), bot + Math.round(activity.getResources().getDisplayMetrics().density * 12));
        }
        // Returns the insets unconsumed so child views still receive them.
        return p1;
    }
}
