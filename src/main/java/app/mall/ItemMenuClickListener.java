/*
 * Handles a tap on one item-menu entry, chosen by mode. Mode 0 copies the item's title and shows a
 * share-success dialog. Mode 1 opens either the user-home edit dialog or a three-template picker.
 * Any other mode offers a choice list for sharing the item with another user. Every mode first
 * dismisses the menu dialog it was created with. In the picker, a one-element int array is shared
 * by the template click listeners, the runnable and the Next button listener, so all of them see
 * the same current template id.
 */
package app.mall;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.preview.ViewDragUtils;
import app.device.DeviceHelper;
import app.media2.ImageUtils;
import app.util.ToastHelper;
import com.raldevan.app.R;
import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public final class ItemMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;
    public final VideoPublishCallback item;
    public final Activity activity;

    /**
     * This short form always uses mode 1, the edit-options path.
     */
    public ItemMenuClickListener(AlertDialog appDialog, VideoPublishCallback videoPublishCallback, Activity activity) {
        this.mode = 1;
        this.dialog = appDialog;
        this.item = videoPublishCallback;
        this.activity = activity;
    }

    /**
     * Takes the mode explicitly: 0 selects copy-and-share, 1 edit, and any other value the
     * share-to-user choice list.
     */
    public ItemMenuClickListener(AlertDialog appDialog, Activity activity, VideoPublishCallback videoPublishCallback, int i) {
        this.mode = i;
        this.dialog = appDialog;
        this.activity = activity;
        this.item = videoPublishCallback;
    }

    @Override
    public final void onClick(View view) {
        String string;
        String string2;
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                VideoPublishCallback item = this.item;
                final Activity activity = this.activity;
                // The copy is skipped when no clipboard service is returned, but the success
                // dialog is still shown.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
                if (clipboardManager != null) {
                    String str = item.title;
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("share", str));
                    // Records the copied text through saveLastClipboard in addition to the system
                    // clipboard.
                    ViewDragUtils.saveLastClipboard(activity, str);
                }
                View inflate = LayoutInflater.from(activity).inflate(R.layout.share_succeeded_dialog, null);
                final AlertDialog createDialog = ShareDialogs.createDialog(activity, inflate);
                // Close dismisses the success dialog. The four option views get
                // DialogOptionClickListener codes 0 to 3 in layout order.
                DismissClickListener dismissClickListener = new DismissClickListener(createDialog, 2);
                inflate.findViewById(R.id.share_dialog_close_view).setOnClickListener(dismissClickListener);
                inflate.findViewById(R.id.share_dialog_logo_view).setOnClickListener(new DialogOptionClickListener(activity, createDialog, 0));
                inflate.findViewById(R.id.share_dialog_telegram_view).setOnClickListener(new DialogOptionClickListener(activity, createDialog, 1));
                inflate.findViewById(R.id.share_dialog_instagram_view).setOnClickListener(new DialogOptionClickListener(activity, createDialog, 2));
                inflate.findViewById(R.id.share_dialog_copy_view).setOnClickListener(new DialogOptionClickListener(activity, createDialog, 3));
                createDialog.show();
                return;
            case 1:
                this.dialog.dismiss();
                VideoPublishCallback item2 = this.item;
                String str2 = (String) item2.host;
                boolean equals = "user_home".equals(str2);
                Activity activity2 = this.activity;
                // User-home items go straight to the edit dialog, and the template picker is not
                // built.
                if (equals) {
                    ShareDialogs.showEditDialog(activity2, item2);
                } else {
                    View inflate2 = LayoutInflater.from(activity2).inflate(R.layout.video_edit_options_3, null);
                    AlertDialog dialog = ShareDialogs.createDialog(activity2, inflate2);
                    View[] viewArr = {inflate2.findViewById(R.id.template_layout_1), inflate2.findViewById(R.id.template_layout_2), inflate2.findViewById(R.id.template_layout_3)};
                    // Parallel arrays indexed by view position hold template ids 0, 1 and 5 and
                    // their label strings, so the third view maps to template id 5, not 2.
                    int[] iArr = {0, 1, 5};
                    int[] iArr2 = {R.string.template_custom, R.string.template_random, R.string.template_built_in};
                    for (int i = 0; i < 3; i++) {
                        ((TextView) viewArr[i].findViewById(R.id.template_name_label)).setText(iArr2[i]);
                    }
                    String str3 = (String) item2.imageView;
                    // A blank display name falls back to the default avatar name string; otherwise
                    // the name is trimmed.
                    if (TextUtils.isEmpty(str3)) {
                        string = activity2.getString(R.string.default_avatar_name);
                    } else {
                        string = str3.trim();
                    }
                    // One-element array holding the current template id, initialised from
                    // resolveTemplateId. It is passed to the click listeners and to the Next
                    // button.
                    int[] iArr3 = {MallApi.resolveTemplateId(activity2)};
                    ActionRunnable popupRunnable = new ActionRunnable(viewArr, iArr3, iArr, 2);
                    // Runs once immediately with the initial id, before any tap.
                    popupRunnable.run();
                    boolean equals2 = "user_home".equals(str2);
                    String str4 = (String) item2.activity;
                    Bitmap loadHeaderBitmap = (!equals2 || (!TextUtils.isEmpty(str4) && !str4.startsWith("file:") && !str4.startsWith("android.resource:"))) ? null : DeviceHelper.loadHeaderBitmap(activity2);
                    // Only the first two templates get a preview image; the third view is left as
                    // laid out.
                    for (int i2 = 0; i2 < 2; i2++) {
                        ImageView imageView = (ImageView) viewArr[i2].findViewById(R.id.template_preview_image);
                        if (imageView != null) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (loadHeaderBitmap != null) {
                                imageView.setImageBitmap(loadHeaderBitmap);
                            } else if (TextUtils.isEmpty(str4)) {
                                imageView.setImageDrawable(null);
                                imageView.setBackgroundColor(-14013910);
                            } else {
                                imageView.setBackgroundColor(0);
                                try {
                                    // Strings with the android.resource, file or content scheme
                                    // are parsed into a Uri for Glide, and other strings are
                                    // passed to Glide as they are. A load error falls back to the
                                    // same background color.
                                    if (str4.startsWith("android.resource:") || str4.startsWith("file:") || str4.startsWith("content:")) {
                                        ((RequestBuilder) Glide.with(imageView).load(Uri.parse(str4)).centerCrop()).into(imageView);
                                    } else {
                                        ((RequestBuilder) Glide.with(imageView).load(str4).centerCrop()).into(imageView);
                                    }
                                } catch (Exception unused) {
                                    imageView.setBackgroundColor(-14013910);
                                }
                            }
                        }
                    }
                    // Further picker work runs on ShareDialogs' background executor with the item,
                    // activity, display name and views.
                    ShareDialogs.backgroundExecutor.execute(new TaskRunner(item2, activity2, string, viewArr));
                    for (int i3 = 0; i3 < 3; i3++) {
                        // Each template view receives its position index together with the shared
                        // id array, the id table and the runnable.
                        viewArr[i3].setOnClickListener(new IndexSelectListener(iArr3, iArr, i3, popupRunnable));
                    }
                    inflate2.findViewById(R.id.media_edit_options_cancel).setOnClickListener(new DismissClickListener(dialog, 3));
                    // Next receives the same id array, so it acts on whatever template id is
                    // current when it is tapped.
                    inflate2.findViewById(R.id.media_edit_options_next).setOnClickListener(new ClickActionListener(activity2, iArr3, dialog, item2, 0));
                    dialog.show();
                }
                return;
            default:
                this.dialog.dismiss();
                VideoPublishCallback item3 = this.item;
                String str5 = (String) item3.dialog;
                // The target user id comes from the item's dialog field, trimmed, with null
                // treated as empty.
                if (str5 != null) {
                    string2 = str5.trim();
                } else {
                    string2 = "";
                }
                boolean isEmpty = TextUtils.isEmpty(string2);
                Activity activity3 = this.activity;
                // Sharing is refused with a toast when there is no target user or when the target
                // is the current user.
                if (isEmpty || AvatarUtils.isCurrentUser(activity3, string2)) {
                    ToastHelper.showToast(activity3, R.string.share_publish_cannot_share_own);
                    return;
                }
                String[] strArr = new String[5];
                // Five choice labels come from ShareDialogs.dialogThemes in order and are passed,
                // with the target and the item, to SharedRequestHandler.
                for (int i4 = 0; i4 < 5; i4++) {
                    strArr[i4] = activity3.getString(ShareDialogs.dialogThemes[i4]);
                }
                ImageUtils.showChoiceDialog(activity3, strArr, new SharedRequestHandler(strArr, activity3, string2, item3));
                return;
        }
    }
}
