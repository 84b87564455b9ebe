package app.ui.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.device.DrawableIds;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.raldevan.app.R;

/**
 * {@link DialogInterface.OnShowListener} with two behaviours selected by {@link #kind}:
 * <ul>
 *   <li>kind=0 — styles the bottom sheet of a {@link BottomSheetDialog} and expands it.</li>
 *   <li>any other kind — focuses an {@link EditText} and shows the soft keyboard.</li>
 * </ul>
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    /**
     * kind 0 selects the sheet styling; every other value takes the keyboard path. target and
     * extra must match the chosen kind, or the casts in onShow throw ClassCastException.
     */
    public final int               kind;
    public final KeyEvent.Callback target;   // BottomSheetDialog (kind=0) or EditText
    public final Object            extra;    // View (kind=0) or Context

    public BottomSheetShowListener(KeyEvent.Callback target, Object extra, int kind) {
        this.kind   = kind;
        this.target = target;
        this.extra  = extra;
    }

    @Override public void onShow(DialogInterface dialog) {
        switch (kind) {
        case 0: // bottom-sheet styling
            BottomSheetDialog d = (BottomSheetDialog) target;
            FrameLayout sheet = d.findViewById(R.id.design_bottom_sheet);
            // If the dialog has no design_bottom_sheet view, the whole step is skipped, including
            // the header background.
            if (sheet != null) {
                sheet.setBackgroundResource(DrawableIds.bg_activity_link_sheet);
                // extra is a View that gets a white background
                View header = (View) extra;
                // extra must be a non-null View for kind 0, or this call throws
                // NullPointerException.
                header.setBackgroundColor(Color.WHITE);
                BottomSheetBehavior<FrameLayout> behavior =
                        BottomSheetBehavior.from(sheet);
                behavior.setFitToContents(true);
                behavior.setSkipCollapsed(true);
                behavior.setGestureInsetBottomIgnored(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            break;
        default: // focus EditText + show IME
            EditText editText = (EditText) target;
            // A null target skips both focus and keyboard, but extra must then be a Context.
            if (editText != null) {
                editText.requestFocus();
                Context ctx = (Context) extra;
                InputMethodManager imm = (InputMethodManager)
                        ctx.getSystemService("input_method");
                // Focus is requested first because showSoftInput acts on the view that holds input
                // focus.
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
            break;
        }
    }
}
