package app.mall;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The comment sheet once shown: it opens fully at 70% of the screen height, and the window
 * resizes for the keyboard so the input row stays above it.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public final Activity activity;
    public final View layout;
    public final View inputRow;
    public final EditText input;
    public final TextView sendButton;

    public DialogShowListener(BottomSheetDialog dialog, Activity activity, View layout, View inputRow, EditText input, TextView sendButton) {
        this.dialog = dialog;
        this.activity = activity;
        this.layout = layout;
        this.inputRow = inputRow;
        this.input = input;
        this.sendButton = sendButton;
    }

    @Override
    public void onShow(DialogInterface d) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        int height = Math.round(activity.getResources().getDisplayMetrics().heightPixels * 0.7f);
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        lp.height = height;
        sheet.setLayoutParams(lp);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
