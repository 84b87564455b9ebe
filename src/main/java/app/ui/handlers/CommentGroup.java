package app.ui.handlers;

import app.ui.ComponentViewFactory;

/**
 * One commented work in the comments received: its cover and length, the last comment time and
 * count, and the latest comment (author, text and time).
 */
public final class CommentGroup {
    public final long id;
    public final String title;
    public final String coverUrl;
    public final String tag;
    public final String time;
    public final long count;
    public final ComponentViewFactory author;

    public CommentGroup(long id, String title, String coverUrl, String tag, String time, long count, ComponentViewFactory author) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.tag = tag;
        this.time = time;
        this.count = count;
        this.author = author;
    }
}
