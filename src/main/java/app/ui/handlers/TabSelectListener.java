/*
 * Click listener whose kind picks one of three actions: opening a media preview, switching tabs in
 * a ProgrammingPanel, or reporting a choice from a bottom sheet. The general constructor stores
 * owner as a KeyEvent.Callback. On click, owner is cast to FeedbackDetailActivity,
 * ProgrammingPanel or BottomSheetDialog according to kind, and container to the matching type. The
 * ProgrammingPanel constructor always sets kind to 1.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.FeedbackMediaPreviewActivity;

import app.background.ProgrammingPanel;
import app.util.IntCallback;

import java.util.ArrayList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The type of container depends on kind. Kind 0 expects an ArrayList for the media preview, kind 1
 * a LinearLayout of tabs, and any other kind an IntCallback, with owner then being a BottomSheetDialog.
 */
public final class TabSelectListener implements View.OnClickListener {
    public final int kind;
    public final int index;
    public final Object container;
    public final KeyEvent.Callback owner;

/**
 * Owner must implement KeyEvent.Callback, as activities and dialogs do, or the cast below throws
 * at construction.
 */
public TabSelectListener( final Object owner, final Object container, final int index, final int kind) {
     this.kind = kind;
     this.owner = (KeyEvent.Callback)owner;
     this.container = container;
     this.index = index;
}

public TabSelectListener( final ProgrammingPanel owner, final int index, final LinearLayout container) {
     kind = 1;
     this.owner = owner;
     this.index = index;
     this.container = container;
}

@Override
public final void onClick( final View v) {
        final int index = this.index;
    final Object container = this.container;
        final KeyEvent.Callback callback = this.owner;
            switch (kind)
            {
                case 0:
                {
                    final Context ui = (FeedbackDetailActivity)callback;
                    // index is the position to open within the media list passed as container.
                    ui.startActivity(FeedbackMediaPreviewActivity.createIntent(ui, (ArrayList)container, index));
                    return;
                }
                case 1:
                {
                    final ProgrammingPanel programmingPanel = (ProgrammingPanel)callback;
                    // Clicking the current tab returns at once, so its actions are not stored and
                    // reloaded.
                    if (programmingPanel.selectedIndex == index)
                    {
                        return;
                    }

                    // Order matters: the current tab's actions are stored before selectedIndex
                    // changes, and only then are the new tab's actions loaded, so each tab keeps
                    // its own set.
                    programmingPanel.storeActions();
                    programmingPanel.selectedIndex = index;
                    programmingPanel.loadActions();
                    int i = 0;

                    // The last child is not a tab, so it is skipped.
                    while (true)
                    {
                        final LinearLayout linearLayout = (LinearLayout)container;
                        // Example: with 5 children, i runs from 0 to 3 and child 4 is never
                        // styled.
                        if (i >= linearLayout.getChildCount() - 1)
                        {
                            return;
                        }

                        final View child = linearLayout.getChildAt(i);
                        // Children that are not a FrameLayout are passed over; each tab
                        // FrameLayout keeps its inner view in its tag.
                        if (child instanceof FrameLayout)
                        {
                            int selected = 0;
                            if (i == index)
                            {
                                selected = 1;
                            }

                            final FrameLayout frameLayout = (FrameLayout)child;
                            // A tab with no tag view skips the fill colour but can still get the
                            // stroke update below.
                            final View view = (View)frameLayout.getTag();
                            if (view != null)
                            {
                                int backgroundColor;
                                if (selected != 0)
                                {
                                    backgroundColor = 654311423;
                                }
                                else
                                {
                                    backgroundColor = 637534208;
                                }

                                view.setBackgroundColor(backgroundColor);
                            }

                            // The stroke is changed only when the background is a
                            // GradientDrawable. It is 1 dp wide as converted by
                            // programmingPanel.dp, with one colour for the selected tab and
                            // another for the rest.
                            if (frameLayout.getBackground() instanceof GradientDrawable)
                            {
                                int strokeColor;
                                if (selected != 0)
                                {
                                    strokeColor = -1;
                                }
                                else
                                {
                                    strokeColor = 1308622847;
                                }

                                ((GradientDrawable)frameLayout.getBackground()).setStroke((int)programmingPanel.dp(1.0f), strokeColor);
                            }
                        }

                        ++i;
                    }
                }
                // The sheet is dismissed before the IntCallback receives the index.
                default:
                    ((BottomSheetDialog)callback).dismiss();
                    ((IntCallback)container).accept(index);
                    return;
            }
    }
}
