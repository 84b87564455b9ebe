/*
 * Shows an enterprise application screen that switches between an entry form and a read-only
 * detail view, chosen by the `step` string ("form", "detail", "intro"). onCreate binds every view
 * and listener; onResume then calls loadData, which queues a UiRunnable on a single-thread
 * executor, and submitApply queues an EnterpriseSubmitTask on that same executor, so loads and
 * submits run one at a time in order. The fields `step`, `editMode`, `forceForm` and the stored
 * application JSON objects are shared state, and updateViewState redraws titles, banner, sections
 * and detail rows from them. fillForm and clearForm move data between the JSON objects and the
 * inputs, and buildFormSnapshot records a baseline that handleBack compares against to detect
 * unsaved edits.
 */
package com.raldevan.app.ui;


import app.ui.ButtonCountdownTimer;
import app.ui.DismissRunnable;
import app.ui.UiRunnable;

import app.runner.StringUtils;

import app.ui.handlers.ActionClickListener;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.CheckedChangeListener;
import app.ui.handlers.EnterpriseApplyClickListener;
import app.ui.handlers.EnterpriseApplyCloseListener;
import app.ui.handlers.EnterpriseApplyDialogListener;
import app.ui.handlers.EnterpriseApplyUriCallback;
import app.ui.handlers.EnterpriseSubmitTask;
import app.ui.handlers.ImageLoader;
import app.ui.handlers.LinkSpan;
import app.ui.handlers.RunnableClickListener;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.google.android.material.button.MaterialButton;

import app.api.ApiClient;

import app.base.BaseActivity;

import app.account.DialogUtil;
import app.account.SessionStore;

import app.device.DrawableIds;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class EnterpriseApplyActivity extends BaseActivity {

    public TextView agreementText;

    public MaterialButton bannerAction;

    public TextView bannerMessage;

    /**
     * Starts true in the constructor; updateViewState shows cancelButton only when this is true
     * and the detail status is 1.
     */
    public boolean canWithdraw;

    public MaterialButton cancelButton;

    /**
     * Application shown on the detail step; a status of 1 here blocks enterEditMode and hides
     * editLink, and resetToDetail replaces it with rejectedApply when leaving edit mode.
     */
    public JSONObject currentApply;

    public String displayedLicenseUrl;

    /**
     * Preferred first as the source of form values in both enterEditMode and showLoadedApply.
     */
    public JSONObject draftApply;

    public View draftSection;

    /**
     * Checked second by getRejectedApply, which returns it only when its status is 3.
     */
    public JSONObject pendingApply;

    /**
     * Checked first by getRejectedApply, and also used by resetToDetail to decide whether to go
     * back to the detail step.
     */
    public JSONObject rejectedApply;

    /**
     * Starts as "" in the constructor; updateViewState calls isEmpty on it directly, and a
     * non-empty value on the detail step makes it the banner message.
     */
    public String rejectReason;

    /**
     * Gates enterEditMode and the edit link, and switches the title text on the detail and other
     * non-form steps.
     */
    public boolean rejectedEditable;

    public boolean editMode;

    public View rejectBanner;

    public TextView editLink;

    /**
     * When it holds at least one element, updateViewState switches materialsButton to its
     * alternative label.
     */
    public JSONArray materialsArray;

    /**
     * Registered in the constructor because activity result launchers have to be registered before
     * the activity reaches the started state; picked media is delivered to
     * EnterpriseApplyUriCallback.
     */
    public final ActivityResultLauncher activityLauncher;
    /**
     * Cancelled and set to null in onDestroy so no tick runs after the activity is gone.
     */
    public ButtonCountdownTimer countDownTimer;
    public LinearLayout detailContainer;
    public View detailSection;
    public TextView titleView;
    /**
     * One worker thread, so a load queued by loadData and a submit queued by submitApply never run
     * at the same time; shut down in onDestroy.
     */
    public final ExecutorService executor;
    public boolean agreedToTerms;
    public CheckBox agreeCheckBox;
    /**
     * Baseline produced by buildFormSnapshot; null means there is no baseline, and handleBack then
     * treats the form as unchanged.
     */
    public String formSnapshot;
    public MaterialButton materialsButton;
    public View licenseUploadButton;
    public MaterialButton closeButton;
    /**
     * Set from the needLicense argument of showLoadedApply; keeps saveDraftButton visible and
     * hides the banner action button.
     */
    public boolean forceForm;
    public ImageView licensePreview;
    public View licenseRow;
    public ImageView licenseImage;
    public MaterialButton nextButton;
    public LinearLayout extraFooter;
    public TextView loadingView;
    public String licenseImageUrl;
    public LinearLayout hintContainer;
    public final AtomicBoolean loading;
    /**
     * Step name read by isFormStep and isDetailStep; a value other than "form", "detail" or
     * "intro" hides all three sections and shows only stepHint.
     */
    public String step;
    public TextView[] typeTabs;
    /**
     * Index into both enterpriseTypes and typeTabs; selectType falls back to 0 for any
     * out-of-range value.
     */
    public int selectedType;
    public EditText companyNameInput;
    public View typeSelectorRow;
    public View licensePlaceholder;
    public TextView privacyText;
    public final ArrayList attachments;
    public TextView bannerTitleRef;
    public View licensePreviewContainer;
    public View emptyView;

    public View expandArea;
    public TextView expandArrow;
    public boolean expanded;
    /**
     * When true, onResume skips reloading while on the form or detail step, so text being edited
     * is not overwritten by a reload.
     */
    public boolean skipResumeLoad;
    public long timeoutMillis;

    public EditText legalNameInput;

    public EditText licenseNoInput;

    public EditText legalPersonInput;

    public EditText contactPhoneInput;

    public EditText contactEmailInput;

    public EditText enterpriseCodeInput;

    public MaterialButton submitButton;

    public View introSection;
    public MaterialButton saveDraftButton;
    public EditText contactNameInput;
    public EditText addressInput;
    public String applyTag;
    public EditText remarkInput;
    public final AtomicBoolean saving;

    /**
     * Bundle handed to onCreate, which is null on a fresh start.
     */
    public Bundle savedState;
    public TextView stepHint;

    public SwipeRefreshLayout refreshLayout;
    public long lastLoadTime;
    public TextView statusBadge;
    public View formSection;
    public final AtomicBoolean submitting;
    public View hiddenSection;
    /**
     * Order matches the type tabs and fillForm: index 1 is "INDIVIDUAL", index 2 is
     * "ORGANIZATION", and any other type maps to index 0, "COMPANY".
     */
    public static final String[] enterpriseTypes = {"COMPANY", "INDIVIDUAL", "ORGANIZATION"};

    /**
     * A non-silent load first shows loadingView and hides the refresh layout, or emptyView when
     * the layout has no refresh layout; a silent load leaves the visible views alone. The delayed
     * and silent flags are passed through to the UiRunnable.
     */
    public final void loadData(boolean delayed, boolean silent) {
        if (!silent) {
            this.loadingView.setVisibility(0);
            if (this.refreshLayout != null) {
                this.refreshLayout.setVisibility(8);
            } else {
                this.emptyView.setVisibility(8);
            }
        }
        // Queued on the single-thread executor, so it waits behind any submit that is still
        // running.
        executor.execute(new UiRunnable(this, silent, delayed, 1));
    }

    /**
     * Opens a full-screen dialog that shows the image over a dimmed backdrop with a close button
     * in the corner; a null or blank URL returns before any dialog is created.
     */
    public final void showFullscreenImage(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        String imageUrl = url.trim();
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#E6000000"));
        root.setClickable(true);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int margin = dp(16);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-1, -1);
        imageParams.setMargins(margin, dp(72), margin, dp(32));
        root.addView(imageView, imageParams);
        TextView closeButton = new TextView(this);
        closeButton.setText("×");
        closeButton.setTextColor(-1);
        closeButton.setTextSize(22.0f);
        closeButton.setGravity(17);
        closeButton.setBackgroundResource(DrawableIds.bg_feedback_thumb_close);
        int closeSize = dp(36);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = 8388661;
        closeParams.topMargin = dp(40);
        closeParams.setMarginEnd(dp(16));
        root.addView(closeButton, closeParams);
        // Uses the longer screen side as both decode bounds so the image is not shrunk below
        // either dimension; on a 1080 by 2400 screen both bounds are 2400.
        int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageLoader.loadImage(imageView, imageUrl, maxSize, maxSize, false);
        }
        // A single DismissRunnable is shared by three listeners, so tapping the backdrop, the
        // image or the close button all close the dialog.
        DismissRunnable dismissRunnable = new DismissRunnable(dialog, 1);
        root.setOnClickListener(new RunnableClickListener(dismissRunnable, 0));
        imageView.setOnClickListener(new RunnableClickListener(dismissRunnable, 1));
        closeButton.setOnClickListener(new RunnableClickListener(dismissRunnable, 2));
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // getWindow can return null; when a window exists it is stretched to full size and given a
        // transparent background so only the root's own dim colour shows.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(-1, -1);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    /**
     * Shows either the upload placeholder or the preview container, never both, depending on
     * whether licenseImageUrl has non-blank text; it has to be called after every change to
     * licenseImageUrl, which clearForm and fillForm both do.
     */
    public final void refreshLicensePreview() {
        int hasImage = (this.licenseImageUrl == null || this.licenseImageUrl.trim().isEmpty()) ? 0 : 1;
        this.licensePlaceholder.setVisibility(hasImage != 0 ? 8 : 0);
        View view = this.licensePreviewContainer;
        int visibility = 8;
        if (hasImage != 0) {
            visibility = 0;
        }
        view.setVisibility(visibility);
        if (hasImage != 0) {
            // Loads a 96 dp square thumbnail; the else branch clears the drawable so an earlier
            // image does not stay on screen after the URL is removed.
            ImageLoader.loadImage(this.licensePreview, this.licenseImageUrl, dp(96), dp(96), true);
        } else {
            this.licensePreview.setImageDrawable(null);
        }
    }

    /**
     * A null object or a missing "status" key both give 0, so callers can compare against 1, 3 and
     * so on without null checks; {"status":3} gives 3.
     */
    public static int statusOf(JSONObject apply) {
        return apply == null ? 0 : apply.optInt("status", 0);
    }

    /**
     * Returns rejectedApply when its status is 3, otherwise pendingApply when its status is 3,
     * otherwise null; an object with any other status is never returned.
     */
    public final JSONObject getRejectedApply() {
        if (statusOf(this.rejectedApply) == 3) {
            return this.rejectedApply;
        }
        if (statusOf(this.pendingApply) == 3) {
            return this.pendingApply;
        }
        return null;
    }

    /**
     * A missing field or null text gives "", so the snapshot and the saved-state values never
     * contain null.
     */
    public static String textOf(EditText input) {
        return (input == null || input.getText() == null) ? "" : StringUtils.trimmedText(input);
    }

    /**
     * Locale.US keeps comma grouping whatever the device locale is; 1234567 becomes "1,234,567".
     */
    public static String formatNumber(long value) {
        return String.format(Locale.US, "%,d", Long.valueOf(value));
    }

    public static void setTextOrEmpty(EditText input, String value) {
        if (input != null) {
            input.setText(value == null ? "" : value);
        }
    }

    /**
     * Resets the type tab to index 0 and blanks every input that buildFormSnapshot reads, then
     * drops the license URL and refreshes its preview. The contact email is optional in the layout
     * and is guarded; the other inputs must already have been bound in onCreate.
     * enterpriseCodeInput is left as it is.
     */
    public final void clearForm() {
        selectType(0);
        this.companyNameInput.setText("");
        this.legalNameInput.setText("");
        this.licenseNoInput.setText("");
        this.legalPersonInput.setText("");
        this.contactNameInput.setText("");
        this.contactPhoneInput.setText("");
        if (this.contactEmailInput != null) {
            this.contactEmailInput.setText("");
        }
        this.addressInput.setText("");
        this.remarkInput.setText("");
        this.licenseImageUrl = null;
        refreshLicensePreview();
    }

    /**
     * Multiplies by the screen density and rounds; 16 at a density of 2.75 gives 44 pixels.
     */
    public final int dp(int value) {
        return Math.round(getResources().getDisplayMetrics().density * value);
    }

    /**
     * Does nothing unless rejected editing is allowed and the current status is not 1. Otherwise
     * the form is cleared and filled from the first available source: draft, then rejectedApply,
     * then currentApply.
     */
    public final void enterEditMode() {
        if (!this.rejectedEditable || statusOf(this.currentApply) == 1) {
            return;
        }
        clearForm();
        if (this.draftApply != null) {
            fillForm(this.draftApply);
        } else if (this.rejectedApply != null) {
            fillForm(this.rejectedApply);
        } else if (this.currentApply != null) {
            fillForm(this.currentApply);
        }
        this.editMode = true;
        this.forceForm = true;
        this.step = "form";
        // Opens the extra fields so that every prefilled value can be seen while editing.
        setMoreExpanded(true);
        updateViewState();
        selectType(this.selectedType);
        // Taken last, after filling, so that only changes the user makes afterwards count as
        // unsaved in handleBack.
        this.formSnapshot = buildFormSnapshot();
    }

    /**
     * Views that are absent from the layout are skipped; the arrow text changes with the expanded
     * flag.
     */
    public final void updateExpandToggle() {
        if (this.expandArea != null) {
            this.expandArea.setVisibility(this.expanded ? 0 : 8);
        }
        if (this.expandArrow != null) {
            this.expandArrow.setText(this.expanded ? "˄" : "›");
        }
    }

    /**
     * Sets the starting state: the form step, type index 0, withdrawal allowed, an empty reject
     * reason, and all three busy flags cleared.
     */
    public EnterpriseApplyActivity() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        this.executor = newSingleThreadExecutor;
        this.loading = new AtomicBoolean(false);
        this.attachments = new ArrayList();
        this.canWithdraw = true;
        this.saving = new AtomicBoolean(false);
        this.submitting = new AtomicBoolean(false);
        this.timeoutMillis = 30000L;
        this.lastLoadTime = 0L;
        this.step = "form";
        this.selectedType = 0;
        this.applyTag = "apply";
        this.rejectReason = "";
        this.activityLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new EnterpriseApplyUriCallback(this));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(com.bumptech.glide.d_2.E(base));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch is passed to ApiClient.handleTouchEvent before normal dispatch, and the
        // result of super is returned unchanged.
        ApiClient.handleTouchEvent(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Adds a divider before every row except the first, so n rows get n − 1 dividers. The label
     * has a fixed width and the value takes the remaining width through a weight of 1.
     */
    public final void addDetailRow(int labelRes, String value, boolean multiline) {
        if (this.detailContainer.getChildCount() > 0) {
            View divider = new View(this);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, dp(1));
            dividerParams.setMarginStart(dp(16));
            dividerParams.setMarginEnd(dp(16));
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getColor(2131100630));
            this.detailContainer.addView(divider);
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.setMinimumHeight(dp(52));
        if (multiline) {
            row.setGravity(48);
        } else {
            row.setGravity(16);
        }
        TextView labelView = new TextView(this);
        labelView.setText(labelRes);
        labelView.setTextColor(Color.parseColor("#333333"));
        labelView.setTextSize(14.0f);
        labelView.setMaxLines(2);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(2131165334), -2));
        TextView valueView = new TextView(this);
        // A null or blank value is shown as "—" so that empty rows stay visible; multiline rows
        // allow 8 lines of value instead of 3 and align to the top.
        String text = value == null ? "" : value.trim();
        valueView.setText(text.isEmpty() ? "—" : text);
        valueView.setTextColor(Color.parseColor("#666666"));
        valueView.setTextSize(14.0f);
        if (multiline) {
            valueView.setMaxLines(8);
        } else {
            valueView.setMaxLines(3);
        }
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        valueParams.setMarginStart(dp(8));
        valueView.setLayoutParams(valueParams);
        row.addView(labelView);
        row.addView(valueView);
        this.detailContainer.addView(row);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // Draws the window edge to edge and asks for dark status-bar icons, to suit the light
        // colour applied just above.
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, -1);
        View decor = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
        controller.setAppearanceLightStatusBars(true);
        setContentView(2131492903);
        SessionStore sessionStore = SessionStore.getInstance(this);
        // Without stored user JSON the activity shows a toast, opens the login screen with the
        // saved phone number (null when it is empty) and finishes without binding any views, which
        // is why onResume checks the session again before loading.
        if (!sessionStore.hasUserJson()) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(this, getString(2131887583), 0);
            String phone = SessionStore.getInstance(this).getPhone();
            startActivity(AudioLoginActivity.createStartIntent(this, phone.isEmpty() ? null : phone));
            finish();
        } else {
            this.titleView = (TextView) findViewById(2131296842);
            this.loadingView = (TextView) findViewById(2131296829);
            this.refreshLayout = (SwipeRefreshLayout) findViewById(2131296841);
            this.emptyView = findViewById(2131296837);
            if (this.refreshLayout != null) {
                this.refreshLayout.setColorSchemeResources(2131100632);
                this.refreshLayout.setOnRefreshListener(new EnterpriseApplyUriCallback(this));
                // The swipe refresh is disabled here and again in every updateViewState call, so
                // the refresh listener is not reached by a swipe.
                this.refreshLayout.setEnabled(false);
            }
            this.rejectBanner = findViewById(2131296834);
            this.bannerTitleRef = (TextView) findViewById(2131296836);
            this.bannerMessage = (TextView) findViewById(2131296835);
            this.bannerAction = (MaterialButton) findViewById(2131296833);
            this.introSection = findViewById(2131296821);
            this.formSection = findViewById(2131296818);
            this.detailSection = findViewById(2131296851);
            this.statusBadge = (TextView) findViewById(2131296839);
            this.detailContainer = (LinearLayout) findViewById(2131296852);
            this.cancelButton = (MaterialButton) findViewById(2131296800);
            this.saveDraftButton = (MaterialButton) findViewById(2131296817);
            this.closeButton = (MaterialButton) findViewById(2131296806);
            this.stepHint = (TextView) findViewById(2131296847);
            this.agreementText = (TextView) findViewById(2131296819);
            this.draftSection = findViewById(2131296815);
            this.agreeCheckBox = (CheckBox) findViewById(2131296814);
            this.privacyText = (TextView) findViewById(2131296816);
            this.materialsButton = (MaterialButton) findViewById(2131296820);
            this.editLink = (TextView) findViewById(2131296807);
            this.typeSelectorRow = findViewById(2131296832);
            this.expandArea = findViewById(2131296831);
            this.expandArrow = (TextView) findViewById(2131296830);
            this.contactEmailInput = (EditText) findViewById(2131296802);
            this.hiddenSection = findViewById(2131296809);
            this.enterpriseCodeInput = (EditText) findViewById(2131296808);
            this.nextButton = (MaterialButton) findViewById(2131296838);
            this.addressInput = (EditText) findViewById(2131296799);
            this.remarkInput = (EditText) findViewById(2131296848);
            this.submitButton = (MaterialButton) findViewById(2131296840);
            this.hintContainer = (LinearLayout) findViewById(2131296810);
            this.licensePlaceholder = findViewById(2131296824);
            this.licensePreviewContainer = findViewById(2131296828);
            this.licensePreview = (ImageView) findViewById(2131296827);
            this.licenseUploadButton = findViewById(2131296825);
            this.licenseRow = findViewById(2131296849);
            this.licenseImage = (ImageView) findViewById(2131296850);
            ((ImageButton) findViewById(2131296798)).setOnClickListener(new EnterpriseApplyClickListener(this, 0));
            if (this.editLink != null) {
                this.editLink.setOnClickListener(new EnterpriseApplyClickListener(this, 1));
            }
            // Back presses go through BackPressCallback rather than the default behaviour of
            // finishing the activity.
            getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(7, this));
            this.typeTabs = new TextView[]{(TextView) findViewById(2131296844), (TextView) findViewById(2131296845), (TextView) findViewById(2131296846)};
            for (int i = 0; i < this.typeTabs.length; i = i + 1) {
                final int idx = i;
                // Each tab's listener receives its own index, so a tap selects the matching entry
                // of enterpriseTypes.
                this.typeTabs[i].setOnClickListener(new ActionClickListener(this, idx, 2));
            }
            // Safe this early because selectType touches only the tabs, not the inputs that are
            // bound next.
            selectType(0);
            // Each call sets label, hint, input type and a maximum length on a shared container
            // layout; the limits are 128, 64, 20, 128, 18 and 64 characters.
            this.companyNameInput = bindInputField(2131296801, 2131886721, 2131886722, 1, 128);
            this.contactNameInput = bindInputField(2131296804, 2131886726, 2131886727, 1, 64);
            this.contactPhoneInput = bindInputField(2131296805, 2131886728, 2131886729, 3, 20);
            this.legalNameInput = bindInputField(2131296822, 2131886771, 2131886790, 1, 128);
            this.licenseNoInput = bindInputField(2131296826, 2131886777, 2131886790, 4097, 18);
            this.legalPersonInput = bindInputField(2131296823, 2131886773, 2131886790, 1, 64);
            if (this.contactEmailInput != null) {
                // The email input gets only a 128-character limit; its label and hint come from
                // the layout.
                this.contactEmailInput.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(128)});
            }
            setAgreementLink(this.agreementText, 2131886770);
            setAgreementLink(this.privacyText, 2131886755);
            if (this.nextButton != null) {
                this.nextButton.setOnClickListener(new EnterpriseApplyClickListener(this, 2));
            }
            if (this.agreeCheckBox != null) {
                this.agreeCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
            }
            if (this.materialsButton != null) {
                this.materialsButton.setOnClickListener(new EnterpriseApplyClickListener(this, 3));
            }
            if (this.typeSelectorRow != null) {
                this.typeSelectorRow.setOnClickListener(new EnterpriseApplyClickListener(this, 4));
            }
            // The integer passed to each EnterpriseApplyClickListener selects which action that
            // shared listener class performs for the view, from 0 to 13.
            this.licensePlaceholder.setOnClickListener(new EnterpriseApplyClickListener(this, 5));
            this.licensePreview.setOnClickListener(new EnterpriseApplyClickListener(this, 6));
            this.licenseUploadButton.setOnClickListener(new EnterpriseApplyClickListener(this, 7));
            this.licenseImage.setOnClickListener(new EnterpriseApplyClickListener(this, 8));
            this.bannerAction.setOnClickListener(new EnterpriseApplyClickListener(this, 9));
            this.submitButton.setOnClickListener(new EnterpriseApplyClickListener(this, 10));
            this.cancelButton.setOnClickListener(new EnterpriseApplyClickListener(this, 11));
            if (this.saveDraftButton != null) {
                this.saveDraftButton.setOnClickListener(new EnterpriseApplyClickListener(this, 12));
            }
            if (this.closeButton != null) {
                this.closeButton.setOnClickListener(new EnterpriseApplyClickListener(this, 13));
            }
            // At this point the license URL is still null, so the placeholder is shown and the
            // preview is hidden.
            refreshLicensePreview();
            this.savedState = bundle;
        }
    }

    /**
     * Cancels any countdown, then shutdownNow drops queued loads or submits and interrupts the
     * task that is running.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        this.executor.shutdownNow();
    }

    /**
     * Reloads with a visible loading view on every resume, except when there is no session or when
     * skipResumeLoad is set while on the form or detail step.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!SessionStore.getInstance(this).hasUserJson()) {
            return;
        }
        if (this.skipResumeLoad && (isFormStep() || isDetailStep())) {
            return;
        }
        loadData(false, false);
    }

    /**
     * Writes the step flags, the selected type and every form text under "ea_" keys; a null
     * license URL is stored as "".
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ea_step", this.step);
        outState.putBoolean("ea_force", this.forceForm);
        outState.putBoolean("ea_edit", this.editMode);
        outState.putBoolean("ea_agree", this.agreedToTerms);
        outState.putBoolean("ea_more", this.expanded);
        outState.putInt("ea_type", this.selectedType);
        outState.putString("ea_company", textOf(this.companyNameInput));
        outState.putString("ea_cname", textOf(this.contactNameInput));
        outState.putString("ea_cphone", textOf(this.contactPhoneInput));
        outState.putString("ea_cemail", textOf(this.contactEmailInput));
        outState.putString("ea_ecode", textOf(this.enterpriseCodeInput));
        outState.putString("ea_legal", textOf(this.legalNameInput));
        outState.putString("ea_licno", textOf(this.licenseNoInput));
        outState.putString("ea_lperson", textOf(this.legalPersonInput));
        outState.putString("ea_addr", textOf(this.addressInput));
        outState.putString("ea_remark", textOf(this.remarkInput));
        outState.putString("ea_licurl", this.licenseImageUrl == null ? "" : this.licenseImageUrl);
    }

    // Leaves the current step, asking for confirmation when the form has unsaved changes.
    public final void handleBack(boolean finishOnBack) {
        if (isDetailStep()) {
            finish();
        } else if (isFormStep() && this.editMode) {
            boolean dirty = this.formSnapshot != null && !this.formSnapshot.equals(buildFormSnapshot());
            if (dirty) {
                DialogUtil.showConfirmDialog(this,
                        getString(2131886734),
                        getString(2131886732),
                        getString(2131886733),
                        getString(2131886731),
                        null,
                        new EnterpriseApplyDialogListener(this, 2));
            } else {
                resetToDetail();
            }
        } else if (isFormStep() && "form".equals(this.step)) {
            boolean dirty = this.formSnapshot != null && !this.formSnapshot.equals(buildFormSnapshot());
            if (dirty) {
                DialogUtil.showConfirmDialog(this,
                        getString(2131886734),
                        getString(2131886732),
                        getString(2131886733),
                        getString(2131886731),
                        null,
                        new EnterpriseApplyDialogListener(this, 1));
            } else {
                finish();
            }
        } else if (isFormStep() && (this.editMode || this.forceForm)) {
            boolean dirty = this.formSnapshot != null && !this.formSnapshot.equals(buildFormSnapshot());
            if (dirty) {
                DialogUtil.showConfirmDialog(this,
                        getString(2131886734),
                        getString(2131886732),
                        getString(2131886733),
                        getString(2131886731),
                        null,
                        new EnterpriseApplyCloseListener(this, finishOnBack));
                return;
            }
            if (finishOnBack) {
                finish();
            } else {
                resetToDetail();
            }
        } else if (finishOnBack) {
            finish();
        } else {
            resetToDetail();
        }
    }

    /**
     * Each field container must hold a label and an EditText with the shared child IDs; the length
     * filter replaces any filters the EditText already had.
     */
    public final EditText bindInputField(int containerId, int labelText, int hintText, int inputType, int maxLength) {
        View container = findViewById(containerId);
        TextView label = (TextView) container.findViewById(2131296813);
        EditText field = (EditText) container.findViewById(2131296812);
        label.setText(labelText);
        field.setHint(hintText);
        field.setInputType(inputType);
        field.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
        return field;
    }

    public final void setAgreementLink(TextView textView, int base) {
        if (textView == null) {
            return;
        }
        String prefix = getString(base);
        String text = getString(2131886896);
        android.text.SpannableStringBuilder ssb = new android.text.SpannableStringBuilder(prefix);
        if (!prefix.endsWith(" ") && !prefix.endsWith("\u00a0")) {
            ssb.append(' ');
        }
        int start = ssb.length();
        ssb.append(text);
        ssb.setSpan(new LinkSpan(1, this), start, ssb.length(), 33);
        textView.setText(ssb);
        // LinkMovementMethod is needed for taps on the span to reach it, and a highlight colour of
        // 0 removes the coloured flash when the link is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    // Serialized form contents, compared later to detect unsaved edits.
    public final String buildFormSnapshot() {
        // A null URL and a blank one both become "", so clearing the image and never setting it
        // give the same snapshot.
        String licUrl = this.licenseImageUrl != null ? this.licenseImageUrl.trim() : "";
        // Field order and the "\n" separators are fixed, so changing either makes every stored
        // snapshot compare unequal. The license number is upper-cased and the email lower-cased,
        // so case-only edits to those two fields never mark the form dirty. enterpriseCodeInput
        // is not part of the snapshot, so edits to it are never seen as changes. An untouched
        // COMPANY form gives "0" followed by ten empty values, joined by ten "\n".
        return selectedType + "\n"
                + textOf(this.companyNameInput) + "\n"
                + textOf(this.legalNameInput) + "\n"
                + textOf(this.licenseNoInput).toUpperCase(Locale.US) + "\n"
                + textOf(this.legalPersonInput) + "\n"
                + textOf(this.contactNameInput) + "\n"
                + textOf(this.contactPhoneInput) + "\n"
                + textOf(this.contactEmailInput).toLowerCase(Locale.US) + "\n"
                + textOf(this.addressInput) + "\n"
                + textOf(this.remarkInput) + "\n"
                + licUrl;
    }

    /**
     * Disables the submit button first so that a second tap cannot queue another submit. An
     * out-of-range type index falls back to 0, "COMPANY", and every text is trimmed while the
     * license number is also upper-cased. The contact email and the enterprise code are not among
     * the values passed to the task.
     */
    public final void submitApply() {
        this.submitButton.setEnabled(false);
        int idx = (this.selectedType >= 0 && this.selectedType < 3) ? this.selectedType : 0;
        String entType = enterpriseTypes[idx];
        String company = StringUtils.trimmedText(this.companyNameInput);
        String legal = StringUtils.trimmedText(this.legalNameInput);
        String licenseNo = this.licenseNoInput.getText().toString().trim().toUpperCase();
        String legalPerson = StringUtils.trimmedText(this.legalPersonInput);
        String contactName = StringUtils.trimmedText(this.contactNameInput);
        String contactPhone = StringUtils.trimmedText(this.contactPhoneInput);
        String address = StringUtils.trimmedText(this.addressInput);
        String remark = StringUtils.trimmedText(this.remarkInput);
        String licUrl = this.licenseImageUrl != null ? this.licenseImageUrl.trim() : "";
        EnterpriseSubmitTask submitTask = new EnterpriseSubmitTask(this, entType, company, contactName, contactPhone, legal, licenseNo, legalPerson, address, remark, licUrl);
        executor.execute(submitTask);
    }

    /**
     * Fills the form from the given application, or else from the draft, or else from the status-3
     * application, and then resets agreement and the expanded fields. When updatePanel is false no
     * view state is redrawn and that is left to the caller; the snapshot is always retaken last to
     * serve as the new baseline.
     */
    public final void showLoadedApply(JSONObject apply, boolean needLicense, boolean updatePanel) {
        clearForm();
        if (apply != null) {
            fillForm(apply);
        } else if (this.draftApply != null) {
            fillForm(this.draftApply);
        } else if (getRejectedApply() != null) {
            fillForm(getRejectedApply());
        }
        this.editMode = false;
        this.forceForm = needLicense;
        this.step = "form";
        this.agreedToTerms = false;
        if (this.agreeCheckBox != null) {
            this.agreeCheckBox.setChecked(false);
        }
        setMoreExpanded(false);
        if (updatePanel) {
            updateViewState();
            selectType(this.selectedType);
        }
        this.formSnapshot = buildFormSnapshot();
    }

    /**
     * editMode is read before it is cleared, because only a reset that leaves edit mode while
     * rejectedApply exists goes back to the detail step and shows rejectedApply; every other case
     * finishes the activity.
     */
    public final void resetToDetail() {
        boolean wasEditMode = this.editMode;
        this.editMode = false;
        this.forceForm = false;
        this.formSnapshot = null;
        this.agreedToTerms = false;
        if (this.agreeCheckBox != null) {
            this.agreeCheckBox.setChecked(false);
        }
        setMoreExpanded(false);
        clearForm();
        if (wasEditMode && this.rejectedApply != null) {
            this.currentApply = this.rejectedApply;
            this.step = "detail";
            updateViewState();
        } else {
            finish();
        }
    }

    /**
     * Redraws the whole screen from the current fields, so it can be called again after any state
     * change without building up views.
     */
    public final void updateViewState() {
        boolean isDetail = isDetailStep();
        boolean isForm = isFormStep();
        if (isDetail) {
            titleView.setText(rejectedEditable ? 2131886823 : 2131886730);
        } else if (isForm) {
            titleView.setText(editMode ? 2131886738 : 2131886750);
        } else {
            titleView.setText(rejectedEditable ? 2131886823 : 2131886822);
        }
        if (editLink != null) {
            // The edit link appears only on the detail step, when editing is allowed and the
            // status is not 1.
            editLink.setVisibility(isDetail && rejectedEditable && statusOf(currentApply) != 1 ? View.VISIBLE : View.GONE);
        }
        // The banner shows on the detail step when a reject reason is present, or on a form in
        // edit mode; when both could apply, the edit-mode text takes priority.
        boolean hasReason = isDetail && !rejectReason.isEmpty();
        boolean showBanner = hasReason || (isForm && editMode);
        rejectBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
        if (showBanner) {
            rejectBanner.setBackgroundResource(DrawableIds.bg_enterprise_apply_reject_banner);
            if (bannerTitleRef != null) {
                bannerTitleRef.setTextColor(Color.parseColor("#D97706"));
            }
            bannerMessage.setTextColor(Color.parseColor("#666666"));
        }
        if (isForm && editMode) {
            if (bannerTitleRef != null) {
                bannerTitleRef.setText(2131886738);
            }
            bannerMessage.setText(2131886737);
            bannerAction.setVisibility(View.GONE);
        } else if (hasReason) {
            if (bannerTitleRef != null) {
                bannerTitleRef.setText(2131886781);
            }
            bannerMessage.setText(rejectReason);
            bannerAction.setVisibility(View.GONE);
        } else if (showBanner) {
            if (bannerTitleRef != null) {
                bannerTitleRef.setText(2131886816);
            }
            // Looks for a reason in "rejectReason" first and then in "adminRemark", and uses a
            // default string when both are blank.
            JSONObject rejectedForBanner = getRejectedApply();
            String reason = "";
            reason = rejectedForBanner != null ? rejectedForBanner.optString("rejectReason", "").trim() : reason;
            if (reason.isEmpty() && rejectedForBanner != null) {
                reason = rejectedForBanner.optString("adminRemark", "").trim();
            }
            String display = reason.isEmpty() ? getString(2131886808) : reason;
            bannerMessage.setText(display);
            bannerAction.setVisibility(forceForm ? View.GONE : View.VISIBLE);
        }
        boolean showIntro = "intro".equals(step);
        boolean showForm = isForm;
        boolean showDetail = isDetail;
        if (introSection != null) {
            introSection.setVisibility(showIntro ? View.VISIBLE : View.GONE);
        }
        formSection.setVisibility(showForm ? View.VISIBLE : View.GONE);
        detailSection.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        // The step hint is shown only when none of the intro, form or detail sections is visible.
        stepHint.setVisibility((showIntro || showForm || showDetail) ? View.GONE : View.VISIBLE);
        if (showForm) {
            if (submitButton != null) {
                submitButton.setText(editMode ? 2131886819 : 2131886817);
            }
        }
        if (saveDraftButton != null) {
            // Save-draft appears only on a form that is in edit mode or forced; the draft section
            // appears on any form outside edit mode.
            saveDraftButton.setVisibility(showForm && (editMode || forceForm) ? View.VISIBLE : View.GONE);
        }
        if (draftSection != null) {
            draftSection.setVisibility(showForm && !editMode ? View.VISIBLE : View.GONE);
        }
        if (hiddenSection != null) {
            hiddenSection.setVisibility(View.GONE);
        }
        View quickFillArea = findViewById(2131296811);
        if (quickFillArea != null) {
            quickFillArea.setVisibility(showForm && editMode ? View.VISIBLE : View.GONE);
        }
        // Styles the tabs again and syncs the expand arrow, because the form section may have just
        // become visible.
        if (showForm) {
            selectType(selectedType);
            updateExpandToggle();
        }
        if (materialsButton != null) {
            boolean hasAttachments = materialsArray != null && materialsArray.length() > 0;
            materialsButton.setText(hasAttachments ? 2131886767 : 2131886766);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);
        }
        // Maps status 2, 1, 3 and 4 to their own label and colours; any other value, including a
        // missing status read as 0, gets the default label.
        if (showDetail) {
            JSONObject detailApply = currentApply != null ? currentApply : new JSONObject();
            int status = detailApply.optInt("status", 0);
            if (status == 2) {
                statusBadge.setText(2131886811);
                statusBadge.setBackgroundResource(DrawableIds.bg_enterprise_apply_status_ok);
                statusBadge.setTextColor(Color.parseColor("#1B8A4A"));
            } else if (status == 1) {
                // Status 1 counts as a materials update when "materialsUpdate" is true, the number
                // 1 or the string "1", or when "applyType" equals "MATERIALS_UPDATE" ignoring
                // case; {"status":1,"materialsUpdate":"1"} selects the update label.
                boolean isUpdate = statusOf(currentApply) == 1 && currentApply != null;
                if (isUpdate) {
                    Object update = currentApply.opt("materialsUpdate");
                    isUpdate = (update instanceof Boolean && (Boolean) update)
                            || (update instanceof Number && ((Number) update).intValue() == 1)
                            || "1".equals(String.valueOf(update))
                            || "MATERIALS_UPDATE".equalsIgnoreCase(currentApply.optString("applyType", "").trim());
                }
                statusBadge.setText(isUpdate ? 2131886813 : 2131886815);
                statusBadge.setBackgroundResource(DrawableIds.bg_enterprise_apply_status_pending);
                statusBadge.setTextColor(Color.parseColor("#FE7105"));
            } else if (status == 3) {
                statusBadge.setText(2131886816);
                statusBadge.setBackgroundResource(DrawableIds.bg_enterprise_apply_status_reject);
                statusBadge.setTextColor(Color.parseColor("#D32F2F"));
            } else if (status == 4) {
                statusBadge.setText(2131886812);
                statusBadge.setBackgroundResource(DrawableIds.bg_enterprise_apply_status_pending);
                statusBadge.setTextColor(Color.parseColor("#666666"));
            } else {
                statusBadge.setText(2131886814);
                statusBadge.setBackgroundResource(DrawableIds.bg_enterprise_apply_status_pending);
                statusBadge.setTextColor(Color.parseColor("#666666"));
            }
            // Rows are removed before being added again so that repeated calls do not duplicate
            // them.
            detailContainer.removeAllViews();
            // Reads "enterpriseType" and falls back to "enterpriseTypeText"; known codes and the
            // listed labels are mapped to localized text, and any other value is shown trimmed as
            // it is.
            String rawType = detailApply.optString("enterpriseType", detailApply.optString("enterpriseTypeText", ""));
            String t = rawType == null ? "" : rawType.trim().toUpperCase();
            String typeText;
            if ("COMPANY".equals(t) || "企业".equals(rawType)) {
                typeText = getString(2131886826);
            } else if ("INDIVIDUAL".equals(t) || "个体工商户".equals(rawType) || "个体".equals(rawType)) {
                typeText = getString(2131886827);
            } else if ("ORGANIZATION".equals(t) || "其他组织".equals(rawType)) {
                typeText = getString(2131886828);
            } else {
                typeText = rawType == null ? "" : rawType.trim();
            }
            addDetailRow(2131886745, typeText, false);
            addDetailRow(2131886721, detailApply.optString("companyName", ""), false);
            addDetailRow(2131886771, detailApply.optString("legalName", ""), false);
            addDetailRow(2131886777, detailApply.optString("licenseNo", ""), false);
            addDetailRow(2131886773, detailApply.optString("legalPerson", ""), false);
            addDetailRow(2131886726, detailApply.optString("contactName", ""), false);
            addDetailRow(2131886728, detailApply.optString("contactPhone", ""), false);
            addDetailRow(2131886723, detailApply.optString("contactEmail", ""), false);
            addDetailRow(2131886716, detailApply.optString("businessAddress", ""), true);
            addDetailRow(2131886833, detailApply.optString("userRemark", ""), true);
            // The trimmed URL is remembered for the full-screen viewer, and the license row is
            // hidden with its drawable cleared when the URL is blank.
            String licUrl = detailApply.optString("licenseImageUrl", "").trim();
            displayedLicenseUrl = licUrl;
            if (!licUrl.isEmpty()) {
                licenseRow.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(licenseImage, licUrl, dp(320), dp(180), false);
            } else {
                licenseRow.setVisibility(View.GONE);
                licenseImage.setImageDrawable(null);
            }
            // Withdrawal is offered only for status 1 while canWithdraw is true; the close button
            // is always hidden on the detail step.
            cancelButton.setVisibility(status == 1 && canWithdraw ? View.VISIBLE : View.GONE);
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }
        // Removes any extra footer that was added earlier and forgets it, so the detail section
        // starts clean on each redraw.
        if (detailSection instanceof ViewGroup && extraFooter != null) {
            ViewGroup footer = (ViewGroup) detailSection;
            footer.removeView(extraFooter);
            extraFooter = null;
        }
        // The hint text is rebuilt on each call and is shown only on a form outside edit mode.
        boolean showHint = showForm && !editMode;
        if (hintContainer == null) {
            return;
        }
        hintContainer.removeAllViews();
        if (!showHint) {
            hintContainer.setVisibility(View.GONE);
            return;
        }
        hintContainer.setVisibility(View.VISIBLE);
        TextView hintText = new TextView(this);
        hintText.setText(2131886746);
        hintText.setTextSize(13.0f);
        hintText.setLineSpacing(0.0f, 1.35f);
        hintText.setTextColor(Color.parseColor("#8A8580"));
        hintContainer.addView(hintText);
    }

    public final boolean isFormStep() {
        return "form".equals(step);
    }

    public final boolean isDetailStep() {
        return "detail".equals(step);
    }

    /**
     * Does nothing before the tabs exist; an out-of-range index becomes 0, so selectType(5)
     * selects the first tab. The active tab gets the accent colour and bold type, and the rest get
     * the plain colour and normal type.
     */
    public final void selectType(int index) {
        if (typeTabs == null || typeTabs.length == 0) {
            return;
        }
        if (index < 0 || index >= typeTabs.length) {
            index = 0;
        }
        selectedType = index;
        int activeColor = getColor(2131100632);
        int inactiveColor = getColor(2131099727);
        for (int i = 0; i < typeTabs.length; i = i + 1) {
            TextView tab = typeTabs[i];
            if (tab != null) {
                boolean active = i == index;
                tab.setSelected(active);
                tab.setTextColor(active ? activeColor : inactiveColor);
                tab.setTypeface(null, active ? 1 : 0);
                tab.refreshDrawableState();
                tab.invalidate();
            }
        }
    }

    /**
     * A null source leaves the form as it is. The type is matched case-insensitively, and an
     * unknown or missing type selects tab 0.
     */
    public final void fillForm(JSONObject src) {
        if (src == null) {
            return;
        }
        String rawType = src.optString("enterpriseType", "").trim().toUpperCase(Locale.US);
        int typeIdx = "INDIVIDUAL".equals(rawType) ? 1 : "ORGANIZATION".equals(rawType) ? 2 : 0;
        selectType(typeIdx);
        companyNameInput.setText(src.optString("companyName", "").trim());
        legalNameInput.setText(src.optString("legalName", "").trim());
        licenseNoInput.setText(src.optString("licenseNo", "").trim());
        legalPersonInput.setText(src.optString("legalPerson", "").trim());
        contactNameInput.setText(src.optString("contactName", "").trim());
        contactPhoneInput.setText(src.optString("contactPhone", "").trim());
        if (contactEmailInput != null) {
            // Falls back to the "email" key when "contactEmail" is blank.
            String email = src.optString("contactEmail", "").trim();
            if (email.isEmpty()) {
                email = src.optString("email", "").trim();
            }
            contactEmailInput.setText(email);
        }
        addressInput.setText(src.optString("businessAddress", "").trim());
        // Falls back to "enterpriseRemark" when "userRemark" is blank.
        String remark = src.optString("userRemark", "").trim();
        if (remark.isEmpty()) {
            remark = src.optString("enterpriseRemark", "").trim();
        }
        remarkInput.setText(remark);
        // A blank URL is stored as null, so refreshLicensePreview shows the placeholder again.
        String licUrl = src.optString("licenseImageUrl", "").trim();
        if (!licUrl.isEmpty()) {
            licenseImageUrl = licUrl;
            refreshLicensePreview();
        } else {
            licenseImageUrl = null;
            refreshLicensePreview();
        }
    }

    /**
     * Stores the flag and updates the expand area and arrow at once, so the two never disagree.
     */
    public final void setMoreExpanded(boolean value) {
        expanded = value;
        updateExpandToggle();
    }

}
