/*
 * Restyles an AlertDialog from an OnShowListener, once its views exist, and picks the styling by
 * the int kind fixed in the constructor. Kinds 0, 1 and 7 hand the dialog to window helpers
 * elsewhere. Kinds 2 to 5 apply the shared styling and then recolour whichever standard buttons
 * exist, and kind 6 applies only the shared styling. Every other kind runs a full in-place
 * restyle. That restyle leaves dialogs with custom content to the shared styling; otherwise it
 * centres the title and message, tints the header, adds a single close button and lays out the
 * positive and negative buttons as an equal-width pair.
 */
package app.mall;

import android.content.DialogInterface;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.R;

import app.account.DialogUtil;
import colors.ColorResolver;
import app.device.DrawableIds;

import com.raldevan.app.ui.ProfileVideoDetailActivity;
import androidx.appcompat.app.AlertDialog;

/** Styles a dialog when it is shown; the styling is chosen by kind. */
public final class DialogShowListener2 implements DialogInterface.OnShowListener {

    /**
     * Selects the branch in onShow; values 0 to 7 have their own cases, and any other value,
     * negatives included, takes the default restyle.
     */
    private final int kind;
    /**
     * The dialog that gets styled; onShow reads this field and ignores its DialogInterface
     * argument, so the listener has to be attached to the same dialog it was built with.
     */
    private final AlertDialog dialog;

    public DialogShowListener2(AlertDialog dialog, int kind) { this.kind = kind; this.dialog = dialog; }

    /**
     * AlertDialog.getButton returns null until the dialog has been created, which is why this work
     * waits for onShow and why every button lookup below is null-checked.
     */
    @Override public final void onShow(DialogInterface d) {
        AlertDialog dialog = this.dialog;
        switch (kind) {
            case 0: {
                ShareDialogs.expandWindow(dialog);
                return;
            }
            case 1: {
                ShareDialogs.setupBottomWindow(dialog);
                return;
            }
            case 2: {
                DialogUtil.styleDialog(dialog);
                // The positive and negative buttons get two different fixed colours; a button the
                // dialog doesn't have comes back null and is skipped.
                TextView postiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (postiveButton != null) {
                    postiveButton.setTextColor(-2349530);
                }
                TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(-12629414);
                }
                return;
            }
            case 3: {
                DialogUtil.styleDialog(dialog);
                // Unlike kinds 2, 4 and 5, the positive button here gets its own colour, and the
                // negative button takes the colour those kinds give the positive one.
                TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(-1016548);
                }
                TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(-2349530);
                }
                // Only this kind also colours the neutral button, using the colour the other kinds
                // give the negative button.
                TextView clearAllButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (clearAllButton != null) {
                    clearAllButton.setTextColor(-12629414);
                }
                return;
            }
            // Same shared styling and the same two button colours as kind 2.
            case 4: {
                DialogUtil.styleDialog(dialog);
                TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(-2349530);
                }
                TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(-12629414);
                }
                return;
            }
            // Same shared styling and the same two button colours as kinds 2 and 4.
            case 5: {
                DialogUtil.styleDialog(dialog);
                TextView confirmBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (confirmBtn != null) {
                    confirmBtn.setTextColor(-2349530);
                }
                TextView cancelBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancelBtn != null) {
                    cancelBtn.setTextColor(-12629414);
                }
                return;
            }
            // Shared styling only; no button colour is set here.
            case 6: {
                DialogUtil.styleDialog(dialog);
                return;
            }
            case 7: {
                ProfileVideoDetailActivity.styleBottomDialog(dialog);
                return;
            }
            default: {
                // Dialogs with their own content only get the common styling.
                View decorView = dialog.findViewById(androidx.appcompat.R.id.custom);
                // The instanceof test also rules out a null lookup; a container with at least one
                // child means the dialog supplied its own view, so the title, header and button
                // rework below is skipped.
                if (decorView instanceof ViewGroup && ((ViewGroup) decorView).getChildCount() > 0) {
                    DialogUtil.styleDialog(dialog);
                    return;
                }

                // Repeats the same check under the platform custom id, so a custom view placed
                // under either id is caught.
                View customPanel = dialog.findViewById(android.R.id.custom);
                if (customPanel instanceof ViewGroup && ((ViewGroup) customPanel).getChildCount() > 0) {
                    DialogUtil.styleDialog(dialog);
                    return;
                }

                Context ctx = dialog.getContext();
                TextView titleView = (TextView) dialog.findViewById(R.id.alertTitle);
                TextView msgView = (TextView) dialog.findViewById(android.R.id.message);
                Button postiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // The neutral button is held as a plain View because it is only ever hidden below,
                // never styled.
                View cancelBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                if (titleView != null) {
                    // Both gravity and text alignment are set, so the title stays centred whether
                    // the view aligns by gravity or by its text-alignment attribute.
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                    titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    titleView.getPaint().setFakeBoldText(true);
                    // The title colour comes from a resource through ColorResolver, while the
                    // message below uses a literal colour.
                    titleView.setTextColor(ColorResolver.getColor(ctx, 2131099727));
                    // The 40dp side insets are applied only when the parent supplied
                    // MarginLayoutParams; any other params type leaves the margins alone.
                    // Reassigning the params makes the view lay out again with the new margins.
                    ViewGroup.MarginLayoutParams tp = (titleView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                            ? (ViewGroup.MarginLayoutParams) titleView.getLayoutParams() : null;
                    if (tp != null) {
                        tp.leftMargin = DialogUtil.dp(ctx, 40);
                        tp.rightMargin = DialogUtil.dp(ctx, 40);
                        titleView.setLayoutParams(tp);
                    }
                }

                if (msgView != null) {
                    msgView.setGravity(Gravity.CENTER_HORIZONTAL);
                    msgView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    msgView.setTextColor(-10066330);
                    // Lines are spaced at 1.55 times their normal height, with no extra pixels
                    // added.
                    msgView.setLineSpacing(0f, 1.55f);
                }

                // Header background and padding (8dp sides, 10dp top and bottom) are reapplied on
                // every show. Only the close button is guarded by its tag, so showing the same
                // dialog again adds no second button.
                View header = dialog.findViewById(R.id.topPanel);
                if (header instanceof ViewGroup) {
                    ((ViewGroup) header).setBackgroundColor(-2320);
                    ((ViewGroup) header).setPadding(DialogUtil.dp(ctx, 8), DialogUtil.dp(ctx, 10), DialogUtil.dp(ctx, 8), DialogUtil.dp(ctx, 10));

                    // Add a close button to the header once.
                    if (((ViewGroup) header).findViewWithTag("raldevan_alert_close") == null) {
                        // The background is cleared so only the icon shows, and the platform
                        // cancel string serves as its content description for accessibility.
                        ImageButton closeBtn = new ImageButton(ctx);
                        closeBtn.setTag("raldevan_alert_close");
                        closeBtn.setImageResource(DrawableIds.ic_close_gray);
                        closeBtn.setBackground(null);
                        closeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        closeBtn.setContentDescription(ctx.getString(android.R.string.cancel));
                        // The same 32dp square is used in all three placements below.
                        int sz = DialogUtil.dp(ctx, 32);

                        // A FrameLayout header can hold the button directly on top of the title,
                        // pinned to the end and centred vertically with a 4dp inset.
                        if (header instanceof FrameLayout) {
                            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(sz, sz);
                            flp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                            flp.rightMargin = DialogUtil.dp(ctx, 4);
                            ((ViewGroup) header).addView(closeBtn, flp);
                        } else {
                            // Other header layouts can't overlap children, so the title template
                            // is moved into a new FrameLayout that is inserted at the title's old
                            // index, keeping the header's child order.
                            View titleChild = dialog.findViewById(R.id.title_template);
                            // The parent check ensures indexOfChild gives a real position; if the
                            // title template is missing or sits in another parent, the button is
                            // just appended to the header at 32dp square instead.
                            if (titleChild != null && titleChild.getParent() == header) {
                                // Wrap the title so the button can sit on top of it.
                                int idx = ((ViewGroup) header).indexOfChild(titleChild);
                                ((ViewGroup) header).removeView(titleChild);

                                // The wrapper spans the header width and only grows as tall as its
                                // content.
                                FrameLayout wrap = new FrameLayout(ctx);
                                wrap.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        Gravity.CENTER);
                                // The title fills the wrapper's width, so its centred text stays
                                // centred across the header while the button is drawn over its end
                                // edge.
                                wrap.addView(titleChild, tlp);

                                FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(sz, sz);
                                clp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                                clp.rightMargin = DialogUtil.dp(ctx, 4);
                                wrap.addView(closeBtn, clp);

                                ((ViewGroup) header).addView(wrap, idx);
                            } else {
                                ((ViewGroup) header).addView(closeBtn, new ViewGroup.LayoutParams(sz, sz));
                            }
                        }
                        // The click listener is attached in all three placements, and only when
                        // the button is first created, because the whole block is skipped once the
                        // tagged button exists.
                        closeBtn.setOnClickListener(new DismissClickListener(dialog, 7));
                    }
                }

                // The button bar is taken from the positive button's parent, else from the
                // negative one's; if neither has a ViewGroup parent, none of the layout changes
                // below happen.
                if (postiveButton != null || negativeButton != null) {
                    ViewGroup btnBar = postiveButton != null && postiveButton.getParent() instanceof ViewGroup
                            ? (ViewGroup) postiveButton.getParent()
                            : (negativeButton != null && negativeButton.getParent() instanceof ViewGroup
                            ? (ViewGroup) negativeButton.getParent() : null);
                    if (btnBar != null) {
                        // Bar padding is 22dp on both sides, 12dp on top and 20dp at the bottom.
                        int sideM = DialogUtil.dp(ctx, 22);
                        btnBar.setPadding(sideM, DialogUtil.dp(ctx, 12), sideM, DialogUtil.dp(ctx, 20));
                        // Orientation and centring are forced only for a LinearLayout bar; the
                        // weighted LinearLayout params set below take effect in that kind of
                        // parent.
                        if (btnBar instanceof LinearLayout) {
                            ((LinearLayout) btnBar).setOrientation(LinearLayout.HORIZONTAL);
                            ((LinearLayout) btnBar).setGravity(Gravity.CENTER);
                        }

                        // The boolean tells the shared button styler which of the two buttons it
                        // is given: false for negative, true for positive.
                        DialogUtil.styleButton(negativeButton, false);
                        DialogUtil.styleButton(postiveButton, true);
                        // Hiding the neutral button with GONE frees its space, leaving only the
                        // positive and negative buttons to share the row.
                        if (cancelBtn != null) {
                            cancelBtn.setVisibility(View.GONE);
                        }

                        // The 12dp gap is converted with a button's own context, trying the
                        // negative button first; it stays 0 when neither button is present.
                        int gap = 0;
                        if (negativeButton != null && negativeButton.getContext() != null) {
                            gap = DialogUtil.dp(negativeButton.getContext(), 12);
                        } else if (postiveButton != null && postiveButton.getContext() != null) {
                            gap = DialogUtil.dp(postiveButton.getContext(), 12);
                        }

                        // Two equal-width buttons side by side.
                        if (negativeButton != null) {
                            // A width of 0 with weight 1 gives each button an equal share of the
                            // row's free space; height is fixed at 44dp.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    0, DialogUtil.dp(negativeButton.getContext(), 44), 1f);
                            // Each button takes half the gap only when the other button exists and
                            // is visible. With a gap of 36px, the negative gets an 18px end margin
                            // and the positive an 18px start margin. A lone button gets no margin,
                            // and integer division drops an odd pixel (25px becomes 12 and 12).
                            int negS = (postiveButton != null && postiveButton.getVisibility() == View.VISIBLE) ? (gap / 2) : 0;
                            lp.setMarginEnd(negS);
                            negativeButton.setLayoutParams(lp);
                        }

                        if (postiveButton != null) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    0, DialogUtil.dp(postiveButton.getContext(), 44), 1f);
                            // Mirror of the negative button's rule, applied as a start margin.
                            int posS = (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) ? (gap / 2) : 0;
                            lp.setMarginStart(posS);
                            postiveButton.setLayoutParams(lp);
                        }
                    }
                }
            }
        }
    }
}
