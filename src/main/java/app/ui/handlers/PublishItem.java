package app.ui.handlers;

/**
 * One video picked in the publish screen's link sheet. The ids absent from the loaded list are
 * kept with empty text.
 */
public final class PublishItem {
    public final long feedId;
    public final String title;
    public final String coverUrl;
    public final String nickname;
    public final String avatarUrl;
    public final String authorName;

    public PublishItem(long feedId, String title, String coverUrl, String nickname, String avatarUrl, String authorName) {
        this.feedId = feedId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.authorName = authorName;
    }
}
