package app.mall;

/**
 * Kind 0 tracks image upload, other kinds of onResize track video upload. CameraX's own session
 * update waiter, which the minified build merged here, runs from the library itself.
 */
public final class UploadProgressListener implements DimensionCallback {
    public final int kind;
    public final long taskId;
    public final Object owner;

    @Override
    public void onResize(int sent, int total) {
        switch (this.kind) {
            case 0: {
                String imageUrl = ((ShareInfo) this.owner).getImageUrl();
                // The product is computed in long so sent * 92 cannot overflow int. The result is
                // clamped to 2..92, and 2 is used when total is 0 or less. Example: 50 of 100
                // gives 46.
                int progress = total > 0 ? Math.max(2, Math.min(92, (int) (((long) sent) * 92L / ((long) total)))) : 2;
                FeedDraftUploader.currentDraft = new UploadDraft(taskId, imageUrl, "uploading", null);
                break;
            }
            default: {
                String videoPath = ((VideoPublishCallback) this.owner).getValue();
                int progress = total > 0 ? Math.max(2, Math.min(92, (int) (((long) sent) * 92L / ((long) total)))) : 2;
                FeedDraftHolder.currentDraft = new DraftRecord(progress, videoPath, "uploading", taskId, null, null);
            }
        }
    }

    public UploadProgressListener(long taskId, Object owner, int kind) {
        this.kind = kind;
        this.taskId = taskId;
        this.owner = owner;
    }

}
