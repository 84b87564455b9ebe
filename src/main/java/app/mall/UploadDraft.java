package app.mall;

public final class UploadDraft {
    public final long draftId;
    public final String title;
    public final String status;
    /** Why the upload failed; null unless status is "error". */
    public final String errorMessage;

    /**
     * A null title becomes ""; status and errorMessage may stay null.
     */
    public UploadDraft(long draftId, String title, String status, String errorMessage) {
        this.draftId = draftId;
        this.title = title != null ? title : "";
        this.status = status;
        this.errorMessage = errorMessage;
    }
}
