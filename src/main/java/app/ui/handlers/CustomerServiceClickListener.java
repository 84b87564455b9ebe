/*
 * Routes taps on the customer service screen to its activity, with the action chosen by a kind
 * code fixed at construction. Kind 0 sends the message and kind 1 closes the screen. Kind 2
 * previews the staged attachment, and any other kind discards it.
 */
package app.ui.handlers;

import android.net.Uri;
import android.view.View;

import com.raldevan.app.ui.CustomerServiceActivity;

import java.io.File;

public final class CustomerServiceClickListener implements View.OnClickListener {
 public final int kind;
 public final CustomerServiceActivity activity;

    public CustomerServiceClickListener(final CustomerServiceActivity activity,int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override  public final void onClick(final View view) {
         final CustomerServiceActivity cs = this.activity;
        switch (this.kind) {
            case 0:
                cs.sendMessage();
                break;
            case 1:
                cs.finish();
                break;
             case 2:
                 // Kind 2 shows the staged file as a file URI string in the video or image dialog,
                 // chosen by stagedIsVideo. Nothing happens when no file is staged.
                 final File stagedFile = cs.stagedFile;
                 if (stagedFile != null) {
                     final Uri image = Uri.fromFile(stagedFile);
                     if (cs.stagedIsVideo) {
                         ChatMessageAdapter.showVideoDialog(cs, image.toString());
                     } else {
                         ChatMessageAdapter.showImageDialog(cs, image.toString());
                     }
                 }
                 break;
             default:
                 // The staged media is cleared only while no send is running, so an upload already
                 // in progress keeps its attachment.
                 if (!cs.sendInProgress.get()) {
                     cs.clearStagedMedia();
                 }
                 break;
         }
    }
}
