/*
 * Immutable draft entry holding id, title, numeric status, content, cover URL and local path.
 */
package app.mall;

public final class DraftRecord {
    public final long draftId;
    public final String title;
    public final int status;
    public final String content;
    public final String coverUrl;
    public final String localPath;

    /**
     * Parameter order differs from field order; a null title is stored as "", other values as
     * given.
     */
    public DraftRecord(int status, String title, String content, long draftId, String coverUrl, String localPath) {
        this.draftId = draftId;
        this.title = title != null ? title : "";
        this.status = status;
        this.content = content;
        this.coverUrl = coverUrl;
        this.localPath = localPath;
    }
}
