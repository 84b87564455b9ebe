/*
 * Receives ViewPager2 page events and, depending on mode, updates a video feed activity, updates a
 * profile video detail activity, or forwards every event to a list of callbacks. Mode 0 loads the
 * next feed page when the user nears the end of the list. Mode 1 keeps a looping pager re-centred
 * and prepares neighbouring covers while scrolling. Mode 2 fans out selection, scroll-state and
 * scroll events. The target holds the activity in modes 0 and 1 and the callback list in mode 2.
 */
package app.ui.handlers;

import com.raldevan.app.ui.NativeVideoFeedActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import app.ui.TaskRunnable3;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

/**
 * ViewPager2 page-change callback. Forwards events to NativeVideoFeedActivity
 * (mode 0), ProfileVideoDetailActivity (mode 1), or to a list of registered
 * callbacks (mode 2, composite).
 */
public final class PageChangeDispatcher extends ViewPager2.OnPageChangeCallback {
    public final Object target;
    public final int mode; // 0 = NativeVideoFeed, 1 = Profile, 2 = composite fan-out

    public PageChangeDispatcher(AppCompatActivity target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    /**
     * The no-argument constructor builds the composite mode with an empty list sized for three
     * callbacks.
     */
    public PageChangeDispatcher() {
        this.mode = 2;
        this.target = new ArrayList<>(3);
    }

    @Override
    public void onPageSelected(int position) {
        switch (mode) {
            case 0: {
                NativeVideoFeedActivity a = (NativeVideoFeedActivity) target;
                a.retryCount = position;
                a.adapter.onPageSelected(position);
                // This triggers on the last two items: with 10 videos, positions 8 and 9 qualify.
                // It only fires while hasMore is false and autoPlay is true.
                if (position >= a.videos.size() - 2 && !a.hasMore && a.autoPlay) {
                    // hasMore is set before the task is queued, so later selections don't queue
                    // another task while it stays true.
                    a.hasMore = true;
                    int page = a.page;
                    TaskRunnable3 task = new TaskRunnable3(page, 13, a);
                    a.executor.execute(task);
                }
                return;
            }
            case 1: {
                ProfileVideoDetailActivity a = (ProfileVideoDetailActivity) target;
                a.statusFlag = position;
                JSONObject video = a.getVideoAt(position);
                if (video != null) {
                    // When the page has a video, its id becomes videoId. A missing id keeps the
                    // previous value.
                    a.videoId = video.optLong("id", a.videoId);
                }
                a.adapter.onPageSelected(position);
                a.recordVideoView(position);
                if (a.videoList.size() > 1 && a.viewPager != null) {
                    int size = a.videoList.size();
                    if (size > 1) {
                        // cycle counts whole passes through the list. With 5 videos, position 7
                        // gives cycle 1 and is re-centred, position 1000 gives cycle 200 and is
                        // left alone, and position 1995 gives cycle 399 and is re-centred.
                        int cycle = position / size;
                        // Re-center the pager when it nears either end of the looping range.
                        if (cycle <= 1 || cycle >= 398) {
                            int real = a.wrapIndex(position);
                            int recentered = a.toInfinitePosition(real);
                            if (recentered != position) {
                                // The pager jumps without animation, and statusFlag follows the
                                // new position.
                                a.viewPager.setCurrentItem(recentered, false);
                                a.statusFlag = recentered;
                            }
                        }
                    }
                }
                return;
            }
            default: {
                try {
                    // Changing the list during the loop makes the iterator throw, and that
                    // exception is rethrown with a clearer message.
                    ArrayList<ViewPager2.OnPageChangeCallback> list = (ArrayList<ViewPager2.OnPageChangeCallback>) target;
                    for (ViewPager2.OnPageChangeCallback l : list) {
                        l.onPageSelected(position);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (mode) {
            case 1: {
                ProfileVideoDetailActivity a = (ProfileVideoDetailActivity) target;
                // States 1 and 2 are ViewPager2's dragging and settling states. On either one,
                // covers are prepared for the current page and its two neighbours, for example
                // pages 5, 4 and 6.
                if ((state == 1 || state == 2) && a.adapter != null) {
                    a.adapter.prepareProfileCover(a.statusFlag);
                    a.adapter.prepareProfileCover(a.statusFlag - 1);
                    a.adapter.prepareProfileCover(a.statusFlag + 1);
                }
                return;
            }
            case 2: {
                try {
                    ArrayList<ViewPager2.OnPageChangeCallback> list = (ArrayList<ViewPager2.OnPageChangeCallback>) target;
                    for (ViewPager2.OnPageChangeCallback l : list) {
                        l.onPageScrollStateChanged(state);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
            // Mode 0 ignores scroll-state changes.
            default: {
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (mode) {
            case 2: {
                try {
                    ArrayList<ViewPager2.OnPageChangeCallback> list = (ArrayList<ViewPager2.OnPageChangeCallback>) target;
                    for (ViewPager2.OnPageChangeCallback l : list) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
            // Only the composite mode forwards scroll offsets.
            default: {
                return;
            }
        }
    }
}
