/*
 * Runs one of several tasks on a VideoFeedFragment, chosen by mode: pager setup, refreshing
 * visible items, adding a touch interceptor to the horizontal pager, a fullscreen progress update,
 * starting fullscreen playback, a status bar update, clearing hideRequested, loading followed open
 * ids, and finding the inner vertical pager. Mode 3 reposts the fragment's hideBarsTask every 200
 * ms while fullscreen, and mode 4 posts it once after starting playback. Mode 7 calls MallApi.post
 * and waits for its response, then hands the resulting array to the fragment through runOnUi.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.mall.MallApi;

import com.raldevan.app.ui.CoverVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FragmentTaskRunnable implements Runnable {
    public final int mode;
    public final VideoFeedFragment fragment;

    public FragmentTaskRunnable(VideoFeedFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.setupPager();
                return;
            case 1:
                this.fragment.refreshVisibleItems();
                return;
            case 2:
                {
                    VideoFeedFragment fragment = this.fragment;
                    ViewGroup pager = fragment.horizontalPager;
                    // With no pager, or on any exception including a failed cast, the pager is
                    // left without the interceptor and nothing is reported.
                    if (pager != null) {
                        try {
                            // the pager's first child is its inner RecyclerView
                            RecyclerView recyclerView = (RecyclerView) pager.getChildAt(0);
                            if (recyclerView != null) {
                                // 2 is View.OVER_SCROLL_NEVER, so the pager's inner list shows no
                                // overscroll effect.
                                recyclerView.setOverScrollMode(2);
                                // The touch slop comes from ViewConfiguration, which scales it for
                                // the screen density, and the interceptor receives that pixel
                                // value.
                                int scaledTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                                ViewPagerTouchInterceptor interceptor = new ViewPagerTouchInterceptor(fragment, scaledTouchSlop);
                                recyclerView.addOnItemTouchListener(interceptor);
                            }
                        } catch (Exception e) {
                        }
                    }
                    return;
                }
            case 3:
                {
                    VideoFeedFragment fragment = this.fragment;
                    if (fragment.fullscreen) {
                        CoverVideoView videoView = fragment.fullscreenView;
                        if (videoView != null) {
                            // The slider and time text change only while hideRequested is false
                            // and both views exist; the play button update and the repost still
                            // run otherwise.
                            if (!fragment.hideRequested && fragment.progressSlider != null && fragment.timeText != null) {
                                int duration = videoView.getDuration();
                                int currentPosition = fragment.fullscreenView.getCurrentPosition();
                                if (duration > 0) {
                                    // The slider scale is 0 to 1000: position 45000 ms of a 90000
                                    // ms video gives 500. A duration of 0 or less skips the
                                    // slider, which would otherwise divide by zero.
                                    fragment.progressSlider.setProgress((int) (currentPosition * 1000.0F / duration));
                                }
                                fragment.timeText.setText(VideoFeedFragment.formatDuration(currentPosition) + " / " + VideoFeedFragment.formatDuration(duration));
                            }
                            fragment.updatePlayPauseButton();
                            // Reposting every 200 ms keeps this update running; the chain stops
                            // once fullscreen is false or fullscreenView is null.
                            fragment.mainHandler.postDelayed(fragment.hideBarsTask, 200L);
                        }
                    }
                    return;
                }
            case 4:
                {
                    VideoFeedFragment fragment = this.fragment;
                    if (fragment.fullscreen) {
                        CoverVideoView videoView = fragment.fullscreenView;
                        if (videoView != null) {
                            videoView.play();
                            // Posted with no delay, so the first update follows right after
                            // playback starts.
                            fragment.mainHandler.post(fragment.hideBarsTask);
                        }
                    }
                    return;
                }
            case 5:
                this.fragment.updateStatusBar();
                return;
            case 6:
                this.fragment.hideRequested = false;
                return;
            case 7:
                {
                    VideoFeedFragment fragment = this.fragment;
                    String token = fragment.currentUserId();
                    JSONArray openIds;
                    // A null or empty user id skips the request and delivers an empty array.
                    if (token != null && !token.isEmpty()) {
                        try {
                            // Sends an empty JSON body to the follow-list path, with the user id
                            // as the token argument.
                            JSONObject response = MallApi.post("/mall/mini/follow/my-list", token, new JSONObject());
                            if (!MallApi.isSuccess(response)) {
                                // A non-success response, a missing data object or openids array,
                                // or any exception all end with an empty array, so ArrayLoadTask
                                // always receives a non-null array.
                                openIds = new JSONArray();
                            } else {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    openIds = data.optJSONArray("openids");
                                } else {
                                    openIds = null;
                                }
                                if (openIds == null) {
                                    openIds = new JSONArray();
                                }
                            }
                        } catch (Exception e) {
                            openIds = new JSONArray();
                        }
                    } else {
                        openIds = new JSONArray();
                    }
                    // The array, empty or filled, goes to an ArrayLoadTask with mode 0, passed
                    // through the fragment's runOnUi.
                    fragment.runOnUi(new ArrayLoadTask(fragment, openIds, 0));
                    return;
                }
            default:
                {
                    VideoFeedFragment fragment = this.fragment;
                    if (fragment.isAdded()) {
                        // Looks for the inner ViewPager2 inside the first page's view and keeps it
                        // as verticalPager only if found, so an earlier value stays when the
                        // lookup finds nothing.
                        if (fragment.isAdded() && fragment.horizontalPager != null) {
                            View pageView = fragment.getHolderView(0);
                            if (pageView != null) {
                                ViewPager2 innerPager = (ViewPager2) pageView.findViewById(2131298025);
                                if (innerPager != null) {
                                    fragment.verticalPager = innerPager;
                                }
                            }
                        }
                        if (fragment.verticalPager == null) {
                            // With no vertical pager yet, setupPager does not run now: mode 0 is
                            // posted through the horizontal pager and calls it when that post
                            // runs.
                            fragment.horizontalPager.post(new FragmentTaskRunnable(fragment, 0));
                        } else {
                            fragment.setupPager();
                        }
                    }
                    return;
                }
        }
    }
}
