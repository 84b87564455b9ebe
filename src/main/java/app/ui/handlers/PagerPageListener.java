package app.ui.handlers;

import android.text.TextUtils;

import app.ui.BackgroundTask;
import androidx.viewpager2.widget.ViewPager2;

public final class PagerPageListener extends ViewPager2.OnPageChangeCallback {
    public final VideoFeedFragment host;
    public final int mode;

    public PagerPageListener(VideoFeedFragment activity, int dp) {
        super();
        this.mode = dp;
        this.host = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (mode) {
            case 0:
                break;
            default: {
                VideoFeedFragment host = this.host;
                // Once page 0 is scrolled more than 2% away, the current author's openid is bound
                // to the host, but only when it is non-empty.
                if (position == 0 && positionOffset > 0.02f) {
                    String openid = host.getCurrentOpenid();
                    if (!TextUtils.isEmpty(openid)) {
                        host.bindAuthor(openid);
                    }
                }
                // Past 15% off page 0, or on any page from 1 up, playback stops and the bars hide.
                // Drags under 15% leave both as they are.
                if (position == 0 && positionOffset > 0.15f) {
                    host.setPlaying(false);
                    host.setBarsHidden(true);
                } else if (position >= 1) {
                    host.setPlaying(false);
                    host.setBarsHidden(true);
                }
                break;
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        switch (mode) {
            case 0: {
                VideoFeedFragment host = this.host;
                host.currentIndex = position;
                FeedAdapter adapter = host.feedAdapter;
                if (adapter != null) {
                    adapter.onPageSelected(position);
                }
                host.markViewed(position);
                // With 20 works loaded, selecting position 17 or later starts a load, unless one
                // is already running or no pages remain. Setting loadingList first blocks repeat
                // loads.
                if (position >= host.works.size() - 3 && !host.loadingList && host.hasMore) {
                    host.loadingList = true;
                    int state = host.nextPage;
                    String token = host.requestToken;
                    if (token == null) {
                        token = "";
                    }
                    host.worker.execute(new BackgroundTask(host, state, token, 10));
                    break;
                }
                break;
            }
            default:
                this.host.setSuspended(position == 1);
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        VideoFeedFragment videoFeedFragment;
        switch (mode) {
            case 0:
                // States 1 and 2 are ViewPager2's dragging and settling states. During them,
                // covers are prepared for the current item and both of its neighbours.
                if (state == 1 || state == 2) {
                    videoFeedFragment = this.host;
                    FeedAdapter adapter = videoFeedFragment.feedAdapter;
                    if (adapter != null) {
                        int currentIndex = videoFeedFragment.currentIndex;
                        adapter.prepareFeedCover(currentIndex);
                        adapter.prepareFeedCover(currentIndex - 1);
                        adapter.prepareFeedCover(currentIndex + 1);
                        return;
                    }
                } else {
                    return;
                }
                return;
            default:
                // The suspend flag is re-read from the pager's current item only when scrolling
                // goes idle (state 0), so it matches the page the pager settled on.
                if (state == 0) {
                    videoFeedFragment = this.host;
                    videoFeedFragment.setSuspended(videoFeedFragment.horizontalPager.getCurrentItem() == 1);
                    return;
                }
                return;
        }
    }
}
