package app.ui.handlers;

/**
 * One server draft in the drafts list.
 */
public final class DraftItem {
    public final String title;
    public final String coverUrl;
    public final String videoUrl;
    public final String time;
    public final long id;

    public DraftItem(String title, String coverUrl, String videoUrl, String time, long id) {
        this.title = title;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.time = time;
        this.id = id;
    }
}
