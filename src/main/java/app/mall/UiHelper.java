/*
 * Static helpers shared by mall screens: resource-based time text, density and inset measurement,
 * keyboard hiding, phone number extraction, fallback lookup of a saved account identifier, message
 * filtering, and building a bottom-sheet comment dialog. The dialog wires a MemberAdapter, an
 * input field and a send button to listener objects that all share one long[] holder of remaining
 * time. It then loads the list on the single-thread executor, so loads run one at a time off the
 * UI thread.
 */
package app.mall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.account.SessionStore;
import app.bridge.ResponseHandler;
import androidx.core.view.ViewCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.view.WindowInsetsCompat;

public abstract class UiHelper {
    /**
     * One worker thread, so queued list loads run strictly in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final int[] palette = new int[]{-13421773, -11908534, -10724260, -10066330, -7432545, -6710887};

    public static void setRemainingTime(TextView tv, Context context, long timeInSeconds) {
        // Zero or negative seconds show a fixed resource string instead of a formatted count.
        if (timeInSeconds <= 0) {
            tv.setText(2131888059);
        } else {
            tv.setText(context.getString(2131888058, MallApi.formatCount(timeInSeconds)));
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds rather than truncates, e.g. 1.5 dp at density 3.0 gives 4.5, rounded to 5 px.
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    public static void hideKeyboard(Activity activity, View view) {
        // Does nothing when the service is unavailable; view must be non-null because its window
        // token is read.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Takes the larger of the live bottom insets and the platform navigation_bar_height dimension,
     * so a value comes back even before insets exist; with neither, the result is 0.
     */
    public static int getNavBarHeight(Activity activity) {
        View decorView;
        if (activity.getWindow() != null) {
            decorView = activity.getWindow().getDecorView();
        } else {
            decorView = null;
        }
        int navBarHeight;
        if (decorView != null) {
            WindowInsetsCompat androidxInsets = ViewCompat.getRootWindowInsets(decorView);
            if (androidxInsets != null) {
                WindowInsetsCompat nativeInsets = androidxInsets;
                int sType = 7;
                // Two inset type masks are queried and the larger bottom edge is kept.
                int tap = nativeInsets.getInsets(2).bottom;
                int desc = nativeInsets.getInsets(sType).bottom;
                navBarHeight = Math.max(tap, desc);
            } else {
                navBarHeight = 0;
            }
        } else {
            navBarHeight = 0;
        }
        // getIdentifier returns 0 when the dimension is absent, which counts as 0 px here.
        int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return Math.max(navBarHeight, resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0);
    }

    /**
     * Same inset comparison as getNavBarHeight but without the resource fallback; a null view, or
     * one whose root insets are unavailable, gives 0.
     */
    public static int getSystemBarInset(View view) {
        WindowInsetsCompat insets;
        if (view == null) {
            return 0;
        }
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(view);
        if (rootWindowInsets == null) {
            return 0;
        }
        insets = rootWindowInsets;
        
        int sType = 7;
        int tap = insets.getInsets(2).bottom;
        int desc = insets.getInsets(sType).bottom;
        return Math.max(tap, desc);
    }

    /**
     * Keeps digits only and accepts an 11-digit run starting with 1; longer runs fall back to
     * their last 11 digits, e.g. "+86 138-0000-0000" gives "8613800000000", whose last 11 digits
     * "13800000000" are returned. Anything else, including null, yields an empty string.
     */
    public static String extractPhoneDigits(String raw) {
        int len;
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < raw.length(); i2++) {
            char c = raw.charAt(i2);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        String digits = sb.toString();
        len = digits.length();
        if (len == 11 && digits.charAt(0) == '1') {
            return digits;
        }
        if (len > 11) {
            String last11 = digits.substring(len - 11);
            if (last11.charAt(0) == '1') {
                return last11;
            }
        }
        return "";
    }

    public static String normalizePhone(String openId) {
        String clean = openId != null ? openId.trim() : "";
        if (clean.isEmpty()) {
            return "";
        }
        String prefix = "phone:";
        int len = prefix.length();
        // The "phone:" prefix matches case-insensitively, so "PHONE:13800000000" and "13800000000"
        // give the same digits.
        if (clean.regionMatches(true, 0, prefix, 0, len)) {
            return extractPhoneDigits(clean.substring(len));
        }
        return extractPhoneDigits(clean);
    }

    /**
     * Tries four sources in order and returns the first non-empty one: the profile open id
     * trimmed, the stored phone as "phone:" plus digits, the WeChat open id, then the open id from
     * the user JSON. The last two become "phone:" form when they hold a valid number, otherwise
     * they are returned trimmed; null comes back when every source is empty.
     */
    public static String getSavedPhone(Context context) {
        String phone;
        SessionStore store = SessionStore.getInstance(context);
        
        phone = AvatarUtils.getOpenId(store.getProfile());
        if (!TextUtils.isEmpty(phone)) {
            return phone.trim();
        }
        
        phone = extractPhoneDigits(store.getPhone());
        if (!TextUtils.isEmpty(phone)) {
            return "phone:" + phone;
        }
        
        phone = store.getWechatOpenId();
        if (!TextUtils.isEmpty(phone)) {
            phone = phone.trim();
            String norm = normalizePhone(phone);
            return !TextUtils.isEmpty(norm) ? "phone:" + norm : phone;
        }
        
        phone = AvatarUtils.getOpenId(store.getUserJson());
        if (!TextUtils.isEmpty(phone)) {
            String norm = normalizePhone(phone);
            if (!TextUtils.isEmpty(norm)) {
                return "phone:" + norm;
            }
            return phone.trim();
        }
        
        return null;
    }

    public static void showRedeemDialog(Activity activity, long goodsId, String feedback, long limitTime, TickListener listener) {
        // Does nothing for a finishing activity or a goodsId of zero or less.
        if (!activity.isFinishing() && goodsId > 0) {
            View layout = LayoutInflater.from(activity).inflate(2131493002, null);
            TextView timer = layout.findViewById(2131298022);
            ImageView close = layout.findViewById(2131298014);
            RecyclerView list = layout.findViewById(2131298018);
            TextView emptyMsg = layout.findViewById(2131298015);
            ProgressBar loading = layout.findViewById(2131298020);
            EditText inputEt = layout.findViewById(2131298017);
            TextView sendBtn = layout.findViewById(2131298021);
            View sendWrap = layout.findViewById(2131298016);
            
            // A negative limit is clamped to 0, which shows the fixed resource text instead of a
            // count.
            long correctWaitTime = Math.max(0L, limitTime);
            // Shared holder for the remaining time, updated by the dialog callbacks
            long[] finalWaitTime = new long[]{correctWaitTime};
            
            setRemainingTime(timer, activity, finalWaitTime[0]);
            
            MemberAdapter adapter = new MemberAdapter(feedback);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            
            BottomSheetDialog dialog = new BottomSheetDialog(activity, 2131952394);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            
            // The same input, dialog, adapter, holder and views go to several listeners, so they
            // all act on one dialog instance.
            adapter.actionListener = new ResponseHandler(activity, 1, inputEt);
            adapter.clickListener = new CommentDeleteParams(activity, feedback, inputEt, dialog, adapter, finalWaitTime, timer, listener, emptyMsg, list);
            
            close.setOnClickListener(new DialogDismissListener(dialog, 0));
            
            // Send starts disabled, and the input's text watcher is given the button.
            sendBtn.setEnabled(false);
            inputEt.addTextChangedListener(new ViewTextWatcher(sendBtn, 0));
            
            // One runnable serves both the button click and the keyboard editor action, so both
            // paths send the same way.
            CommentSendTask sendRunnable = new CommentSendTask(inputEt, activity, dialog, sendBtn, feedback, goodsId, finalWaitTime, timer, listener, adapter, emptyMsg, list);
            
            sendBtn.setOnClickListener(new ActionClickListener(0, sendRunnable));
            inputEt.setOnEditorActionListener(new EditorActionHandler(0, sendRunnable));
            DialogShowListener showListener = new DialogShowListener(dialog, activity, layout, sendWrap, inputEt, sendBtn);
            dialog.setOnShowListener(showListener);
            
            // 0 is View.VISIBLE: the spinner shows and the empty message is hidden before the
            // dialog appears.
            loading.setVisibility(0);
            emptyMsg.setVisibility(8);
            dialog.show();
            // Receives the unclamped limitTime alongside the clamped holder.
            ListLoadTask task = new ListLoadTask(activity, feedback, goodsId, limitTime, loading, finalWaitTime, timer, listener, adapter, emptyMsg, list);
            executor.execute(task);
        }
    }

    public static String pickText(Context context, String msg, String defMsg) {
        // Blank or null messages return defMsg; text containing "SessionKey" or the second fixed
        // marker is replaced by a resource string, otherwise the trimmed text comes back, e.g. "
        // out of stock " becomes "out of stock".
        if (msg != null && !msg.trim().isEmpty()) {
            String m = msg.trim();
            String sessionKey = "SessionKey";
            String noMallKey = "\u65e0\u5546\u57ce";
            boolean isSessionError = m.contains(sessionKey);
            boolean isNoMallError = m.contains(noMallKey);
            
            if (isSessionError || isNoMallError) {
                return context.getString(2131887583);
            }
            return m;
        }
        return defMsg;
    }
}
