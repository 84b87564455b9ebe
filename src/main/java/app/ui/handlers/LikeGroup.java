package app.ui.handlers;

import java.util.ArrayList;

/**
 * One liked work in the likes received: its cover, like count, the latest like time and the first
 * few likers.
 */
public final class LikeGroup {
    public final long videoId;
    public final String title;
    public final String coverUrl;
    public final long likeCount;
    public final String time;
    public final ArrayList<AvatarItem> likers;

    public LikeGroup(long videoId, String title, String coverUrl, long likeCount, String time, ArrayList<AvatarItem> likers) {
        this.videoId = videoId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.likeCount = likeCount;
        this.time = time;
        this.likers = likers;
    }
}
