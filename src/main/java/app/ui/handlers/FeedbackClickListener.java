/*
 * Handles every click on the feedback screen, and the action code fixed at construction selects
 * the behaviour: going back, opening the history or login, showing the confirm dialog, picking
 * media, or submitting. History, media and submit do nothing while the activity's sending flag is
 * set, so a tap during an upload cannot start a second one. Submitting validates the description,
 * builds a typed message, snapshots the attachments and queues the upload on the activity's upload
 * executor.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;

import app.account.SessionStore;
import app.mall.DialogDismissListener;
import app.mall.LazyDiskCacheHolder;
import app.mall.SsaFormatLine;
import app.mall.TaskRunnable;
import app.runner.StringUtils;
import app.util.ToastHelper;

import ble.BleLogger;


import java.util.ArrayList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class FeedbackClickListener implements View.OnClickListener {

    public final int action;
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FeedbackActivity a = this.activity;
        switch (action) {
            case 0:
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                if (!a.sending.get()) {
                    SessionStore store = SessionStore.getInstance(a);
                    // The history screen needs a logged-in user. Without stored user JSON the user
                    // is sent to login instead, with the saved phone passed in, or null when none
                    // is stored.
                    if (!store.hasUserJson()) {
                        ToastHelper.showToast(a, a.getString(R.string.login_required), 0);
                        String phone = store.getPhone();
                        a.startActivity(AudioLoginActivity.createStartIntent(a, phone.isEmpty() ? null : phone));
                    } else {
                        a.startActivity(new Intent(a, FeedbackHistoryActivity.class));
                    }
                }
                break;
            case 2:
                a.showConfirmDialog();
                break;
            case 3:
                if (!a.sending.get()) {
                    // At most five images and one video can be attached. With room only for
                    // images, openMediaSource gets false; with room only for a video, it gets
                    // true. For example, four images plus a video give false, five images and no
                    // video give true, and five images plus a video open nothing.
                    boolean hasSpaceImages = a.imageUris.size() < 5;
                    boolean hasSpaceVideo = a.videoUri == null;
                    if (hasSpaceImages || hasSpaceVideo) {
                        if (hasSpaceImages && !hasSpaceVideo) {
                            a.openMediaSource(false);
                        } else if (!hasSpaceImages) {
                            a.openMediaSource(true);
                        } else {
                            // With room for both, a bottom sheet offers camera, gallery and
                            // cancel. Its frame container is made transparent so that only the
                            // inflated layout's own background shows.
                            View sheetView = a.getLayoutInflater().inflate(R.layout.dialog_feedback_picker, null);
                            BottomSheetDialog sheet = new BottomSheetDialog(a, R.style.BottomDialogStyle);
                            sheet.setContentView(sheetView);
                            View container = sheet.findViewById(R.id.design_bottom_sheet);
                            if (container != null) {
                                container.setBackgroundResource(android.R.color.transparent);
                            }
                            TextView cameraBtn = sheetView.findViewById(R.id.btn_camera);
                            TextView galleryBtn = sheetView.findViewById(R.id.btn_gallery);
                            TextView cancelBtn = sheetView.findViewById(R.id.btn_cancel);
                            cameraBtn.setOnClickListener(new FeedbackDialogClickListener2(a, sheet, 0));
                            galleryBtn.setOnClickListener(new FeedbackDialogClickListener2(a, sheet, 1));
                            cancelBtn.setOnClickListener(new DialogDismissListener(sheet, 2));
                            sheet.show();
                        }
                    }
                }
                break;
            default:
                if (!a.sending.get()) {
                    String description = StringUtils.textOf(a.descriptionInput);
                    // The description must be non-empty and at most 500 characters. A
                    // 501-character text shows the limit message formatted with 501 and 500.
                    if (description.isEmpty()) {
                        ToastHelper.showToast(a, a.getString(R.string.desc_hint), 0);
                    } else if (description.length() > 500) {
                        ToastHelper.showToast(a, a.getString(R.string.max_chars_fmt, new Object[]{Integer.valueOf(description.length()), Integer.valueOf(500)}), 0);
                    } else {
                        // The image list is copied so the background upload works with the
                        // attachments as they were at the tap, even if the screen's list changes
                        // afterwards.
                        ArrayList<Uri> imagesCopy = new ArrayList<>(a.imageUris);
                        Uri video = a.videoUri;
                        StringBuilder message = new StringBuilder();
                        // The header wraps the type label in brackets. Any selectedType other than
                        // suggest, account or other, including null, falls back to the tech label.
                        message.append("【").append(
                                "suggest".equals(a.selectedType) ? a.getString(R.string.type_suggest) : 
                                "account".equals(a.selectedType) ? a.getString(R.string.type_account) : 
                                "other".equals(a.selectedType) ? a.getString(R.string.type_other) : a.getString(R.string.type_tech)
                        ).append("】\n");
                        String extra = a.bodyInput != null ? StringUtils.textOf(a.bodyInput) : "";
                        if (!extra.isEmpty()) {
                            message.append(a.getString(R.string.body_prefix)).append(extra).append("\n");
                        }
                        String content = BleLogger.concat(message.toString(), "\n", description);
                        // The task is stored on the activity and the sending flag is set before
                        // the upload is queued. This lets the screen refer to the running upload,
                        // and further taps are ignored from here on.
                        LazyDiskCacheHolder task = new LazyDiskCacheHolder();
                        a.uploadTask = task;
                        a.setSending(true);
                        a.updateProgress(new SsaFormatLine(1, 1, 0, 0, 0, 0));
                        a.uploadExecutor.execute(new TaskRunnable(a, content, imagesCopy, video, task, 4));
                    }
                }
                break;
        }
    }
}
