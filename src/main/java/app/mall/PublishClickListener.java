/*
 * Starts publishing a shared item when its button is tapped. It can first save custom titles from
 * two text fields, then shows a publishing message on the overlay, disables the button, and hands
 * the bitmaps, the first Uri and the item to a BitmapPublishTask on ShareDialogs' background
 * executor.
 */
package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.raldevan.app.R;

public final class PublishClickListener implements View.OnClickListener {
    public final boolean validate;
    public final Activity activity;
    public final VideoPublishCallback draft;
    public final EditText editText1;
    public final EditText editText2;
    public final View view1;
    public final Uri[] uris;
    public final Bitmap[] bitmaps;

    public PublishClickListener(boolean strict, Activity activity, VideoPublishCallback item, EditText text, EditText desc, View overlay, Uri[] uris, Bitmap[] bitmaps) {
        this.validate = strict;
        this.activity = activity;
        this.draft = item;
        this.editText1 = text;
        this.editText2 = desc;
        this.view1 = overlay;
        this.uris = uris;
        this.bitmaps = bitmaps;
    }

    @Override
    public final void onClick(View button) {
        VideoPublishCallback item = this.draft;
        View overlay = this.view1;
        // In validating mode, a failed saveCustomTitles ends the tap with the button still
        // enabled.
        if (this.validate && !ShareDialogs.saveCustomTitles(this.activity, item, this.editText1, this.editText2, overlay)) {
            return;
        }
        Uri[] uris = this.uris;
        // Content counts as present when validating or when the first Uri is set.
        boolean hasContent = this.validate || uris[0] != null;
        Uri avatar = uris[0];
        // Disabled before the task is queued, so further taps cannot start a second publish.
        button.setEnabled(false);
        ShareDialogs.showMessage(this.activity, overlay, false, this.activity.getString(R.string.media_share_publishing));
        BitmapPublishTask task = new BitmapPublishTask(hasContent, this.bitmaps, this.activity, item, avatar, button, overlay);
        ShareDialogs.backgroundExecutor.execute(task);
    }
}
