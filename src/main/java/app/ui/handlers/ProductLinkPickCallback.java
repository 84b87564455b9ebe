/*
 * Serves the product link edit screen both as the image picker's result callback and as the
 * handler of a two-option choice. Choice 0 hides the clear button and launches the picker for any
 * image type; choice 1 puts an existing image URL into remarkEdit for editing. A picked image
 * replaces any URL: imageUri is set, imageUrl and the text field are cleared, and the preview is
 * redrawn.
 */
package app.ui.handlers;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import app.util.IntCallback;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import androidx.activity.result.ActivityResultCallback;

public final class ProductLinkPickCallback implements ActivityResultCallback, IntCallback {
    public final EnterpriseProductLinkEditActivity activity;

    public ProductLinkPickCallback(EnterpriseProductLinkEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        EnterpriseProductLinkEditActivity activity = this.activity;
        // A null Uri returns before anything changes, so the current image, URL and field stay as
        // they were.
        if (uri == null) {
            return;
        }
        activity.imageUri = uri;
        activity.imageUrl = null;
        TextView urlInput = activity.remarkEdit;
        if (urlInput != null) {
            urlInput.setText("");
        }
        activity.clearImageButton.setVisibility(8);
        activity.updateImagePreview();
    }

    @Override
    public void accept(int i) {
        EnterpriseProductLinkEditActivity activity = this.activity;
        if (i == 0) {
            activity.clearImageButton.setVisibility(8);
            activity.imagePicker.launch("image/*");
            return;
        }
        if (i == 1) {
            // With no stored URL the field keeps its text, but the clear button is still shown and
            // the field still takes focus.
            if (!TextUtils.isEmpty(activity.imageUrl)) {
                activity.remarkEdit.setText(activity.imageUrl);
                // Places the cursor after the last character of the copied URL.
                activity.remarkEdit.setSelection(activity.imageUrl.length());
            }
            activity.clearImageButton.setVisibility(0);
            activity.remarkEdit.requestFocus();
        }
    }
}
