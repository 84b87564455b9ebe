package app.mall;

public final class UploadDraft {
    public final long draftId;
    public final String title;
    public final String status;
    public final String path;

    /**
     * A null title becomes ""; status and path may stay null.
     */
    public UploadDraft(long draftId, String title, String status, String path) {
        this.draftId = draftId;
        this.title = title != null ? title : "";
        this.status = status;
        this.path = path;
    }
}
