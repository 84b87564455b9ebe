package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.api.ApiClient;
import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.ResultInfo;
import app.prefs.AppPrefs;
import app.util.StringCallback;
import app.util2.AppUtils;
import app.ui.handlers.CategorySelector;

/**
 * Dialog builders and styling shared by the screens, the privacy-consent checks, and the session
 * checks that ask the server whether the stored login is still valid.
 */
public final class DialogUtil {
    /** True while a dialog shown through this class is on screen. */
    public static volatile boolean dialogShowing;
    /** True while the Wi-Fi settings screen opened from the camera prompt is in front. */
    public static volatile boolean wifiSettingsOpen;
    public static volatile boolean active;

    private DialogUtil() {}

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---- builders -------------------------------------------------------------------------

    public static MaterialAlertDialogBuilder createBuilder(Context context) {
        return new MaterialAlertDialogBuilder(context);
    }

    public static MaterialAlertDialogBuilder createDialogBuilder(Context context) {
        return createBuilder(context);
    }

    public static MaterialAlertDialogBuilder newBuilder(Context context) {
        return createBuilder(context);
    }

    /** Shows the built dialog, styled, and tracks it in dialogShowing. */
    public static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        track(dialog);
        dialog.show();
        styleDialog(dialog);
        return dialog;
    }

    public static AlertDialog showDialog(AlertDialog.Builder builder) {
        return show(builder);
    }

    private static void track(Dialog dialog) {
        dialogShowing = true;
        dialog.setOnDismissListener(d -> dialogShowing = false);
    }

    public static boolean isDialogShowing(Activity activity) {
        return dialogShowing;
    }

    /** A two-button dialog: a null title or button text leaves that part out. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String negativeText,
            String positiveText, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negativeText, positiveText, true, true, negativeListener, positiveListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String negativeText,
            String positiveText, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negativeText, positiveText, null, positiveListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String negativeText,
            String positiveText, boolean cancelable, boolean cancelOnTouchOutside,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return null;
        MaterialAlertDialogBuilder builder = createBuilder(context);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        if (positiveText != null) builder.setPositiveButton(positiveText, positiveListener);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        track(dialog);
        dialog.show();
        styleDialog(dialog);
        return dialog;
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String negativeText,
            String positiveText, boolean cancelable, boolean cancelOnTouchOutside,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negativeText, positiveText, cancelable, cancelOnTouchOutside,
                negativeListener, positiveListener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String negativeText,
            String positiveText, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negativeText, positiveText, null, positiveListener);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String negativeText,
            String positiveText, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negativeText, positiveText, negativeListener, positiveListener);
    }

    /** Unlike the other forms, this one takes the confirm text before the cancel text, as its caller passes them. */
    public static AlertDialog showDialog(Context context, String title, String message, String positiveText,
            String negativeText, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negativeText, positiveText, null, positiveListener);
    }

    public static AlertDialog showConfirmDialogRes(Context context, int titleRes, int messageRes, int negativeRes,
            int positiveRes, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, context.getString(titleRes), context.getString(messageRes),
                context.getString(negativeRes), context.getString(positiveRes), null, positiveListener);
    }

    /** Resource ids; 0 leaves that part out. */
    public static AlertDialog showAlertDialog(Context context, int titleRes, int messageRes, int negativeRes,
            int positiveRes, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, titleRes != 0 ? context.getString(titleRes) : null,
                messageRes != 0 ? context.getString(messageRes) : null,
                negativeRes != 0 ? context.getString(negativeRes) : null,
                positiveRes != 0 ? context.getString(positiveRes) : null, null, positiveListener);
    }

    /** A one-line input dialog; the positive button hands the text to the callback. */
    public static AlertDialog showInputDialog(Context context, String title, String message, String hint, String text,
            int inputType, int maxLength, String negativeText, String positiveText, StringCallback callback) {
        EditText editText = new EditText(context);
        editText.setInputType(inputType);
        if (hint != null) editText.setHint(hint);
        if (maxLength > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (text != null) {
            editText.setText(text);
            editText.setSelection(editText.length());
        }
        styleInput(editText);
        FrameLayout frame = new FrameLayout(context);
        int side = dp(context, 24);
        frame.setPadding(side, dp(context, 8), side, 0);
        frame.addView(editText);
        MaterialAlertDialogBuilder builder = createBuilder(context);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        builder.setView(frame);
        if (negativeText != null) builder.setNegativeButton(negativeText, null);
        builder.setPositiveButton(positiveText, (d, which) -> {
            if (callback != null) callback.accept(editText.getText().toString());
        });
        return show(builder);
    }

    // ---- styling --------------------------------------------------------------------------

    /** Rounded white panel with a dimmed background. */
    public static void styleDialog(Dialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(dialog.getContext(), 16));
        window.setBackgroundDrawable(background);
        window.setDimAmount(0.5f);
    }

    /** Primary buttons are filled red with white text, secondary ones grey on light grey. */
    public static void styleButton(Button button, boolean primary) {
        if (button == null) return;
        Context context = button.getContext();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(context, 20));
        background.setColor(primary ? 0xFFDC2626 : 0xFFF0F0F0);
        button.setBackground(background);
        button.setTextColor(primary ? Color.WHITE : 0xFF3F3F46);
        button.setAllCaps(false);
        int h = dp(context, 16);
        button.setPadding(h, 0, h, 0);
    }

    public static void styleInput(EditText editText) {
        if (editText == null) return;
        Context context = editText.getContext();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(context, 8));
        background.setColor(0xFFF5F5F5);
        background.setStroke(dp(context, 1), 0xFFE0E0E0);
        editText.setBackground(background);
        int h = dp(context, 12);
        editText.setPadding(h, dp(context, 10), h, dp(context, 10));
        editText.setTextColor(0xFF18181B);
        editText.setHintTextColor(0xFF9CA3AF);
    }

    public static void styleEditText(EditText editText) {
        styleInput(editText);
    }

    /** A boolean theme attribute, or the default when the theme does not set it. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    // ---- tag chips ------------------------------------------------------------------------

    public static Chip createChip(Context context, String label, boolean checked) {
        // A tap doesn't toggle the check: the chip shows only what AppUtils.showChips marks.
        Chip chip = new Chip(context) {
            @Override
            public void toggle() {
            }
        };
        chip.setText(label);
        chip.setCheckable(true);
        chip.setChecked(checked);
        chip.setChipBackgroundColor(ColorStateList.valueOf(checked ? 0xFFFEE2E2 : 0xFFF3F4F6));
        chip.setTextColor(checked ? 0xFFDC2626 : 0xFF3F3F46);
        return chip;
    }

    public static Chip createTagChip(Context context, String label, boolean selected) {
        return createChip(context, label, selected);
    }

    public static boolean isTagSelected(String tag, ArrayList<String> selected) {
        if (tag == null || selected == null) return false;
        for (String s : selected) {
            if (s != null && s.trim().equalsIgnoreCase(tag.trim())) return true;
        }
        return false;
    }

    /** Marks which suggested "#tag" chips of the group are selected: those whose tag is in tags. */
    public static void renderChips(ChipGroup group, List tags) {
        AppUtils.showChips(group, tags);
    }

    /** The product-link picker loads its list again, from the first page. */
    public static void reload(CategorySelector selector) {
        AppUtils.startListLoading(selector.activity, selector, true, false);
    }

    // ---- privacy consent ------------------------------------------------------------------

    /** True until the user agreed to the privacy policy. */
    public static boolean needsPrivacyConsent(Context context) {
        SharedPreferences prefs = (SharedPreferences) AppPrefs.getInstance(context).prefs;
        return !prefs.getBoolean("privacyPolicyAgreed", false);
    }

    public static boolean shouldShowPrivacyConsent(Context context) {
        return needsPrivacyConsent(context);
    }

    // ---- session checks (network; call off the main thread) --------------------------------

    /** Refreshes the stored user; flag set when the server rejected the login. */
    public static ResultInfo fetchProfile(SessionStore store) {
        String token = store.getToken();
        if (token == null || token.isEmpty()) return new ResultInfo(false, false, null, null);
        ApiResult result = ApiClient.fetchUserInfo(token);
        if (result.success && result.json != null) {
            store.saveUserJson(result.json);
            return new ResultInfo(true, false, null, token);
        }
        boolean rejected = MallApi.isLoginExpiredMessage(result.message);
        return new ResultInfo(false, rejected, result.message, null);
    }

    public static ResultInfo checkSession(SessionStore store) {
        return fetchProfile(store);
    }

    /** The user's token when the server still accepts it (value), else not successful. */
    public static ResultInfo request(SessionStore store) {
        ResultInfo info = fetchProfile(store);
        return info.success ? new ResultInfo(true, false, null, store.getToken()) : info;
    }

    /**
     * Syncs the stored user with the server. flag: the login was rejected; hasMessage with
     * message: the token to keep.
     */
    public static ResultInfo syncUserInfo(SessionStore store) {
        ResultInfo info = fetchProfile(store);
        if (!info.success) return info;
        String token = store.getToken();
        return new ResultInfo(true, false, token, token);
    }

    /** Refreshes the stored user and the mall profile; a rejected login clears the session. */
    public static void syncSession(SessionStore store) {
        ResultInfo info = fetchProfile(store);
        if (info.flag) {
            ((SharedPreferences) store.target).edit().clear().apply();
            return;
        }
        if (info.success) {
            ApiResult profile = MallApi.getProfile(store.getToken());
            if (profile.success && profile.json != null) {
                MallApi.syncUserProfile(profile.json, store);
            }
        }
    }

    /**
     * Fetches an audio-device firmware file from datUrl: its bytes become the result's payload,
     * with one unnamed entry per track of its track table; the token, when given, goes along as
     * Authorization.
     */
    public static app.account.ApiResult fetchOtaInfo(String openid, String datId, String token, String datUrl) {
        if (datUrl == null || datUrl.trim().isEmpty()) {
            return new app.account.ApiResult(false, (byte[]) null, null, null, "missing firmware url");
        }
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(datUrl.trim()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (token != null && !token.isEmpty()) connection.setRequestProperty("Authorization", token);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new app.account.ApiResult(false, (byte[]) null, null, null, "HTTP " + code);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.io.InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            // The file opens with the device's track table (as DeviceController.playTrack reads
            // it): 170 slots of 3 bytes in 512, a track in each non-zero slot.
            byte[] data = out.toByteArray();
            java.util.ArrayList<String> tracks = new java.util.ArrayList<>();
            for (int at = 0; data.length >= 512 && at + 2 < 512; at += 3) {
                if ((data[at] | data[at + 1] | data[at + 2]) != 0) tracks.add("");
            }
            String[] stages = tracks.toArray(new String[0]);
            JSONObject info = new JSONObject();
            info.put("datId", datId != null ? datId : "");
            info.put("size", out.size());
            return new app.account.ApiResult(out.size() > 0, out.toByteArray(), info, stages,
                    out.size() > 0 ? null : "empty firmware");
        } catch (Exception e) {
            return new app.account.ApiResult(false, (byte[]) null, null, null, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The inline OTA's download: the same fetch, with the arguments in the caller's order. */
    public static app.account.ApiResult download(String url, String fileName, String version, String checksum) {
        return fetchOtaInfo(checksum, fileName, version, url);
    }
}
