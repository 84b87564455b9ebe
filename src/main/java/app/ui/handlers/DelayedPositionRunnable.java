/*
 * Applies a delayed size to a video detail presenter, but only if the hosting activity is not
 * finishing and the presenter still shows the video it was scheduled for. Kind 0 applies the size
 * whenever those checks pass; any other kind also requires that the activity's size cache hold no
 * Point for that id.
 */
package app.ui.handlers;

import android.graphics.Point;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class DelayedPositionRunnable implements Runnable {
    public final int kind;
    public final VideoDetailPresenter target;
    public final long expectedId;
    public final int posX;
    public final int posY;

    public DelayedPositionRunnable(VideoDetailPresenter target, long expectedId, int posX, int posY, int kind) {
        this.kind = kind;
        this.target = target;
        this.expectedId = expectedId;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void run() {
        VideoDetailPresenter holder = this.target;
        switch (this.kind) {
            case 0:
                Object owner = holder.host.owner;
                // Comparing videoId with expectedId drops stale callbacks: if the presenter was
                // rebound from video 5 to video 7 before this ran, an expectedId of 5 no longer
                // matches and nothing changes.
                if (!((ProfileVideoDetailActivity) owner).isFinishing() && holder.videoId == this.expectedId) {
                    holder.setVideoSize(this.posX, this.posY);
                    return;
                }
                break;
            default:
                FeedAdapter feedadapter = holder.host;
                // When the size cache already has a Point for the id, this delayed size is
                // skipped.
                if (!((ProfileVideoDetailActivity) feedadapter.owner).isFinishing() && holder.videoId == this.expectedId && (Point) ((ProfileVideoDetailActivity) feedadapter.owner).sizeCache.get(this.expectedId) == null) {
                    holder.setVideoSize(this.posX, this.posY);
                    return;
                }
                break;
        }
    }
}
