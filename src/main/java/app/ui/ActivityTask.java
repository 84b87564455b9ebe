/*
 * Runs one of several activity-bound actions picked by an integer mode, so one Runnable type can
 * be posted to handlers, executors or views. The actions include finishing or recreating the
 * activity, reporting notification-permission state to the mall backend, turning a clipboard share
 * phrase into a deep-link dialog, stopping mini-program audio work, and opening profile, feedback,
 * wallet, login or message screens. Mode and activity are fixed at construction, and each run call
 * executes exactly one branch. Mode 2 only hands mode 3 to AsyncUtils.executor. Mode 1 makes its
 * blocking requests on the calling thread and posts its dialog back through
 * AsyncUtils.mainHandler.
 */
package app.ui;

import app.mall.MallApi;
import app.mall.TaskRunnable;
import app.exec.AsyncUtils;
import app.account.SessionStore;
import app.account.DialogUtil;
import app.camera.preview.ViewDragUtils;
import app.deeplink.DeepLinkUtils;
import app.media.util.DeepLinkTarget;
import app.util.ActionRunnable;
import app.util.PreviewDialogHelper;
import app.util.ToastHelper;
import app.ui.handlers.MultiTaskRunnable;
import app.ble.WelcomeSession;
import app.ble.WelcomerFinisher;
import ble.BleManager;
import androidx.core.app.ActivityCompat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.LanguageSelectActivity;
import com.raldevan.app.ui.MessageCenterActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.PrivacyConsentActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.SplashActivity;
import com.raldevan.app.ui.WalletActivity;

import org.json.JSONObject;

/**
 * Modes 0 to 12 each have their own branch; any other value falls into default, which opens either
 * the login screen or the message center.
 */
public final class ActivityTask implements Runnable {
    /**
     * Selects the branch in run; final, so a task always repeats the same action.
     */
    public final int mode;
    /**
     * Serves as both the Context for services and requests and the target of finish, recreate and
     * startActivity.
     */
    public final Activity activity;

    public ActivityTask(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void run() {
        switch (mode) {
            // Finishes without an isFinishing check, unlike mode 6.
            case 0:
                {
                Activity a = activity;
                a.finish();
                }
                break;
            case 1:
                {
                // 上报系统通知权限状态；未开启时按后端返回决定是否弹出引导对话框
                Context ctx = activity;
                // granted is sent as notifEnabled in the status report, and its value decides
                // whether a guide dialog is requested at all.
                boolean granted;
                String sk;
                try {
                    granted = AsyncUtils.checkAppRestricted(ctx);
                    sk = SessionStore.getInstance(ctx).getSessionKey();
                    // A key that fails isMd5Hex ends the task before any request; an exception
                    // while reading the state or the key also ends it silently.
                    if (!MallApi.isMd5Hex(sk)) return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
                if (sk != null && !sk.isEmpty()) {
                    try {
                        JSONObject p = new JSONObject();
                        p.put("notifEnabled", granted);
                        p.put("platform", "android");
                        // The status report's result is checked and then discarded, so a failed
                        // report does not stop the guide request below.
                        JSONObject res = MallApi.postApi("/mall/mini/push/perm-status", sk, p);
                        MallApi.isCodeZero(res);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                // Permission already on means no guide, so only the status report above is sent.
                if (granted) return;

                JSONObject data = null;
                if (sk != null && !sk.isEmpty()) {
                    try {
                        JSONObject p = new JSONObject();
                        p.put("notifEnabled", false);
                        p.put("platform", "android");
                        JSONObject res = MallApi.postApi("/mall/mini/push/perm-guide", sk, p);
                        // data is kept only when the guide response has code zero; otherwise it
                        // stays null and the task returns below.
                        if (MallApi.isCodeZero(res)) {
                            data = res != null ? res.optJSONObject("data") : null;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                if (data == null) return;
                try {
                    // The backend decides through show; each missing text field falls back to a
                    // local string resource.
                    if (!data.optBoolean("show", false)) return;
                    String title = data.optString("title", ctx.getString(2131887831));
                    String message = data.optString("message", ctx.getString(2131887828));
                    String positiveText = data.optString("positiveText", ctx.getString(2131887830));
                    String negativeText = data.optString("negativeText", ctx.getString(2131887829));
                    Handler handler = AsyncUtils.mainHandler;
                    // Note the argument order, negative text before positive; posting to the main
                    // handler puts the dialog on the UI thread.
                    Runnable r = new TaskRunnable(ctx, title, message, negativeText, positiveText, 3);
                    handler.post(r);
                } catch (Exception e) {
                    e.getMessage();
                }
                }
                break;
            case 2:
                {
                // 在后台线程执行上报
                ActivityTask r = new ActivityTask(activity, 3);
                // Mode 3 makes a network call, so it is sent to the shared executor rather than
                // run on the caller's thread.
                AsyncUtils.executor.execute(r);
                }
                break;
            case 3:
                {
                // 上报权限引导已确认
                Context ctx = activity;
                String sk = null;
                boolean granted;
                try {
                    // Unlike mode 1, the key is read before the permission check, and there is no
                    // isMd5Hex test; only a null or empty key, or an exception, skips the request.
                    sk = SessionStore.getInstance(ctx).getSessionKey();
                    granted = AsyncUtils.checkAppRestricted(ctx);
                    if (sk == null) return;
                    if (sk.isEmpty()) return;
                } catch (Exception e) {
                    return;
                }
                try {
                    JSONObject p = new JSONObject();
                    p.put("notifEnabled", granted);
                    p.put("platform", "android");
                    // The acknowledgment sends the current permission state; its result is not
                    // acted on.
                    JSONObject res = MallApi.postApi("/mall/mini/push/perm-guide/ack", sk, p);
                    MallApi.isCodeZero(res);
                } catch (Exception e) {
                    e.getMessage();
                }
                }
                break;
            case 4:
                // debugMode is cleared on every run, even when the gates below stop the branch
                // early.
                ViewDragUtils.debugMode = false;
                // The two static flags form a one-shot gate: loggingEnabled must still be set and
                // no share dialog may be open.
                if (!ViewDragUtils.loggingEnabled || ViewDragUtils.sessionActive) break;
                {
                Activity a = activity;
                // These early exits leave loggingEnabled set, so a later run on a suitable screen
                // can still take the gate.
                if (a.isFinishing() || DialogUtil.isDialogShowing(a)) break;
                // 启动/引导类页面不弹
                if (a instanceof SplashActivity) break;
                if (a instanceof PrivacyConsentActivity) break;
                if (a instanceof LanguageSelectActivity) break;
                // Cleared only after every screen check passes, so at most one clipboard read
                // happens per enablement.
                ViewDragUtils.loggingEnabled = false;
                // 读取剪贴板中的分享口令，识别后弹出打开对话框
                String clip = null;
                try {
                    // Any failure while reading the clipboard counts as no text, and nothing is
                    // shown.
                    ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null && cm.hasPrimaryClip()) {
                        ClipData data = cm.getPrimaryClip();
                        if (data != null && data.getItemCount() > 0) {
                            CharSequence seq = data.getItemAt(0).coerceToText(a);
                            if (seq != null) clip = seq.toString();
                        }
                    }
                } catch (Exception ignored) {
                    clip = null;
                }
                if (!TextUtils.isEmpty(clip)) {
                    String trim = clip.trim();
                    // A phrase equal to the one stored under last_handled is skipped, so the same
                    // clipboard text does not raise the dialog twice.
                    String lastHandled = a.getApplicationContext()
                            .getSharedPreferences("raldevan_share_clipboard", Context.MODE_PRIVATE)
                            .getString("last_handled", "");
                    if (!trim.equals(lastHandled)) {
                        DeepLinkTarget target = null;
                        if (!TextUtils.isEmpty(trim)) {
                            // The phrase must contain one of three marker phrases; only the second
                            // is matched without regard to case.
                            boolean hasHgg = trim.contains("\u590d\u5236\u6253\u5f00RALDEVAN")
                                    || trim.toLowerCase().indexOf("Open RALDEVAN".toLowerCase()) >= 0
                                    || trim.contains("\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 RALDEVAN");
                            if (hasHgg) {
                                String lower = trim.toLowerCase();
                                boolean fromOfficial = lower.contains("brand.example") || lower.contains("store.example");
                                if (!fromOfficial) {
                                    try {
                                        String dom = "https://www.brand.example";
                                        if (!TextUtils.isEmpty(dom)) {
                                            String h = dom.toLowerCase().replace("https://", "").replace("http://", "");
                                            int slash = h.indexOf('/');
                                            if (slash > 0) h = h.substring(0, slash);
                                            if (!h.isEmpty() && lower.contains(h)) fromOfficial = true;
                                        }
                                    } catch (Exception ignored) {}
                                }
                                if (fromOfficial) {
                                    // parse can yield null, and then no dialog is shown.
                                    target = DeepLinkUtils.parse(trim.trim());
                                }
                            }
                        }
                        if (target != null) {
                            // Set before the dialog opens so that later runs stop at the gate;
                            // reset if showing throws, so a failure does not block future dialogs.
                            ViewDragUtils.sessionActive = true;
                            try {
                                // Both callbacks receive the trimmed phrase; the second also
                                // receives the parsed target.
                                PreviewDialogHelper.showProfileDialog(a,
                                        trim,
                                        target,
                                        new ActionRunnable(a, 0, trim),
                                        new MultiTaskRunnable(a, trim, target, 16));
                            } catch (Exception e) {
                                ViewDragUtils.sessionActive = false;
                            }
                        }
                    }
                }
                }
                break;
            case 5:
                {
                // 重建当前 Activity；API 26/27 通过反射请求重启，失败时回退到 recreate()
                Activity a = activity;
                // A finishing activity is left alone, since recreating it would be pointless.
                if (!a.isFinishing()) {
                    // ActivityCompat does the API 26/27 relaunch workaround this code inlined.
                    ActivityCompat.recreate(a);
                }
                }
                break;
            case 6:
                {
                Activity activity = this.activity;
                // AudioWebActivity closes through its own result path; other activities are
                // finished only if not already finishing.
                if (activity instanceof AudioWebActivity) {
                    ((AudioWebActivity) activity).closeWithResult();
                } else if (!activity.isFinishing()) {
                    activity.finish();
                }
                }
                break;
            case 7:
                {
                Activity a = activity;
                // Only a MiniProgramActivity owns this finisher; for any other activity, or a null
                // field, the branch does nothing.
                if (a instanceof MiniProgramActivity) {
                    MiniProgramActivity mp = (MiniProgramActivity) a;
                    {
                        WelcomerFinisher s = mp.inlineAudioOta;
                        if (s != null) s.finish();
                    }
                }
                }
                break;
            case 8:
                {
                Activity a = activity;
                if (a instanceof MiniProgramActivity) {
                    MiniProgramActivity mp = (MiniProgramActivity) a;
                    {
                        WelcomeSession m = mp.audioTrackTask;
                        // A null session means nothing is running, so there is nothing to cancel.
                        if (m != null) m.markCancelled();
                    }
                }
                }
                break;
            case 9:
                {
                Activity a = activity;
                try {
                    int rc = ProfileInfoActivity.DEFAULT_CODE;
                    Intent intent = new Intent(a, ProfileInfoActivity.class);
                    // A failure to start the screen is swallowed, so the caller sees no error.
                    a.startActivity(intent);
                } catch (Exception e) {
                    e.getMessage();
                }
                }
                break;
            case 10:
                {
                Activity a = activity;
                // A mini-program screen is notified of the scan finish; any other activity stops
                // the BLE scan directly through the manager.
                if (a instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) a).notifyScanFinish();
                } else {
                    BleManager.getInstance(a).stopScan();
                }
                }
                break;
            case 11:
                {
                Context ctx = activity;
                try {
                    int rc = FeedbackActivity.DEFAULT_TYPE;
                    Intent intent = new Intent(ctx, FeedbackActivity.class);
                    // As in mode 9, a launch failure is swallowed.
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.getMessage();
                }
                }
                break;
            case 12:
                {
                // 打开钱包页，失败时 Toast 提示
                Context ctx = activity;
                try {
                    WalletActivity.launch(ctx);
                } catch (Exception e) {
                    e.getMessage();
                    // Unlike the other launch branches, a failure here is reported to the user
                    // through a toast with duration value 0.
                    ToastHelper.showMessage(ctx, ctx.getString(2131888205), 0);
                }
                }
                break;
            default:
                {
                // 未登录时先打开登录页，否则打开消息中心
                Activity a = activity;
                try {
                    SessionStore store = SessionStore.getInstance(a);
                    // hasUserJson serves as the logged-in test; without it the login screen opens
                    // with the stored phone prefilled, and an empty phone passes null instead.
                    if (!store.hasUserJson()) {
                        String phone = store.getPhone();
                        String prefill = !phone.isEmpty() ? phone : null;
                        a.startActivity(AudioLoginActivity.createStartIntent(a, prefill));
                    } else {
                        int rc = MessageCenterActivity.DEFAULT_FLAG;
                        Intent intent = new Intent(a, MessageCenterActivity.class);
                        a.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure while reading the session or starting either screen ends the
                    // branch silently.
                    e.getMessage();
                }
                }
                break;
        }
    }
}
