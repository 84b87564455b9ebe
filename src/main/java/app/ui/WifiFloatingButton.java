/*
 * Provides a 20dp floating Wi-Fi icon that hosts a horizontal popup of bordered action buttons and
 * a lazily built full-screen dialog. buildPopup picks the popup's buttons from
 * VisibilityBroadcaster's enabled and overallVisible flags as they are when it runs, and
 * createButton gives each button the same border, inner fill and centred icon. showDialog creates
 * the dialog once against the hosting Activity, and updateDialogContent then fills its title, text
 * and buttons according to state. Attaching registers attachCallback with
 * VisibilityBroadcaster.listeners and can switch state to 2; detaching unregisters it and closes
 * the popup and dialog. checkPrivacyConsent runs a callback only when a stored preference allows
 * it, optionally asking the user otherwise.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldevan.app.miniprogram.components.RnCornerButton;
import app.util.InlineHelpers;

import com.raldevan.app.R;
import popup.Dismissible;
import app.account.DialogUtil;
import app.core.AppUtils;
import app.mall.ActionRunnable2;
import app.mall.DismissHandler;
import app.mall.MaintenanceTask;

public final class WifiFloatingButton extends FrameLayout implements Dismissible {

    /**
     * Assigned 0 in the static initializer at the end of the class.
     */
    public static final int DEFAULT_STATE;
    /**
     * Built on the first successful showDialog call and reused afterwards; null until then.
     */
    public Dialog dialog;
    public boolean changable;
    /**
     * One-shot request consumed by onLayout, which clears it and posts a PopupRunnable; detaching
     * also clears it.
     */
    public boolean flagged;
    public final DialogHolder attachCallback;
    public PopupWindow menuPopup;
    /**
     * Starts at 1 and is set to 2 on attach when DialogUtil.wifiSettingsOpen is set;
     * updateDialogContent treats 1 as the single-button layout and any other value as the
     * two-button layout.
     */
    public int state;

    public WifiFloatingButton(Context context) {
        super(context);
        state = 1;
        changable = false;
        flagged = false;
        attachCallback = new DialogHolder(this);
        setClipChildren(false);
        setClipToPadding(false);
        // 20dp converted to pixels for the current screen, e.g. 40px at density 2, used as both
        // width and height.
        int iconSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20.0f,
                getContext().getResources().getDisplayMetrics());
        setLayoutParams(new LayoutParams(iconSize, iconSize));
        ImageView fabIcon = new ImageView(getContext());
        // A failed image load is swallowed, leaving the button without an icon rather than failing
        // construction.
        try { fabIcon.setImageResource(R.drawable.wifi_trans); } catch (Exception ignored) {}
        fabIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both -1 values are MATCH_PARENT, so the icon fills the 20dp square.
        fabIcon.setLayoutParams(new LayoutParams(-1, -1, Gravity.CENTER));
        addView(fabIcon);
        fabIcon.setOnClickListener(new WifiClickListener(this, 0));
        // The popup is built once here, so its buttons reflect the broadcaster flags at
        // construction unless buildPopup is called again.
        buildPopup();
    }

    @Override
    public final void dismissAll() {
        dismissPopup();
        // Exceptions from dismiss are swallowed so a dialog whose window is already gone cannot
        // break dismissal.
        if (dialog != null && dialog.isShowing()) {
            try { dialog.dismiss(); } catch (Exception ignored) {}
        }
    }

    public final void buildPopup() {
        float dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        Context ctx = getContext();
        LinearLayout popupLayout = new LinearLayout(ctx);
        popupLayout.setOrientation(LinearLayout.HORIZONTAL);
        popupLayout.setGravity(Gravity.BOTTOM);
        popupLayout.setBackgroundColor(0);

        // Disabled state shows only the close button; enabled state shows the photo and video
        // buttons when overallVisible is set, then always the open button last.
        if (!VisibilityBroadcaster.enabled) {
            popupLayout.addView(createButton(R.drawable.wifi_close, new PopupRunnable(this, 1), false));
        } else {
            if (VisibilityBroadcaster.overallVisible) {
                popupLayout.addView(createButton(R.drawable.wifi_take_photos, new MaintenanceTask(4), true));
                popupLayout.addView(createButton(R.drawable.wifi_record_video, new MaintenanceTask(5), true));
            }
            popupLayout.addView(createButton(R.drawable.wifi_open, new PopupRunnable(this, 2), false));
        }

        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Sized to its content in both dimensions; the false argument makes it non-focusable.
        menuPopup = new PopupWindow(popupLayout, w, w, false);
        menuPopup.setOutsideTouchable(false);
        menuPopup.setBackgroundDrawable(null);
        menuPopup.setOnDismissListener(null);
    }

    public final FrameLayout createButton(int icon, Runnable callback, boolean addMargin) {
        float density = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // Border, inner fill and icon sizes nest as 28, 24 and 18dp; at density 3 they become 84,
        // 72 and 54px.
        int borderSize = (int) (28.0f * density);
        int innerSize = (int) (24.0f * density);
        int iconSize = (int) (18.0f * density);

        FrameLayout border = new FrameLayout(getContext());
        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(borderSize, borderSize);
        // Only the action buttons get an 8dp right margin; the open and close buttons, which
        // always come last, get none.
        if (addMargin) {
            borderParams.rightMargin = (int) (8.0f * density);
        } else {
            borderParams.rightMargin = 0;
        }
        border.setLayoutParams(borderParams);

        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setCornerRadius(2.0f * density);
        borderDrawable.setColor(0);
        // The stroke is clamped to at least 1px so low densities still draw a border, e.g. density
        // 0.75 would otherwise round to 0. The colour is white at about 30% alpha.
        borderDrawable.setStroke(Math.max(1, (int) (1.0f * density)), 0x4DFFFFFF);
        border.setBackground(borderDrawable);

        FrameLayout inner = new FrameLayout(getContext());
        GradientDrawable innerDrawable = InlineHelpers.shapeDrawable(0);
        innerDrawable.setCornerRadius(1.5f * density);
        // Black at about 15% alpha behind the icon.
        innerDrawable.setColor(0x26000000);
        inner.setBackground(innerDrawable);
        inner.setLayoutParams(new LayoutParams(innerSize, innerSize, Gravity.CENTER));
        border.addView(inner);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setLayoutParams(new LayoutParams(iconSize, iconSize, Gravity.CENTER));
        iconView.setImageResource(icon);
        inner.addView(iconView);

        // The click listener sits on the outer border, so taps anywhere in the 28dp square run the
        // callback.
        border.setOnClickListener(new RunnableClickListener(0, callback));
        return border;
    }

    public final void dismissPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public final void showDialog() {
        Context ctx = getContext();
        Activity act = null;
        // Walk the context chain to find the hosting Activity
        if (ctx != null) {
            // The loop stops at the first Activity found; a context that is not a ContextWrapper
            // ends it with act still null.
            while (ctx instanceof ContextWrapper) {
                if (ctx instanceof Activity) { act = (Activity) ctx; break; }
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
        }
        // Without a live Activity nothing is built, and a later call can try again.
        if (act == null || act.isFinishing()) return;
        // Listeners and views are wired only when the dialog is first created; later calls leave
        // the existing dialog untouched.
        if (dialog == null) {
            dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            View dialogView = LayoutInflater.from(act).inflate(2131493008, null, false);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            // The back key can cancel the dialog, but touches outside it cannot.
            dialog.setCanceledOnTouchOutside(false);

            View btnConfirm = dialogView.findViewById(R.id.btn_wifi_fab_confirm);
            View btnCancel = dialogView.findViewById(R.id.btn_wifi_fab_cancel);
            btnConfirm.setOnClickListener(new ClickRouter(3));
            btnCancel.setOnClickListener(new WifiClickListener(this, 1));
            dialog.setOnDismissListener(new DismissHandler(1, this));
        }
    }

    public final void checkPrivacyConsent(boolean showMessage, Runnable onConsent) {
        app.prefs.AppPrefs prefs = app.prefs.AppPrefs.getInstance(getContext());
        // The preference defaults to true, so a missing key counts as consent and the callback
        // runs at once.
        if (((SharedPreferences) prefs.preferences).getBoolean("privacyConsentRecording", true)) {
            onConsent.run();
        } else if (showMessage) {
            Context ctx = getContext();
            Activity act = null;
            if (ctx != null) {
                while (ctx instanceof ContextWrapper) {
                    if (ctx instanceof Activity) { act = (Activity) ctx; break; }
                    ctx = ((ContextWrapper) ctx).getBaseContext();
                }
            }
            // The prompt is shown only when a non-finishing Activity is found with the same
            // context walk as showDialog; the positive button receives onConsent and prefs, and
            // the negative button receives only prefs.
            if (act != null && !act.isFinishing()) {
                new AlertDialog.Builder(act)
                        .setTitle(2131887457)
                        .setMessage(2131887456)
                        .setPositiveButton(2131887452, new ConfirmClickListener(prefs, 1, onConsent))
                        .setNegativeButton(2131887453, new ActionDialogClickListener(1, prefs))
                        .show();
            }
        }
    }

    public final void updateDialogContent() {
        // This has no effect until showDialog has built the dialog and its layout contains
        // layout_wifi_dialog.
        if (dialog != null) {
            View dialogContent = dialog.findViewById(R.id.layout_wifi_dialog);
            if (dialogContent != null) {
                Context ctx = getContext();
                int currentState = state;
                PopupRunnable onSecondary = new PopupRunnable(this, 6);
                PopupRunnable onPrimary = new PopupRunnable(this, 7);
                TextView titleView = (TextView) dialogContent.findViewById(2131298126);
                TextView descriptionView = (TextView) dialogContent.findViewById(2131298121);
                RnCornerButton secondaryButton = (RnCornerButton) dialogContent.findViewById(2131298124);
                RnCornerButton primaryButton = (RnCornerButton) dialogContent.findViewById(2131298122);
                LinearLayout buttonRow = (LinearLayout) dialogContent.findViewById(2131298119);
                View buttonSpacer = dialogContent.findViewById(2131298118);
                // The title string is formatted with the numeric state value.
                titleView.setText(ctx.getString(2131888279, currentState));
                descriptionView.setText(currentState == 1 ? 2131888277 : 2131888278);
                primaryButton.setText(ctx.getString(currentState == 1 ? 2131886507 : 2131886506));
                primaryButton.applyPressedStyle();
                primaryButton.setOnClickListener(new RunnableClickListener(12, onPrimary));
                // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 36dp at density 2
                // gives 72.5 and then 72px.
                int minHeight = (int) (36.0f * ctx.getResources().getDisplayMetrics().density + 0.5f);
                if (currentState == 1) {
                    // Only the primary button, centred
                    secondaryButton.setVisibility(View.GONE);
                    buttonSpacer.setVisibility(View.GONE);
                    buttonRow.setGravity(Gravity.CENTER);
                    primaryButton.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
                    primaryButton.setMinimumHeight(minHeight);
                    // 132dp minimum width, e.g. 264px at density 2; the early return skips the
                    // two-button setup below.
                    primaryButton.setMinimumWidth((int) (132.0f * ctx.getResources().getDisplayMetrics().density + 0.5f));
                    return;
                }
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(ctx.getString(2131886511));
                secondaryButton.applyNormalStyle();
                secondaryButton.setOnClickListener(new RunnableClickListener(13, onSecondary));
                // In the two-button case the row layout is handed to AppUtils.layoutDualButtons,
                // with the secondary button placed before the primary.
                AppUtils.layoutDualButtons(ctx, buttonRow, buttonSpacer, secondaryButton, primaryButton);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // addIfAbsent keeps repeated attaches from registering the same callback twice.
        VisibilityBroadcaster.listeners.addIfAbsent(attachCallback);
        try {
            boolean enabled = VisibilityBroadcaster.enabled;
            View target = attachCallback.owner;
            // The current enabled value is posted to the callback's owner view so it runs after
            // the attach finishes; any exception here is ignored.
            target.post(new ActionRunnable2(target, enabled, 4));
        } catch (Exception ignored) {}
        // The flag is consumed here, so the switch to state 2 and the posted PopupRunnable happen
        // only once per setting of the flag.
        if (DialogUtil.wifiSettingsOpen) {
            DialogUtil.wifiSettingsOpen = false;
            state = 2;
            post(new PopupRunnable(this, 4));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregistering first stops broadcaster callbacks from reaching a view that is leaving the
        // window.
        VisibilityBroadcaster.listeners.remove(attachCallback);
        flagged = false;
        dismissPopup();
        if (dialog != null && dialog.isShowing()) {
            try { dialog.dismiss(); } catch (Exception ignored) {}
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posting defers the PopupRunnable until after the current layout pass, once the view has
        // its final position.
        if (flagged) {
            flagged = false;
            post(new PopupRunnable(this, 0));
        }
    }

    static {
        DEFAULT_STATE = 0;
    }
}
