package app.ui.handlers;

import android.view.View;

/**
 * Mode 0 previews value as an image, and any other mode previews it as a video.
 */
public final class PreviewClickListener implements View.OnClickListener {
    public final int mode;
    public final String value;

    public PreviewClickListener(String url, int mode) {
        this.mode = mode;
        this.value = url;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            default:
                ItemClickListener4.showVideoDialog(v.getContext(), value);
                break;
            case 0:
                ItemClickListener4.showImageDialog(v.getContext(), value);
                break;
        }
    }
}
