/*
 * Error handler for an AudioSceneView player. Action 0 stops with an error toast, and other
 * actions first try the next playlist entry.
 */
package app.ui;

public final class MediaErrorListener implements android.media.MediaPlayer.OnErrorListener {
    public final int action;
    public final AudioSceneView controller;

    public MediaErrorListener(AudioSceneView controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int v, int g) {
        final AudioSceneView c = controller;
        switch (action) {
            case 0:
                c.releasePlayer();
                c.showToast(c.getResString(2131887974));
                c.updateScenePanel();
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // OnCompletionListener.
                return true;
            default:
                // For example, playlistIndex 1 with 3 pending commands plays index 2, while index
                // 2 gives up and shows the toast.
                if (c.pendingCommands != null && c.playlistIndex + 1 < c.pendingCommands.size()) {
                    c.playUrlAt(c.playlistIndex + 1);
                } else {
                    c.releasePlayer();
                    c.showToast(c.getResString(2131887974));
                    c.updateScenePanel();
                }
                return true;
        }
    }
}
