package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationBarView;
import com.raldevan.app.R;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.FeedbackMediaPreviewActivity;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.QRCodeScannerActivity;

import java.util.Map;

import app.mall.TickListener;
import app.ui.BackgroundTask;
import app.ui.FloatingDeviceButton;
import app.ui.TaskRunnable3;
import app.ui.handlers.AudioEntryFragment;
import app.ui.handlers.CompletionCallback;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.VideoItemViewHolder2;
import app.util.ToastHelper;

/**
 * A set of small callbacks merged into one class; the kind picks the job: 3 a device's key data for
 * the floating device button, 7 the audio tab's return, 8 the OTA screen's permissions, 9 the
 * password screen's top inset, 13 a preview that failed to play, 14 the main screen's tab bar,
 * 17 a new comment count, 18 the relations row menu, 19 an image picked for the QR scanner.
 */
public final class ActionWrapper implements Runnable, ActivityResultCallback, OnApplyWindowInsetsListener,
        NavigationBarView.OnItemSelectedListener, CompletionCallback, TickListener, app.util.IntCallback,
        miniprogram.download.ProgressListener {
    public final int kind;
    public final Object target;
    public final Object activity;

    public ActionWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.activity = target;
    }

    public ActionWrapper(Object target, Object payload) {
        this.kind = 0;
        this.target = target;
        this.activity = payload;
    }

    @Override
    public void run() {
    }

    /** Kind 3: a key press reported by the device gives a short vibration. */
    public void onDeviceData(byte[] data) {
        if (kind != 3) return;
        FloatingDeviceButton button = (FloatingDeviceButton) target;
        if (button.vibrator != null && Build.VERSION.SDK_INT >= 26) {
            button.vibrator.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 7: {
                // Back from the audio page: it may ask for another tab.
                AudioEntryFragment fragment = (AudioEntryFragment) target;
                fragment.visibleFlag = false;
                ActivityResult r = (ActivityResult) result;
                if (r.getResultCode() == Activity.RESULT_OK && r.getData() != null) {
                    int navId = r.getData().getIntExtra("mall_web_result_select_nav_id", 0);
                    // Posted on the tab's view: the tab's resume clears mainHandler before it runs.
                    if (navId != 0) fragment.requireView().post(new TaskRunnable3(navId, 3, fragment));
                }
                return;
            }
            case 8: {
                AudioOtaActivity ota = (AudioOtaActivity) target;
                Map<String, Boolean> grants = (Map<String, Boolean>) result;
                if (ota.isFinishing()) return;
                if (grants != null && !grants.isEmpty() && !grants.containsValue(Boolean.FALSE)) {
                    ota.startScan();
                } else {
                    ToastHelper.showToast(ota, R.string.ble_notice);
                }
                return;
            }
            case 19: {
                QRCodeScannerActivity scanner = (QRCodeScannerActivity) target;
                if (result != null && !scanner.isFinishing()) {
                    scanner.executor.execute(new DispatchRunnable(scanner, 10, (Uri) result));
                }
                return;
            }
            default:
                return;
        }
    }

    /** Kind 9: the form keeps clear of the status bar. */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }

    /** Kind 14: the main screen shows the tab that was picked. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MainActivity main = (MainActivity) target;
        int itemId = item.getItemId();
        main.showFragment(itemId);
        View root = main.findViewById(R.id.vs_main_feature_flag_container);
        if (root != null) root.post(new BackgroundTask(main, itemId, root, 4));
        return true;
    }

    /** Kind 13: the preview could not play. */
    @Override
    public void onFinished() {
        FeedbackMediaPreviewActivity preview = (FeedbackMediaPreviewActivity) target;
        if (!preview.isFinishing()) {
            ToastHelper.showToast(preview, preview.getString(R.string.load_failed), 0);
        }
    }

    /** Kind 18: the relations row menu; its only entry (0, unfollow) runs the wrapped handler. */
    @Override
    public void accept(int which) {
        if (kind == 18 && which == 0) {
            ((Runnable) target).run();
        }
    }

    /** Kind 17: the comment sheet reports the video's new comment count. */
    @Override
    public void onTick(long count) {
        VideoItemViewHolder2 holder = (VideoItemViewHolder2) target;
        if (holder.videoInfo != null) {
            try {
                holder.videoInfo.put("commentCount", count);
            } catch (Exception ignored) {
            }
        }
    }

    /** Kind 21: the settings screen's catalog install moves the version row's progress ring. */
    @Override
    public void onProgress(int progress) {
        app.background.VersionInfoView view = (app.background.VersionInfoView) target;
        view.mainHandler.post(new TaskRunnable3(progress, 19, view));
    }
}
