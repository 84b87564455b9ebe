/*
 * Reacts to MediaPlayer info events for a video holder. Kind 0 casts the owner to
 * FavoritesController and any other kind to VideoDetailPresenter, so the holder passed in must
 * match its kind. Code 701 is MEDIA_INFO_BUFFERING_START, 702 is MEDIA_INFO_BUFFERING_END and 3 is
 * MEDIA_INFO_VIDEO_RENDERING_START.
 */
package app.ui.handlers;

import android.media.MediaPlayer;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/** Shows or hides the loading view of a video holder on player info events */
public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final int kind;
    public final RecyclerView.ViewHolder owner;
    public VideoInfoListener(RecyclerView.ViewHolder owner,int kind) {
        this.kind = kind;
        this.owner = owner;
    }


    @Override public final boolean onInfo(final MediaPlayer player,final int what, final int extra) {
        final FavoritesController fivh ;
        final VideoDetailPresenter tivh;


        switch (this.kind) {
            case 0:
                final View loading ;
                fivh = (FavoritesController)this.owner;
                loading = fivh.loadingView;
                if (what == 701) {
                    // Loading is shown when buffering starts, but only while stopped is set and
                    // the user has not paused.
                    if (fivh.stopped && !fivh.pausedByUser) {
                        loading.setVisibility(View.VISIBLE);
                        loading.bringToFront();
                    }
                } else if (what == 702) {
                    loading.setVisibility(View.GONE);
                } else if (what == 3) {
                    loading.setVisibility(View.GONE);
                    // On the first rendered frame, PlaybackTask kind 6 is posted to reveal the
                    // texture and hide the cover. The guard matches the check kind 6 repeats when
                    // it runs.
                    if (fivh.stopped && fivh.playing && !fivh.pausedByUser) {
                        ((VideoFeedFragment)fivh.adapter.owner).mainHandler.post(new PlaybackTask(fivh,6));
                    }
                }
                // Returning false reports the event as not handled.
                return false;

            default:
                tivh = (VideoDetailPresenter)this.owner;
                final View placeholder = tivh.placeholderView;
                if (what == 701) {
                    // The placeholder shows on buffering only when ended is true and stopped is
                    // false. Buffering end or the first rendered frame hides it.
                    if (tivh.ended && !tivh.stopped) {
                        placeholder.setVisibility(View.VISIBLE);
                        placeholder.bringToFront();
                    }
                }
                else if (what == 702 || what == 3) {
                    placeholder.setVisibility(View.GONE);
                }
                return false;
        }

    }
}
