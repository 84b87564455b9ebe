package app.emoji;

import android.os.HandlerThread;

import com.raldevan.app.ui.setting.SettingActivity;
import com.raldevan.app.ui.widget.ProfileAvatarCropView;
import com.raldevan.app.ui.widget.ProfileHeaderCropView;

import java.util.ArrayList;

import jobs.SearchTask;

import search.SearchPresenter;


/**
 * One Runnable shared by many unrelated tasks. Kind selects the action, and target is cast to the
 * type that action expects, so a mismatched pair fails with ClassCastException.
 * The library code that the minified build merged here (emoji2, CameraX, media3, lifecycle, material) runs from the library itself.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                int initialIndex = SettingActivity.initialIndex;
                SettingActivity settingActivity = (SettingActivity) this.target;
                // Sets the top padding to 1 dp in pixels, truncated. Density 2.75 gives 2 px;
                // density 0.75 gives 0.
                settingActivity.topBar.setPadding(settingActivity.topBar.getPaddingLeft(), (int) (1.0f * settingActivity.getResources().getDisplayMetrics().density), settingActivity.topBar.getPaddingRight(), settingActivity.topBar.getPaddingBottom());
                return;
            case 2:
                ((ProfileAvatarCropView) this.target).fitImage();
                return;
            case 3:
                ((ProfileHeaderCropView) this.target).centerImage();
                return;
            case 7:
                SearchPresenter searchPresenter = (SearchPresenter) this.target;
                // Loading is flagged and old results cleared before the search is submitted, so
                // stale results are not shown while it runs.
                searchPresenter.loading.setValue(Boolean.TRUE);
                searchPresenter.results.setValue(new ArrayList());
                searchPresenter.executor.submit(new SearchTask(16, searchPresenter));
                return;
            case 12:
                ((HandlerThread) this.target).quitSafely();
                return;
        }
    }
}
