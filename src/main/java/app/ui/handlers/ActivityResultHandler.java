/*
 * Routes ActivityResult callbacks and window-inset changes back into a MallProfileFragment. Each
 * instance is built with a mode that picks one branch of onActivityResult. Mode 0 syncs enterprise
 * state, 1 restyles badges, 5 refreshes the profile and runs a deferred action, and 6 checks a
 * shot video and opens its preview. Every other mode applies a delete, pin or reload result from a
 * video detail screen to the fragment's pageController. onApplyWindowInsets ignores the mode and
 * pushes the top inset into the fragment's sticky bar, collapsible header, footer, spacer and
 * loading bar.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import app.callbacks.ProfileScrollListener;
import app.callbacks.RefreshListener;
import app.model.MallShootLog;
import app.mall.FileProbe;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;

import java.io.File;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ActivityResultCallback, RefreshListener, ProfileScrollListener, OnApplyWindowInsetsListener {
    /**
     * Fixed at construction; any value other than 0, 1, 5 and 6 falls to the default branch.
     */
    public final int mode;
    public final MallProfileFragment fragment;

    public ActivityResultHandler(MallProfileFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Every branch casts the value to ActivityResult, so this handler must only be registered with
     * a launcher that delivers ActivityResult, or the cast throws.
     */
    @Override
    public void onActivityResult(Object value) {
        long fileSize = 0L;
        boolean optimized = false;
        switch (mode) {
        case 0: {
            ActivityResult result = (ActivityResult) value;
            boolean debugFlag = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            fragment.getClass();
            // Only a RESULT_OK return triggers the sync; a cancelled screen leaves the fragment as
            // it was.
            if (result.getResultCode() == Activity.RESULT_OK) {
                fragment.syncEnterpriseState();
            }
            return;
        }
        case 1: {
            ActivityResult result = (ActivityResult) value;
            boolean debugFlag = MallProfileFragment.debugFlag;
            // Runs whatever the result code is, so badges are restyled even after a cancel.
            this.fragment.applyBadgeStyles();
            return;
        }
        case 5: {
            ActivityResult result = (ActivityResult) value;
            MallProfileFragment fragment = this.fragment;
            // The pending action is taken and cleared before the result code is checked. On a
            // cancel, or when the fragment is detached, it is dropped rather than kept for a later
            // result.
            Runnable action = fragment.pendingAction;
            fragment.pendingAction = null;
            if (result.getResultCode() == Activity.RESULT_OK && fragment.isAdded()) {
                // The profile fetch is started before the pending action runs, and the action runs
                // directly on this callback's thread.
                fragment.fetchUserProfile(false);
                if (action != null) {
                    action.run();
                }
            }
            return;
        }
        case 6: {
            MallProfileFragment fragment = this.fragment;
            ActivityResult result = (ActivityResult) value;
            boolean debugFlag = MallProfileFragment.debugFlag;
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Each extra is read only when the Intent is non-null. With no Intent, all four
                // values keep their defaults and the static fallback below decides the outcome.
                Intent data = result.getData();
                String stringExtra = null;
                String stringExtra1 = null;
                int intExtra = 0;
                Intent data1 = result.getData();
                if (data1 != null) {
                    stringExtra = data1.getStringExtra("video_path");
                }
                if (data != null) {
                    stringExtra1 = data.getStringExtra("play_source");
                }
                if (data != null) {
                    intExtra = data.getIntExtra("duration_sec", 0);
                }
                if (data != null && data.getBooleanExtra("video_already_optimized", false)) {
                    optimized = true;
                }
                // Fall back to the result the shoot screen left behind statically.
                if (stringExtra == null || stringExtra1 == null) {
                    // The static result is cleared as it is read, so it serves one callback only.
                    // A video taken this way is always marked as already optimized.
                    MallShootLog result2 = MallShootActivity.shootResult;
                    MallShootActivity.shootResult = null;
                    if (result2 != null) {
                        stringExtra = (String) result2.videoPath;
                        stringExtra1 = (String) result2.playSource;
                        intExtra = result2.durationSec;
                        optimized = true;
                    }
                }
                // Both the path and the play source are required; if either is still null, nothing
                // is launched.
                if (stringExtra != null && stringExtra1 != null) {
                    try {
                        File file = new File(stringExtra);
                        if (file.isFile()) {
                            fileSize = file.length();
                        } else if (stringExtra.startsWith("content://")) {
                            fileSize = FileProbe.queryLength(fragment.requireContext().getContentResolver(), Uri.parse(stringExtra));
                        }
                        // 500L * 1024L * 1024L is 524,288,000 bytes. A file of exactly that size
                        // passes, while one byte more shows the toast and stops.
                        if (fileSize > 500L * 1024L * 1024L) {
                            ToastHelper.showToast(fragment.requireContext(), "视频过大，不能超过500MB", 1);
                            return;
                        }
                        // Duration is in seconds: 300 (five minutes) passes and 301 is rejected.
                        if (intExtra > 300) {
                            ToastHelper.showToast(fragment.requireContext(), "视频时长不能超过5分钟", 1);
                            return;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    // Reached when both checks pass, and also when probing the file throws,
                    // because the catch falls through to this launch.
                    fragment.videoLauncher.launch(ProfileVideoPreviewActivity.createIntent(fragment.requireContext(), stringExtra, stringExtra1, intExtra, optimized));
                }
            }
            return;
        }
        default: {
            ActivityResult result = (ActivityResult) value;
            boolean debugFlag = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            // Nothing happens on a cancel or when the fragment has no pageController yet.
            if (result.getResultCode() == Activity.RESULT_OK && fragment.pageController != null) {
                Intent data = result.getData();
                // Results are checked in priority order: a deleted id wins over a pin change, and
                // with neither the whole list is reloaded. DialogConfirmListener's default branch
                // is one producer: it finishes ProfileVideoDetailActivity with RESULT_OK and
                // result_deleted_id.
                long deletedId = 0L;
                if (data != null) {
                    deletedId = data.getLongExtra("result_deleted_id", 0L);
                }
                if (deletedId > 0L) {
                    fragment.pageController.removeItem(deletedId);
                    ToastHelper.showToast(fragment.requireContext(), R.string.profile_toast_deleted);
                } else {
                    long pinId = 0L;
                    Intent data2 = result.getData();
                    if (data2 != null) {
                        pinId = data2.getLongExtra("result_pin_id", 0L);
                    }
                    // An id of 0 or below counts as absent. pinned and pinnedAt default to false
                    // and 0 when missing.
                    if (pinId > 0L && data2 != null) {
                        boolean pinned = data2.getBooleanExtra("result_pinned", false);
                        long pinnedAt = data2.getLongExtra("result_pinned_at", 0L);
                        fragment.pageController.updateItemStatus(pinned, pinId, pinnedAt);
                    } else {
                        fragment.pageController.reloadList();
                    }
                }
            }
            return;
        }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        boolean debugFlag = MallProfileFragment.debugFlag;
        MallProfileFragment fragment = this.fragment;
        Insets systemBars = windowInsets.getInsets(1);
        // spacerHeight keeps the bare top inset, while updateSpacerHeight below is given the inset
        // plus the collapsible margin.
        fragment.spacerHeight = systemBars.top;
        float density = fragment.getResources().getDisplayMetrics().density;
        int collapsibleMarginTop = fragment.getResources().getDimensionPixelSize(R.dimen.profile_collapsible_margin_top);
        // 4dp in pixels, rounded to nearest: density 3.0 gives (int) 12.5 = 12, and density 2.0
        // gives (int) 8.5 = 8.
        int gapPx = (int) (4 * density + 0.5f);
        if (fragment.stickyBarView != null) {
            fragment.stickyBarView.setPadding(
                fragment.stickyBarView.getPaddingLeft(),
                systemBars.top + gapPx,
                fragment.stickyBarView.getPaddingRight(),
                fragment.stickyBarView.getPaddingBottom()
            );
        }
        if (fragment.collapsibleView != null && fragment.collapsibleView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.collapsibleView.getLayoutParams();
            params.topMargin = systemBars.top + gapPx;
            fragment.collapsibleView.setLayoutParams(params);
        }
        if (fragment.footerView != null) {
            // The footer is offset by the dimension resource rather than the 4dp gap, the same sum
            // that is passed to updateSpacerHeight.
            fragment.footerView.setPadding(
                fragment.footerView.getPaddingLeft(),
                systemBars.top + collapsibleMarginTop,
                fragment.footerView.getPaddingRight(),
                fragment.footerView.getPaddingBottom()
            );
        }
        fragment.updateSpacerHeight(systemBars.top + collapsibleMarginTop);
        if (fragment.loadingBar != null && fragment.loadingBar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) fragment.loadingBar.getLayoutParams();
            // The loading bar sits 48dp below the inset. With a 24px inset at density 3.0, its top
            // margin is 24 + 144 = 168.
            params2.topMargin = systemBars.top + (int) (48 * density + 0.5f);
            fragment.loadingBar.setLayoutParams(params2);
        }
        // The insets are returned unchanged rather than consumed.
        return windowInsets;
    }
}
