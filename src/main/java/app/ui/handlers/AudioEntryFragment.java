/*
 * Opens the audio web screen whenever this fragment becomes visible. It does so when its view is
 * created, when it resumes, and when it is unhidden. launchAudioWeb builds either a guest intent
 * or an account intent from SessionStore, adds the tab bar height, and starts AudioWebActivity
 * through the result launcher with no transition animation. Each of those show events also posts a
 * UiTaskRunnable onto contentView. Pause, hide and view destruction cancel the requests held in
 * pendingTasks through ApiClient.
 */
package app.ui.handlers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.AppUtils;
import app.account.SessionStore;
import app.api.ApiClient;
import app.bridge.ActionWrapper;
import app.mall.MallApi;
import app.runner.UiTaskRunnable;

import com.raldevan.app.ui.AudioWebActivity;

import java.util.ArrayList;
import androidx.activity.result.contract.ActivityResultContracts;

public class AudioEntryFragment extends Fragment {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set just before a launch so that repeated show events do not start a second screen; within
     * this class it is cleared only when there is no host activity.
     */
    public volatile boolean visibleFlag;
    /**
     * Shared with ApiClient.cancelAll, which is called on pause, on hide and when the view is
     * destroyed.
     */
    public final ArrayList pendingTasks = new ArrayList<>();
    public final ActivityResultLauncher activityLauncher;
    public View contentView;

    public AudioEntryFragment() {
        // Registered in the constructor, since a result launcher must be registered before the
        // fragment is created; results go to the ActionWrapper.
        this.activityLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActionWrapper(7, this));
    }

    /**
     * May be reached several times for one appearance (onViewCreated then onResume), so the guards
     * below let at most one launch through.
     */
    public final void launchAudioWeb() {
        if (!this.isAdded()) {
            return;
        }
        if (this.isHidden()) {
            return;
        }
        // A null token matches everything, so every callback and message posted on mainHandler is
        // dropped before the checks are repeated.
        this.mainHandler.removeCallbacksAndMessages(null);
        if (!this.isAdded()) {
            return;
        }
        if (this.isHidden()) {
            return;
        }
        if (this.visibleFlag) {
            return;
        }
        // Nothing is launched while the audio web screen already reports itself in the foreground.
        if (AudioWebActivity.sInForeground) {
            return;
        }
        this.visibleFlag = true;
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity == null) {
            this.visibleFlag = false;
            return;
        }
        SessionStore sessionStore = SessionStore.getInstance(fragmentActivity.getApplicationContext());
        Intent intent;
        // Without stored user JSON the screen opens as a guest.
        if (!sessionStore.hasUserJson()) {
            intent = new Intent(fragmentActivity, AudioWebActivity.class);
            intent.putExtra("guest_entry", true);
        } else {
            String accountId = sessionStore.getAccountId();
            // The account id is used only when it is non-empty and is not an MD5 hex string; for
            // example, a 32-hex-digit id falls through to the guest branch.
            if (accountId != null && !accountId.isEmpty() && !MallApi.isMd5Hex(accountId)) {
                intent = AudioWebActivity.createIntent(fragmentActivity, accountId, sessionStore.getPhone());
            } else {
                // No usable account id: open as guest.
                intent = new Intent(fragmentActivity, AudioWebActivity.class);
                intent.putExtra("guest_entry", true);
            }
        }
        intent.putExtra("tab_bar_height_dp", AppUtils.getBarHeightDp(fragmentActivity));
        this.activityLauncher.launch(intent);
        // From API 34 the transition is handled by ActivityTransitions; on older versions
        // overridePendingTransition(0, 0) turns off the enter and exit animations.
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityTransitions.resetTransition(fragmentActivity);
            return;
        }
        fragmentActivity.overridePendingTransition(0, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131493009, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        ApiClient.cancelAll(this.pendingTasks);
        // Cleared so that later show events find no view and skip posting the UI task.
        this.contentView = null;
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            View view = this.contentView;
            if (view != null) {
                view.post(new UiTaskRunnable(3, this));
            }
            this.launchAudioWeb();
        } else {
            ApiClient.cancelAll(this.pendingTasks);
        }
    }

    @Override
    public final void onPause() {
        ApiClient.cancelAll(this.pendingTasks);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        View view = this.contentView;
        if (view != null) {
            view.post(new UiTaskRunnable(3, this));
        }
        this.launchAudioWeb();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.contentView = view.findViewById(2131296465);
        if (this.contentView != null) {
            this.contentView.post(new UiTaskRunnable(3, this));
        }
        this.launchAudioWeb();
    }
}
