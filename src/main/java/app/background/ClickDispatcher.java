/*
 * Routes click events to behavior chosen by an integer kind, casting the target to the type that
 * kind expects. Kind 0 dismisses a dropdown, 1 opens the system audio picker for a music picker, 2
 * finishes the settings screen, 3 starts a catalog update download from a version view, 4 runs a
 * stored runnable, and 6 continues past an ad once its skip button is enabled; any other kind does
 * nothing. The target must match the kind, or the cast throws ClassCastException.
 */
package app.background;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import app.bridge.ActionWrapper;
import app.ui.handlers.DispatchRunnable;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ads.NativeAdActivity;
import com.raldevan.app.ui.setting.SettingActivity;

import miniprogram.download.MiniProgramManager;

import org.json.JSONObject;
import androidx.activity.result.ActivityResultLauncher;

/**
 * Click listener that dispatches on {@code kind}. The material code that the minified build merged
 * here runs from the library itself.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: ((DropdownDialog) target).dismiss(); return;
            case 1: {
                MusicPickerView self = (MusicPickerView) target;
                // If any entry is local (online false), such as one added by
                // LocalAudioPickCallback, the click is ignored and the picker does not open.
                for (MusicItem item : self.musicList) {
                    if (!item.online) {
                        return;
                    }
                }
                if (self.callback != null) {
                    SettingActivity a = self.callback.activity;
                    // The picker view is stored in the activity's helper before launching, because
                    // the result callback finds its target only through that field and clears it
                    // afterwards.
                    a.helper = new ActionWrapper(20, self);
                    ActivityResultLauncher launcher = a.resultLauncher;
                    if (launcher != null) {
                        // The MIME filter is passed as the launcher input; a null launcher
                        // silently skips the pick.
                        launcher.launch("audio/*");
                    }
                }
                return;
            }
            case 2: {
                SettingActivity a = (SettingActivity) target;
                @SuppressWarnings("unused") int i = SettingActivity.initialIndex;
                a.finish();
                return;
            }
            case 3: {
                // Update button: start downloading the update
                VersionInfoView self = (VersionInfoView) target;
                // Repeat taps are ignored while a download is in flight; UiUpdateTask clears the
                // flag when the download ends.
                if (self.downloading) return;
                String pid = self.catalogId;
                if (pid.isEmpty()) return;
                MiniProgramManager cat = self.catalog;
                if (!cat.isNetworkAvailable()) {
                    ToastHelper.showToast(self.getContext(), R.string.setting_mp_update_net_error);
                    return;
                }
                JSONObject catEntry = cat.findProgram(pid);
                if (catEntry == null) {
                    ToastHelper.showToast(self.getContext(), R.string.setting_mp_update_failed);
                    return;
                }
                // The flag and the UI switch are set before queuing, so a second tap in the gap is
                // rejected and the ring starts at zero.
                self.downloading = true;
                self.updateButton.setVisibility(View.GONE);
                self.progressView.setVisibility(View.VISIBLE);
                self.progressView.setProgress(0f);
                DispatchRunnable doDownload = new DispatchRunnable(self, 18, catEntry);
                // The task goes on the view's single-thread executor, so queued downloads run one
                // after another.
                self.executor.execute(doDownload);
                return;
            }
            case 4: {
                DispatchRunnable r = (DispatchRunnable) target;
                r.run();
                return;
            }
            case 6: {
                NativeAdActivity a = (NativeAdActivity) target;
                // While the skip button is disabled, the click is a no-op.
                if (a.skipButton.isEnabled()) a.proceedToMiniProgram();
                return;
            }
        }
    }

}
