/*
 * Show listener that, once the bottom sheet dialog appears, gives the sheet a fixed share of the
 * screen height, expands it and locks it there. It then starts the list load for the
 * CategorySelector. The sheet view is looked up only when the dialog is shown; if it is missing
 * the layout steps are skipped but the list still loads.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.base.BaseActivity;
import app.device.DrawableIds;
import app.util2.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class SheetShowListener implements DialogInterface.OnShowListener
{
    public final BaseActivity host;
    public final CategorySelector behaviorCallback;
    public final View contentView;
    public final BottomSheetDialog dialog;

public SheetShowListener( final BottomSheetDialog dialog, final BaseActivity host, final View contentView, final CategorySelector behaviorCallback) {

        this.dialog = dialog;
        this.host = host;
        this.contentView = contentView;
        this.behaviorCallback = behaviorCallback;
    }

    @Override
    public final void onShow( final DialogInterface dialogInterface) {

        final FrameLayout sheet = (FrameLayout)dialog.findViewById(2131296722);
        final BaseActivity activity = host;
        if (sheet != null)
        {
            // The sheet takes 78% of the screen height.
            final int sheetHeight = Math.round(activity.getResources().getDisplayMetrics().heightPixels * 0.78f);
            final ViewGroup.LayoutParams layoutParams = sheet.getLayoutParams();
            layoutParams.height = sheetHeight;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, 0, 0, 0);
            }

            sheet.setLayoutParams(layoutParams);
            sheet.setBackgroundResource(DrawableIds.bg_activity_link_sheet);
            final View contentView2 = contentView;
            contentView2.setBackgroundColor(-1);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
            // Skipping the collapsed state, turning off drag and hide, and setting the peek to the
            // full height keep the sheet open at that size; setState(3) is STATE_EXPANDED.
            behavior.setFitToContents(true);
            behavior.setSkipCollapsed(true);
            behavior.setDraggable(false);
            behavior.setHideable(false);
            behavior.setGestureInsetBottomIgnored(true);
            behavior.setPeekHeight(sheetHeight);
            behavior.setState(3);

            final ViewGroup.LayoutParams contentParams = contentView2.getLayoutParams();
            if (contentParams != null)
            {
                // -1 is MATCH_PARENT, so the content fills the fixed-height sheet, and
                // requestLayout makes the change take effect.
                contentParams.height = -1;
            }

            contentView2.requestLayout();
        }

        // This runs whether or not the sheet view was found.
        AppUtils.startListLoading(activity, behaviorCallback, true, false);
    }
}
