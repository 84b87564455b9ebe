/*
 * Shows the signed-in user's profile (avatar, nickname, signature, gender, birthday, region,
 * contact and account number) and routes edits to it. refreshViews merges the SessionStore user
 * JSON with the cached profile JSON through ordered fallback chains, then renders. Working field
 * values are kept beside saved copies so a refresh never overwrites unsaved edits. Clicks, picker
 * changes and activity results go to helper listener and callback classes selected by an integer
 * code, and background work runs through postBackground on one single-thread executor. saveProfile
 * persists a new profile and re-renders, while saveAvatar prepares an avatar data URI and posts it
 * through MallApi.
 */
package com.raldevan.app.ui;

import app.account.SessionStore;
import app.base.BaseActivity;
import app.ui.handlers.ProfileInfoRunnable;
import app.ui.handlers.DialogShowListener;
import app.ui.handlers.MultiTaskRunnable;
import app.ui.handlers.PickerChangeListener;
import app.ui.handlers.ProfileActionListener;
import app.ui.handlers.ProfileInfoCallback;
import app.ui.handlers.ProfilePhotoMenuListener;
import app.ui.handlers.ProfileTask;
import app.ui.handlers.UiTask2;
import app.image.CornerTransform;
import app.mall.ApiResult;
import app.mall.AppExecutors;
import app.mall.AvatarUtils;
import app.mall.ConditionalRunnable;
import app.mall.CountryCodes;
import app.mall.DialogDismissListener;
import app.mall.MaintenanceTask;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.media2.ImageUtils;
import colors.ColorResolver;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.webbridge.JsBridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;
import app.util.InlineHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ProfileInfoActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * Single thread, so tasks posted through postBackground run one at a time in submission order;
     * it is shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Working values shown in the rows; the saved* fields below hold the last loaded values, and
     * refreshViews compares the two sets to detect unsaved edits.
     */
    public String nickname = "";
    public String signature = "";
    /**
     * DEFAULT_CODE (0) means no gender; parseGender only ever yields 0, 1 or 2.
     */
    public int genderCode = DEFAULT_CODE;
    public String birthday = "";
    public String savedNickname = "";
    public String savedSignature = "";
    public int savedGenderCode = DEFAULT_CODE;
    public String savedBirthday = "";
    public ImageView avatarView;
    public TextView nicknameView, phoneView, raldevanNoView, signatureView, genderView, regionView;
    public TextView birthdayView, accountView;
    /**
     * Read from SessionStore in onCreate and replaced in saveProfile; may be null, and every
     * reader checks for that.
     */
    public JSONObject profileJson;
    /**
     * Avatar version first read from SessionStore.getAvatarVersion; passed to
     * MallApi.resolveTimestamp when the remote avatar is loaded.
     */
    public long localEditTime;
    /**
     * When true, onResume skips its background refreshes and loadAvatar uses the cached local
     * avatar file without checking how recent the edit is.
     */
    public boolean profileStale;
    /**
     * Launchers are registered during field initialization, which the activity result API requires
     * to happen before the activity reaches STARTED; each routes its result to ProfileInfoCallback
     * with its own code.
     */
    public final ActivityResultLauncher photoPickLauncher = registerForActivityResult(
        new ActivityResultContracts.PickVisualMedia(), new ProfileInfoCallback(this, 0)
    );

    /**
     * Content URI handed to the camera; kept in onSaveInstanceState and restored in onCreate so an
     * in-flight capture's target survives recreation of the activity.
     */
    public Uri cameraUri;
    public final ActivityResultLauncher cameraLauncher = registerForActivityResult(
        new ActivityResultContracts.TakePicture(), new ProfileInfoCallback(this, 2)
    );

    public final ActivityResultLauncher cropLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ProfileInfoCallback(this, 3)
    );

    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(), new ProfileInfoCallback(this, 4)
    );
    public boolean pendingSave;

    /**
     * Drops the task once the activity is finishing or destroyed. After onDestroy has shut the
     * executor down, execute throws RejectedExecutionException, and the catch absorbs it.
     */
    public final void postBackground(Runnable runnable) {
        if (isFinishing() || isDestroyed()) return;
        try {
            executor.execute(runnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs the views bound in onCreate, since phoneView and the others are dereferenced. Called
     * from onCreate, onResume and saveProfile.
     */
    public final void refreshViews() {
        SessionStore store = SessionStore.getInstance(this);
        JSONObject userInfo = store.getUserJson();
        JSONObject profile = profileJson;
        // Contact line fallback: user contactTel, phone, userName (each through maskPhone, so a
        // non-numeric userName gives ""), then the profile's pre-masked mobileMasked as-is, then
        // the profile mobile.
        String phone = "";

        if (userInfo != null) {
            phone = maskPhone(userInfo.optString("contactTel", ""));
            if (phone.isEmpty()) {
                phone = maskPhone(userInfo.optString("phone", ""));
            }
            if (phone.isEmpty()) {
                phone = maskPhone(userInfo.optString("userName", ""));
            }
        }

        if (phone.isEmpty() && profile != null) {
            phone = profile.optString("mobileMasked", "").trim();
            if (phone.isEmpty()) {
                phone = maskPhone(profile.optString("mobile", ""));
            }
        }

        // With no phone number at all, an email is masked in the order profile emailMasked,
        // profile email, user email, user mail; if every one is empty the row shows "—".
        if (phone.isEmpty()) {
            String email = "";
            if (profile != null) {
                email = profile.optString("emailMasked", "").trim();
                if (email.isEmpty()) {
                    email = maskEmail(profile.optString("email", ""));
                }
            }
            if (email.isEmpty() && userInfo != null) {
                email = maskEmail(userInfo.optString("email", ""));
                if (email.isEmpty()) {
                    email = maskEmail(userInfo.optString("mail", ""));
                }
            }
            phone = email.isEmpty() ? "—" : email;
        }

        String nick = "";
        int genderCode = DEFAULT_CODE;
        // Nickname and gender are only resolved when user JSON exists; otherwise they stay "" and
        // DEFAULT_CODE.
        if (userInfo != null) {
            nick = profileJson != null ? AvatarUtils.getNickname(profileJson) : null;
            if (nick == null || nick.isEmpty()) nick = userInfo.optString("nickName", "");
            if (nick.isEmpty()) nick = userInfo.optString("nickname", "");
            if (nick.isEmpty()) nick = userInfo.optString("userName", "");
            if (nick.isEmpty()) nick = "";
            genderCode = profileJson != null
                ? parseGender(profileJson) : parseGender(userInfo);
        }

        String sig = profileJson != null
            ? cleanText(profileJson.optString("signature", "")) : "";
        String birthday = "";
        // The user's birthday or birthDate is the base value, and a non-empty profile birthday
        // replaces it. A value parseBirthday can read is normalized to yyyy-MM-dd; an unreadable
        // one is shown as cleaned.
        if (userInfo != null) {
            birthday = cleanText(userInfo.optString("birthday", ""));
            if (birthday.isEmpty()) birthday = cleanText(userInfo.optString("birthDate", ""));
        }
        birthday = cleanText(birthday);
        final String profileBirthday = profileJson != null
            ? cleanText(profileJson.optString("birthday", "")) : "";
        if (!profileBirthday.isEmpty()) birthday = profileBirthday;
        birthday = cleanText(birthday);
        if (!birthday.isEmpty()) {
            String parsed = parseBirthday(birthday);
            if (parsed != null) birthday = parsed;
        }

        // Profile raldevanNo, then raldevan_no, then the same two keys in the user JSON; "—"
        // doubles as the not-found marker checked on the next step.
        String raldevanNo = "—";
        if (profileJson != null) {
            raldevanNo = profileJson.optString("raldevanNo", "").trim();
            if (raldevanNo.isEmpty()) raldevanNo = profileJson.optString("raldevan_no", "").trim();
            if (raldevanNo.isEmpty()) raldevanNo = "—";
        }
        if ("—".equals(raldevanNo) && userInfo != null) {
            String fromUser = userInfo.optString("raldevanNo", "").trim();
            if (fromUser.isEmpty()) fromUser = userInfo.optString("raldevan_no", "").trim();
            if (!fromUser.isEmpty()) raldevanNo = fromUser;
        }

        // Only take over the loaded values while there are no unsaved local edits
        if (nickname.equals(savedNickname)
            && signature.equals(savedSignature)
            && this.genderCode == savedGenderCode
            && this.birthday.equals(savedBirthday)) {
            // The saved copies move with the working ones, so both sets compare equal again and
            // the next refresh may update them too. While they differ, neither set is touched.
            nickname = nick;
            signature = sig;
            this.genderCode = genderCode;
            this.birthday = birthday;
            savedNickname = nick;
            savedSignature = sig;
            savedGenderCode = genderCode;
            savedBirthday = birthday;
        }

        phoneView.setText(phone);
        if (raldevanNoView != null) raldevanNoView.setText(raldevanNo);
        refreshRegion();
        bindProfileFields();
        loadAvatar();
    }

    /**
     * Prefers the cached local file when a local path exists and either profileStale is set or
     * MallApi.isRecent accepts the stored local edit time. If no cached file resolves, it falls
     * through to the remote load with the session key and the resolved version.
     */
    public final void loadAvatar() {
        SessionStore store = SessionStore.getInstance(this);
        String localPath = store.getLocalAvatarPath();
        if (localPath != null && (profileStale || MallApi.isRecent(store.getLocalEditTime()))) {
            File cached = AvatarUtils.cachedAvatarFile(localPath);
            if (cached != null) {
                AvatarUtils.loadLocalAvatar(avatarView, cached);
                return;
            }
        }
        String token = AvatarUtils.sessionKeyOf(store);
        long version = MallApi.resolveTimestamp(profileJson, localEditTime);
        AvatarUtils.loadAvatarThen(avatarView, profileJson, token, version,
            new ProfileTask(this, 7), true);
    }

    /**
     * Accepts a number or a numeric string. For example, "gender":"2" gives 2, while "gender":3,
     * "abc", null or a missing key give DEFAULT_CODE.
     */
    public static int parseGender(JSONObject source) {
        if (source == null || !source.has("gender") || source.isNull("gender")) return DEFAULT_CODE;
        // Integer.MIN_VALUE is a sentinel for "not readable as int". In that case the raw value's
        // string form is parsed, and a parse failure returns DEFAULT_CODE.
        int value = source.optInt("gender", Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) {
            try {
                value = Integer.parseInt(String.valueOf(source.opt("gender")));
            } catch (NumberFormatException ignored) {
                return DEFAULT_CODE;
            }
        }
        return value == 1 || value == 2 ? value : DEFAULT_CODE;
    }

    public final void bindProfileFields() {
        // An empty signature shows the hint text in the lighter color. Gender 0 shows an empty
        // label, and the birthday is shown as stored.
        String displayNick = nickname.isEmpty() ? getString(R.string.not_set) : nickname;
        nicknameView.setText(displayNick);
        if (signature.isEmpty()) {
            signatureView.setText(R.string.hint_signature);
            signatureView.setTextColor(0xFFB0AAA4);
        } else {
            signatureView.setText(signature);
            signatureView.setTextColor(0xFF4A4540);
        }
        genderView.setText(genderCode == 1 ? getString(R.string.gender_male)
            : genderCode == 2 ? getString(R.string.gender_female) : "");
        birthdayView.setText(birthday);
    }

    public final void refreshRegion() {
        if (regionView == null) return;
        SessionStore store = SessionStore.getInstance(this);
        // Region label comes from the country code resolved from the profile and session. An empty
        // name shows "—".
        String code = CountryCodes.resolveCountryCode(profileJson, store);
        String label = CountryCodes.resolveCountryName(this, code);
        regionView.setText(label.isEmpty() ? "—" : label);
    }

    /**
     * Each reflective step sits in its own try, so a private field missing on a given platform
     * version skips only that step. The divider height falls back to the setSelectionDividerHeight
     * method.
     */
    public final void styleNumberPicker(NumberPicker picker) {
        int textColor = ColorResolver.getColor(this, R.color.text_primary);
        // Hide the selection divider through NumberPicker's private fields
        try {
            Field f = NumberPicker.class.getDeclaredField("mSelectionDivider");
            f.setAccessible(true);
            f.set(picker, new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ignored) {
        }
        try {
            Field f = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            f.setAccessible(true);
            f.setInt(picker, 0);
        } catch (Exception ignored) {
            try {
                Method m = NumberPicker.class
                    .getDeclaredMethod("setSelectionDividerHeight", int.class);
                m.setAccessible(true);
                m.invoke(picker, 0);
            } catch (Exception ignored2) {
            }
        }
        try {
            Field f = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            f.setAccessible(true);
            Object paint = f.get(picker);
            if (paint instanceof Paint) ((Paint) paint).setColor(textColor);
        } catch (Exception ignored) {
        }
        // The inner EditText gets the text color and size too, and is made non-focusable and
        // non-clickable so values can only be scrolled, never typed.
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setTextColor(textColor);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                editText.setFocusable(false);
                editText.setClickable(false);
                editText.setLongClickable(false);
            }
        }
        picker.invalidate();
    }

    /**
     * Keeps the month and day pickers within the allowed range: the month is capped at maxMonth in
     * maxYear, and the day at the month length, further capped at maxDay in maxYear/maxMonth. For
     * example, February 2024 gives 29; if that is also the max year and month with maxDay 10, the
     * cap is 10.
     */
    public final void updateDayPicker(NumberPicker yearPicker, NumberPicker monthPicker,
                                      NumberPicker dayPicker,
                                      int maxYear, int maxMonth, int maxDay, int preferredDay) {
        int year = yearPicker.getValue();
        int monthCap = year == maxYear ? maxMonth : 12;
        int month = monthPicker.getValue();
        if (month < 1) month = 1;
        if (month > monthCap) month = monthCap;
        // The listener is detached while min, max and value change so the reconfiguration does not
        // trigger it, then re-attached with the current bounds.
        monthPicker.setOnValueChangedListener(null);
        // Clearing displayed values first keeps the picker on plain numbers for the new range.
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(monthCap);
        monthPicker.setValue(month);
        monthPicker.setOnValueChangedListener(new PickerChangeListener(this,
            yearPicker, monthPicker, dayPicker, maxYear, maxMonth, maxDay, 1));

        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Day 1 of the chosen month (Calendar months are 0-based) so getActualMaximum reports that
        // month's length.
        cal.set(year, month - 1, 1);
        int dayCap = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == maxYear && month == maxMonth) {
            dayCap = Math.min(dayCap, maxDay);
        }
        // A positive preferredDay wins over the picker's current value; either is then clamped
        // into 1..dayCap.
        int dayVal = preferredDay > 0 ? preferredDay : dayPicker.getValue();
        if (dayVal < 1) dayVal = 1;
        if (dayVal > dayCap) dayVal = dayCap;
        dayPicker.setOnValueChangedListener(null);
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(dayCap);
        dayPicker.setValue(dayVal);
        styleNumberPicker(monthPicker);
        styleNumberPicker(dayPicker);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(d_2.E(base));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        // Draws edge-to-edge with dark status bar icons; the two inset listeners then apply the
        // system bar insets to the root and the scroll content.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        AudioAppUtils.applyStatusBarColor(getWindow(), 0);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(R.layout.activity_profile_info);
        View root = findViewById(R.id.profile_info_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new CornerTransform(21));
        View scrollView = findViewById(R.id.scroll_content);
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, new ProfileInfoCallback(this, 5));

        ImageButton back = findViewById(R.id.btn_back);
        back.setOnClickListener(new ProfileActionListener(this, 7));

        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        phoneView = findViewById(R.id.tv_phone);
        raldevanNoView = findViewById(R.id.tv_raldevan_no);
        signatureView = findViewById(R.id.tv_signature);
        genderView = findViewById(R.id.tv_gender);
        regionView = findViewById(R.id.tv_region);
        birthdayView = findViewById(R.id.tv_birthday);

        accountView = findViewById(R.id.tv_account);

        findViewById(R.id.row_avatar).setOnClickListener(new ProfileActionListener(this, 0));
        avatarView.setOnClickListener(new ProfileActionListener(this, 1));

        // The first render uses the cached profile and avatar version; a separate named thread
        // then runs the prefetch task through ConditionalRunnable.
        SessionStore store = SessionStore.getInstance(this);
        profileJson = store.getProfile();
        localEditTime = store.getAvatarVersion();
        refreshViews();
        ProfileTask prefetchTask = new ProfileTask(this, 0);
        new Thread(new ConditionalRunnable(0, prefetchTask), "mall-region-label-prefetch").start();

        findViewById(R.id.row_nickname).setOnClickListener(new ProfileActionListener(this, 2));
        findViewById(R.id.row_signature).setOnClickListener(new ProfileActionListener(this, 3));
        findViewById(R.id.row_gender).setOnClickListener(new ProfileActionListener(this, 4));
        findViewById(R.id.row_region).setOnClickListener(new ProfileActionListener(this, 5));
        accountView.setOnClickListener(new ProfileActionListener(this, 6));
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshViews();
        if (profileStale) return;
        SessionStore store = SessionStore.getInstance(this);
        if (store.hasUserJson()) {
            String phone = store.getPhone();
            if (phone != null && !phone.isEmpty()) {
                postBackground(new MultiTaskRunnable(this, phone, store, 5));
            }
        }
        if (!profileStale) {
            SessionStore store2 = SessionStore.getInstance(this);
            if (store2.hasUserJson()) {
                postBackground(new UiTask2(this, 23, store2));
            }
        }
    }

    @Override
    public final void onDestroy() {
        // shutdown lets queued tasks finish but rejects new ones; postBackground guards against
        // that.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * The profile JSON, avatar version and local edit time are written with the same timestamp,
     * using commit rather than apply so the write is done before the store is read again below.
     */
    public final void saveProfile(JSONObject profile) {
        profileJson = profile;
        SessionStore store = SessionStore.getInstance(this);
        long now = System.currentTimeMillis();
        ((SharedPreferences) store.target).edit().putString("mall_profile_json", profile.toString())
            .putLong("mall_profile_avatar_version", now)
            .putLong("mall_profile_local_edit_at", now).commit();
        // After persisting, the profile is merged into the user info, a maintenance task is posted
        // to the main thread, JsBridge.dispatchRefreshToAll is called, and a store task receives
        // the profile on the background executor.
        store.mergeUserInfo(profile);
        AppExecutors.mainHandler.post(new MaintenanceTask(0));
        JsBridge.dispatchRefreshToAll();
        AppExecutors.backgroundExecutor.execute(new app.mall.MultiTaskRunnable(store, 0, profile));
        long clientVersion = store.getAvatarVersion();
        // A zero stored version falls back to the current time so localEditTime is never 0 after a
        // save.
        if (clientVersion == 0) clientVersion = System.currentTimeMillis();
        localEditTime = clientVersion;
        refreshViews();
        // Reports RESULT_OK to the caller whenever the profile was saved.
        setResult(RESULT_OK);
    }

    public static String maskEmail(String email) {
        if (email == null) return "";
        String trimmed = email.trim();
        int at = trimmed.indexOf('@');
        if (at <= 0) return "";
        String local = trimmed.substring(0, at);
        String domain = trimmed.substring(at);
        if (local.length() <= 2) return local.substring(0, 1) + "***" + domain;
        return local.substring(0, 2) + "***" + domain;
    }

    /**
     * Treats blank, "null", "undefined" (any case) and the two listed fixed strings as no value,
     * returning "".
     */
    public static String cleanText(String text) {
        if (text == null) return "";
        String trimmed = text.trim();
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)
            || "undefined".equalsIgnoreCase(trimmed)
            || "未设置".equals(trimmed) || "未知".equals(trimmed)) return "";
        return trimmed;
    }

    /**
     * An 11-digit number starting with 1 keeps its first three digits, then "****", then
     * InlineHelpers.appendFrom from index 7. Any other all-digit string of at least 7 digits uses
     * length minus 4 as the start index. Anything else gives "", which the callers treat as no
     * phone.
     */
    public static String maskPhone(String raw) {
        if (raw == null) return "";
        String p = raw.trim();
        if (p.length() == 11 && p.matches("^1\\d{10}$"))
            return InlineHelpers.appendFrom(7, p, new StringBuilder().append(p.substring(0, 3)).append("****"));
        if (p.length() >= 7 && p.matches("^\\d+$")) {
            StringBuilder masked = new StringBuilder().append(p.substring(0, 3)).append("****");
            return InlineHelpers.appendFrom(p.length() - 4, p, masked);
        }
        return "";
    }

    /**
     * Checks the yyyy-MM-dd shape, the 1800..2200 year range and the field ranges, then asks a
     * non-lenient Calendar to accept the date.
     */
    public static boolean isValidDate(String ymd) {
        if (ymd == null || ymd.length() != 10) return false;
        if (ymd.charAt(4) != '-' || ymd.charAt(7) != '-') return false;
        try {
            int y = Integer.parseInt(ymd.substring(0, 4));
            int m = Integer.parseInt(ymd.substring(5, 7));
            int d = Integer.parseInt(ymd.substring(8, 10));
            if (y < 1800 || y > 2200 || m < 1 || m > 12 || d < 1 || d > 31) return false;
            Calendar cal = Calendar.getInstance(Locale.US);
            cal.setLenient(false);
            cal.set(Calendar.YEAR, y);
            cal.set(Calendar.MONTH, m - 1);
            cal.set(Calendar.DAY_OF_MONTH, d);
            // Forcing the computation makes the non-lenient Calendar throw on an impossible date
            // such as "2023-02-30"; the catch turns that into false.
            cal.getTimeInMillis();
            return cal.get(Calendar.YEAR) == y
                && cal.get(Calendar.MONTH) == m - 1
                && cal.get(Calendar.DAY_OF_MONTH) == d;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns yyyy-MM-dd or null. Input whose first ten characters already form a valid dashed
     * date is cut to those ten, with no zone conversion: "1990-05-07T23:30:00+08:00" gives
     * "1990-05-07". A slashed date is rewritten, so "1990/05/07" gives "1990-05-07".
     */
    public static String parseBirthday(String raw) {
        if (raw == null) return null;
        String input = raw.trim();
        if (input.isEmpty()) return null;
        if (input.length() >= 10 && input.charAt(4) == '-' && input.charAt(7) == '-') {
            String head = input.substring(0, 10);
            if (isValidDate(head)) return head;
        }
        if (input.length() >= 10 && input.charAt(4) == '/' && input.charAt(7) == '/') {
            String normalized = input.substring(0, 4) + "-" + input.substring(5, 7)
                + "-" + input.substring(8, 10);
            return isValidDate(normalized) ? normalized : null;
        }
        // For a longer string with a 'T' or space, each pattern is tried in order and the first
        // one that parses wins. Patterns with a literal 'Z' are read as UTC; the resulting instant
        // is then expressed in the device's default time zone.
        if (input.length() > 10 && (input.contains("T") || input.contains(" "))) {
            String[][] patterns = {
                {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", null},
                {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", null},
                {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC"},
                {"yyyy-MM-dd'T'HH:mm:ssXXX", null},
                {"yyyy-MM-dd'T'HH:mm:ssZ", null},
                {"yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC"},
                {"yyyy-MM-dd'T'HH:mm:ss", null},
                {"yyyy-MM-dd HH:mm:ss", null},
            };
            Long ms = null;
            for (String[] p : patterns) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(p[0], Locale.US);
                    sdf.setLenient(false);
                    if (p[1] != null) sdf.setTimeZone(TimeZone.getTimeZone(p[1]));
                    Date d = sdf.parse(input);
                    if (d != null) { ms = d.getTime(); break; }
                } catch (ParseException ignored) {
                }
            }
            if (ms != null) {
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                cal.setTimeInMillis(ms);
                String v = String.format(Locale.US, "%04d-%02d-%02d",
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                if (isValidDate(v)) return v;
            }
        }
        return null;
    }

    public final void setupPicker(NumberPicker picker) {
        // Turns off wrapping and blocks descendant focus so the inner EditText cannot take focus
        // and bring up a keyboard.
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(null);
        styleNumberPicker(picker);
    }

    /**
     * Bottom sheet offering camera or gallery; each action gets the dialog so it can dismiss it.
     */
    public final void showAvatarSourceDialog() {
        View sheet = getLayoutInflater().inflate(R.layout.sheet_avatar_source, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Theme_RaldeVanMall_BottomSheet);
        dialog.setContentView(sheet);
        dialog.setOnShowListener(new DialogShowListener(dialog, 2));
        ImageUtils.expandBottomSheet(dialog);
        sheet.findViewById(R.id.action_camera).setOnClickListener(new ProfilePhotoMenuListener(this, dialog, 0));
        sheet.findViewById(R.id.action_gallery).setOnClickListener(new ProfilePhotoMenuListener(this, dialog, 1));
        sheet.findViewById(R.id.action_cancel).setOnClickListener(new DialogDismissListener(dialog, 5));
        dialog.show();
    }

    /**
     * Every capture reuses the same avatars/camera_capture.jpg and overwrites the previous one.
     * The FileProvider authority is the package name plus ".fileprovider", which must match the
     * provider declared for the app. Any failure only shows a toast.
     */
    public final void openCamera() {
        try {
            File cameraDir = new File(getFilesDir(), "avatars");
            if (!cameraDir.exists() && !cameraDir.mkdirs()) {
                ToastHelper.showToast(this, getString(R.string.camera_open_failed), Toast.LENGTH_SHORT);
                return;
            }
            File cameraFile = new File(cameraDir, "camera_capture.jpg");
            cameraUri = FileProvider.getUriForFile(
                this, getPackageName() + ".fileprovider", cameraFile);
            cameraLauncher.launch(cameraUri);
        } catch (Exception e) {
            ToastHelper.showToast(this, getString(R.string.camera_open_failed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Precondition for profile actions: a stored user and a non-empty phone. Each missing piece
     * shows its own toast and returns false.
     */
    public final boolean checkSessionReady() {
        SessionStore store = SessionStore.getInstance(this);
        if (!store.hasUserJson()) {
            ToastHelper.showToast(this, getString(R.string.mall_account_load_failed), Toast.LENGTH_SHORT);
            return false;
        }
        String phone = store.getPhone();
        if (phone == null || phone.isEmpty()) {
            ToastHelper.showToast(this, getString(R.string.profile_phone_unavailable), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Does blocking file work and calls MallApi.postForData, so it is meant to run off the main
     * thread; UI updates go through runOnUiThread. Failures surface as IOException or
     * JSONException to the caller.
     */
    public final void saveAvatar(File source) throws IOException, JSONException {
        File avatarDir = new File(getFilesDir(), "avatars");
        if (!avatarDir.exists() && !avatarDir.mkdirs()) throw new IOException("mkdir avatars");
        File out = new File(avatarDir, "profile_avatar.jpg");
        // Copies the source into avatars/profile_avatar.jpg in 16 KiB chunks unless it is already
        // that file.
        if (!source.getAbsolutePath().equals(out.getAbsolutePath())) {
            try (FileInputStream in = new FileInputStream(source);
                 FileOutputStream fos = new FileOutputStream(out)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) fos.write(buf, 0, n);
            }
        }
        // ImageUtils.toDataUri is given the 220000 limit; a null result triggers the fallback
        // below.
        String dataUrl = ImageUtils.toDataUri(this, out, 220000);
        if (dataUrl == null) {
            // Fall back to re-encoding a downscaled bitmap to fit the upload limit
            File encodeSource = out.exists() ? out : source;
            // Decodes a bitmap sampled with 512 and saves it as JPEG quality 82 over the output
            // file. The compressToLimit bytes become the data URI, and the finally block recycles
            // the bitmap whether or not encoding succeeded.
            Bitmap bmp = ImageUtils.decodeSampledBitmap(this, encodeSource, 512);
            try {
                ImageUtils.saveJpeg(bmp, out, 82);
                byte[] bytes = ImageUtils.compressToLimit(bmp, 220000);
                dataUrl = bytes == null ? null
                    : "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
            } finally {
                if (!bmp.isRecycled()) bmp.recycle();
            }
        }
        if (dataUrl == null) throw new IOException("avatar too large");
        // The local preview update is posted before the session check and upload, so it happens
        // even if those later throw.
        runOnUiThread(new ProfileInfoRunnable(this, out, 2));
        String sessionToken = SessionTokenCache.getSessionToken(this);
        // The upload needs a session token that MallApi.isMd5Hex accepts; otherwise the method
        // stops with an IOException.
        if (!MallApi.isMd5Hex(sessionToken)) {
            throw new IOException("no mall session");
        }
        JSONObject body = new JSONObject();
        body.put("avatarUrl", dataUrl);
        ApiResult result = MallApi.postForData(sessionToken,
            SessionStore.getInstance(this).getPhone(), 90_000, body);
        // The API result and the output file are handed back to the UI thread for handling.
        runOnUiThread(new MultiTaskRunnable(this, result, out, 4));
    }

}
