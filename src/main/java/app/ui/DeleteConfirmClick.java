/*
 * Dialog button handler whose action depends on mode. Modes 0 and 1 pass an ArrayList and a
 * JSONArray to AudioSceneView.startUpload, and mode 1 shows a toast instead when the list is
 * empty. Any other mode submits account deletion on AccountDeletionVerifyActivity: it blocks
 * resubmission, shows a loading dialog and runs an AccountDeletionTask on a new thread.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.account.DialogUtil;
import app.ui.handlers.AccountDeletionTask;

import com.raldevan.app.ui.AccountDeletionVerifyActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** 确认对话框的按钮点击（按 mode 区分）。 */
public final class DeleteConfirmClick implements DialogInterface.OnClickListener {

    /**
     * A JSONArray for modes 0 and 1; for the other modes it is a String cast and passed as the
     * password.
     */
    public final Object data;
    /**
     * An ArrayList for modes 0 and 1; for the other modes it is a String passed as the code.
     */
    public final Serializable list;
    /**
     * An AudioSceneView for modes 0 and 1 and an AccountDeletionVerifyActivity otherwise; a
     * mismatched type fails with ClassCastException.
     */
    public final KeyEvent.Callback target;
    public final int mode;

    public DeleteConfirmClick(KeyEvent.Callback target, Serializable list, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.list = list;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Unlike mode 1, this branch makes no empty-list check.
                ArrayList list = (ArrayList) this.list;
                JSONArray data = (JSONArray) this.data;
                ((AudioSceneView) target).startUpload(list, data);
                break;
            case 1:
                AudioSceneView sceneView = (AudioSceneView) target;
                ArrayList uploadList = (ArrayList) this.list;
                if (uploadList.isEmpty()) {
                    sceneView.showToast(sceneView.getResString(2131886618));
                } else {
                    sceneView.startUpload(uploadList, (JSONArray) this.data);
                }
                break;
            default:
                AccountDeletionVerifyActivity activity = (AccountDeletionVerifyActivity) target;
                // The flag is set and the submit button disabled before any work starts, so the
                // button cannot be tapped again while the task runs.
                activity.submitting = true;
                activity.submitButton.setEnabled(false);
                android.app.Dialog dialog_ = activity.loadingDialog;
                // The dialog is built only when the activity is not finishing and no earlier
                // loading dialog is still showing, so repeated submits reuse the one on screen.
                boolean showLoading = activity.isFinishing() || (dialog_ != null && dialog_.isShowing()) ? false : true;
                if (showLoading) {
                    ProgressBar progressBar = new ProgressBar(activity);
                    float density = activity.getResources().getDisplayMetrics().density;
                    // This is 24dp rounded to the nearest pixel: at density 3, 72 + 0.5 gives
                    // 72px; at 1.5, 36.5 gives 36px.
                    int padding = (int)(density * 24.0f + 0.5f);
                    FrameLayout layout = new FrameLayout(activity);
                    layout.setPadding(padding, padding, padding, padding);
                    // -2 is WRAP_CONTENT, so the spinner keeps its own size and sits centered.
                    layout.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
                    MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
                    builder.setTitle(2131887516);
                    builder.setView(layout);
                    builder.setCancelable(false);
                    // Stored on the activity, where the showing check above finds it on the next
                    // submit.
                    activity.loadingDialog = builder.create();
                    activity.loadingDialog.setCanceledOnTouchOutside(false);
                    activity.loadingDialog.show();
                }
                boolean hasPassword = activity.hasPassword;
                boolean useEmail = activity.useEmail;
                String phone = activity.phone;
                String email = activity.email;
                String areaCode = activity.regionCode;
                String code = (String) this.list;
                String password = (String) this.data;
                AccountDeletionTask task = new AccountDeletionTask(activity, hasPassword, useEmail, email, phone, password, code, password);
                // The deletion request runs off the UI thread, on a thread named
                // account-deletion-verify.
                new Thread(task, "account-deletion-verify").start();
                break;
        }
    }

}
