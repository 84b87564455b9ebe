/*
 * Hosts the video feed tab, which shows either a native VideoFeedFragment (the child tagged
 * "native_video_feed") or a mall web view run by MallFeedManager, as chosen by
 * MallApi.isNativeVideoTab on the cached config. onViewCreated starts a feature-flag thread,
 * prepares the web view when the native tab is off and an activity is a MainActivity, registers a
 * listener on MallFeedManager and schedules a refresh. onDestroyView clears that listener and the
 * pending refresh. A video id waiting to open lives in pendingFeedId or the static pendingVideoId,
 * and openPendingVideo hands it to the native feed or to MallWebActivity.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.MaintenanceTask;
import app.runner.UiTaskRunnable;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.MallWebActivity;

import org.json.JSONObject;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class FeedFragment extends Fragment {
    /**
     * Static, so an id set before this fragment exists can still be picked up by openPendingVideo.
     * It is reset to 0 as soon as it is taken.
     */
    public static long pendingVideoId;
    public View feedContainer;
    public volatile boolean feedReady;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActivityResultLauncher mallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainTabResultListener(this));
    public long pendingFeedId;
    public boolean refreshPending;
    public final UiTaskRunnable refreshRunnable = new UiTaskRunnable(13, this);

    /**
     * Returns true when the id was handed off and false when there is none or the native child is
     * not attached yet. In the latter case the id stays in pendingFeedId for a later call. For
     * example, with pendingFeedId 0 and pendingVideoId 42, j2 becomes 42 and the static is
     * cleared. The 42 is kept until findFeedFragment returns a child.
     */
    public final boolean openPendingVideo() {
        long j2 = this.pendingFeedId;
        if (j2 <= 0) {
            j2 = pendingVideoId;
        }
        if (j2 <= 0) {
            return false;
        }
        this.pendingFeedId = j2;
        pendingVideoId = 0L;
        // When the native tab is off, the id is consumed right away and opened as a share URL in
        // MallWebActivity through mallLauncher.
        if (!MallApi.isNativeVideoTab(MallApi.cachedConfig)) {
            this.pendingFeedId = 0L;
            this.mallLauncher.launch(MallWebActivity.createIntent(requireContext(), MallApi.buildVideoShareUrl(j2), false));
            return true;
        }
        VideoFeedFragment videoFeedFragmentFindFeedFragment = findFeedFragment();
        if (videoFeedFragmentFindFeedFragment == null) {
            return false;
        }
        this.pendingFeedId = 0L;
        videoFeedFragmentFindFeedFragment.setPlaying(true);
        if (j2 > 0) {
            JSONObject jSONObject = videoFeedFragmentFindFeedFragment.pendingWork;
            // A cached work with a different id is dropped, so playPendingWork loads the requested
            // id instead of replaying the old item.
            if (jSONObject != null && jSONObject.optLong("id", 0L) != j2) {
                videoFeedFragmentFindFeedFragment.pendingWork = null;
            }
            videoFeedFragmentFindFeedFragment.pendingWorkId = j2;
            videoFeedFragmentFindFeedFragment.playPendingWork();
        }
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131493010, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        MallFeedManager mallFeedManager = MallFeedManager.INSTANCE;
        mallFeedManager.listener = null;
        // Removing the posted refresh stops it from running after the view and feedContainer are
        // gone.
        this.handler.removeCallbacks(this.refreshRunnable);
        this.feedContainer = null;
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        VideoFeedFragment videoFeedFragmentFindFeedFragment = findFeedFragment();
        if (videoFeedFragmentFindFeedFragment != null) {
            videoFeedFragmentFindFeedFragment.setPlaying(!z);
        }
        // Hiding pauses the native feed and showing resumes it. Only becoming visible schedules a
        // refresh, with refreshPending set to true.
        if (z) {
            return;
        }
        scheduleRefresh(true);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.feedContainer = view.findViewById(2131297210);
        new Thread(new MaintenanceTask(1), "mall-feature-flags").start();
        if ((requireActivity() instanceof MainActivity) && !MallApi.isNativeVideoTab(MallApi.cachedConfig)) {
            MallFeedManager.INSTANCE.initWebView((MainActivity) requireActivity());
        }
        MallFeedManager.INSTANCE.listener = new MainTabResultListener(this);
        scheduleRefresh(false);
    }

    public final VideoFeedFragment findFeedFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("native_video_feed");
        if (fragment instanceof VideoFeedFragment) {
            return (VideoFeedFragment) fragment;
        }
        return null;
    }

    /**
     * Posts refreshRunnable on the main looper and first removes any earlier post, so calls close
     * together end in a single run. It does nothing while the fragment is detached or hidden. The
     * argument is stored in refreshPending for the runnable to read.
     */
    public final void scheduleRefresh(boolean z) {
        long jMax;
        if (!isAdded() || isHidden()) {
            return;
        }
        this.refreshPending = z;
        this.handler.removeCallbacks(this.refreshRunnable);
        if (MallApi.isNativeVideoTab(MallApi.cachedConfig)) {
            jMax = 40;
        } else {
            // Give the mall web view extra time while it is still loading
            MallFeedManager mallFeedManager = MallFeedManager.INSTANCE;
            // The delay is 450 ms only when no web view exists yet and loading is true. In every
            // other case the inner value is 0, so the 40 ms floor applies.
            jMax = Math.max(40L, (mallFeedManager.webView != null || !mallFeedManager.loading) ? 0L : 450L);
        }
        this.handler.postDelayed(this.refreshRunnable, jMax);
    }
}
