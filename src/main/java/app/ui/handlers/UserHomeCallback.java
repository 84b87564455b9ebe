package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.mall.AvatarUtils;
import app.util.IntCallback;

import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;

/**
 * Callbacks of another user's home, picked by kind: 0 login result (runs the pending action), 1
 * shooting result (opens the preview), 2 and 5 results of drafts, preview and detail screens
 * (refresh the works), 3 the toolbar insets and the default-avatar fallback, 4 the unfollow
 * confirmation.
 */
public final class UserHomeCallback implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener,
        Runnable, IntCallback {
    public final UserHomeFragment fragment;
    public final int kind;

    public UserHomeCallback(UserHomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        UserHomeFragment fragment = this.fragment;
        boolean ok = result != null && result.getResultCode() == Activity.RESULT_OK;
        switch (kind) {
            case 0: {
                // The pending action is dropped for good when login is cancelled.
                Runnable action = fragment.pendingAction;
                fragment.pendingAction = null;
                if (ok && fragment.isAdded() && action != null) {
                    action.run();
                }
                return;
            }
            case 1: {
                if (!ok || !fragment.isAdded()) return;
                Intent data = result.getData();
                String path = data != null ? data.getStringExtra("video_path") : null;
                String source = data != null ? data.getStringExtra("play_source") : null;
                int duration = data != null ? data.getIntExtra("duration_sec", 0) : 0;
                boolean optimized = data != null && data.getBooleanExtra("video_already_optimized", false);
                if (path == null || source == null) {
                    app.model.MallShootLog shot = MallShootActivity.shootResult;
                    MallShootActivity.shootResult = null;
                    if (shot != null) {
                        path = (String) shot.videoPath;
                        source = (String) shot.playSource;
                        duration = shot.durationSec;
                        optimized = true;
                    }
                }
                if (path != null && source != null) {
                    fragment.draftLauncher.launch(ProfileVideoPreviewActivity.createIntent(fragment.requireContext(),
                            path, source, duration, optimized));
                }
                return;
            }
            default: {
                WorksTabController controller = fragment.profileHelper;
                if (!ok || controller == null) return;
                Intent data = result.getData();
                long deletedId = data != null ? data.getLongExtra("result_deleted_id", 0L) : 0L;
                if (deletedId > 0L) {
                    controller.removeItem(deletedId);
                } else {
                    controller.reloadList();
                }
                if (!fragment.isSelf) {
                    fragment.loadVideos(true);
                }
                return;
            }
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The toolbar keeps its sides and bottom and moves below the status bar.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }

    @Override
    public final void run() {
        if (fragment.avatarImage != null) {
            AvatarUtils.showDefaultAvatar(fragment.avatarImage);
        }
    }

    @Override
    public final void accept(int which) {
        // The only choice offered is the unfollow confirmation.
        if (which == 0) {
            fragment.toggleFollow();
        }
    }
}
