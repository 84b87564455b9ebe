/*
 * Finishes setting up a dialog at the moment it is shown, in one of two ways picked by kind. Kind
 * 0 styles an AlertDialog and its EditText, then gives the positive button an
 * ActionClickListener2, so a press goes to that listener instead of the dialog's default handling
 * that dismisses it. Other kinds size a bottom sheet's frame to its item count and open it fully
 * expanded.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.raldevan.app.ui.ProfileInfoActivity;

import app.account.DialogUtil;
import app.device.DrawableIds;
import app.mall.ActionClickListener2;

import java.util.ArrayList;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    /**
     * Kind 0 expects host to be a ProfileInfoActivity, dialog a AlertDialog and content an EditText. Any
     * other kind expects host to be an BottomSheetDialog sheet, dialog a AppCompatActivity and content an ArrayList.
     */
    public final int kind;
    public final Object host;
    public final Object dialog;
    public final Object content;

    public DialogShowListener2(Object host, Object dialog, Object content, int kind) {
        this.kind = kind;
        this.host = host;
        this.dialog = dialog;
        this.content = content;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object items = this.content;
        Object coins = this.dialog;
        Object coinDisplay = this.host;
        switch (this.kind) {
            case 0:
                int defaultCode = ProfileInfoActivity.DEFAULT_CODE;
                ProfileInfoActivity activity = (ProfileInfoActivity) coinDisplay;
                AlertDialog appdialog = (AlertDialog) coins;
                DialogUtil.styleDialog(appdialog);
                EditText editText = (EditText) items;
                DialogUtil.styleInput(editText);
                // This has to run in onShow, because getButton returns the button only after the
                // dialog is created; -1 is the positive button.
                appdialog.getButton(-1).setOnClickListener(new ActionClickListener2(activity, editText, appdialog, 7));
                return;
            default:
                BottomSheetDialog sheetdialog = (BottomSheetDialog) coinDisplay;
                // The frame is looked up by resource id; when it is missing, the sheet keeps its
                // default size and behaviour.
                FrameLayout frameLayout = (FrameLayout) sheetdialog.findViewById(2131296722);
                if (frameLayout != null) {
                    AppCompatActivity baseactivity = (AppCompatActivity) coins;
                    float screenHeight = baseactivity.getResources().getDisplayMetrics().heightPixels;
                    int maxHeight = Math.round(0.62f * screenHeight);
                    int minHeight = Math.round(0.28f * screenHeight);
                    int itemHeight = Math.round(84.0f * baseactivity.getResources().getDisplayMetrics().density);
                    int headerHeight = Math.round(120.0f * baseactivity.getResources().getDisplayMetrics().density);
                    // Height is items times 84dp plus a 120dp header, clamped between 28% and 62%
                    // of screen height. On a 2000px screen at density 2, 3 items give 3*168+240 =
                    // 744, inside 560..1240; 10 items give 1920, cut to 1240; an empty list gives
                    // 240, raised to 560.
                    int sheetHeight = Math.min(maxHeight, Math.max(minHeight, (((ArrayList) items).size() * itemHeight) + headerHeight));
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    layoutParams.height = sheetHeight;
                    frameLayout.setLayoutParams(layoutParams);
                    frameLayout.setBackgroundResource(DrawableIds.bg_activity_link_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);
                    // Peek height equals the sheet height and collapsing is skipped, so the sheet
                    // never rests at a partial peek; state 3 opens it expanded.
                    behavior.setFitToContents(true);
                    behavior.setSkipCollapsed(true);
                    behavior.setPeekHeight(sheetHeight);
                    behavior.setState(3);
                }
                return;
        }
    }
}
