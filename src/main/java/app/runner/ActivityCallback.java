/*
 * Runs one of 29 branches chosen by kind, mostly applying a finished request's result to the
 * activity in target, and otherwise running a request with payload as its input. The request
 * branches make a blocking call themselves and then hand the result back through runOnUiThread,
 * either to a helper runnable or to a new ActivityCallback with another kind. Kind 18 leads to
 * kind 20 and kind 26 leads to kind 27. Every branch casts target and payload to the types it
 * expects, so the caller must pair each kind with matching objects. Any kind outside 1 to 28
 * reaches the default branch, which handles a feedback-history delete result.
 */
package app.runner;

import app.mall.ActionRunnable;
import app.mall.ActionRunnable2;
import app.mall.ApiResult;
import app.mall.CustomerServiceResult;
import app.mall.ListResult;
import app.mall.MallApi;
import app.mall.QrEncoder;
import app.mall.ResultInfo;
import app.mall.SessionTokenCache;
import app.mall.SsaFormatLine;
import app.mall.StringResult;
import app.mall.TextInfo;

import app.ui.handlers.AddressItem;
import app.ui.handlers.AudioOtaDialogListener;
import app.ui.handlers.DeviceOption;
import app.ui.handlers.EnterpriseApplyCallback;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.FeedbackHistoryAdapter;
import app.ui.handlers.PasswordResultTask;
import app.ui.handlers.ProductLinksRenderer;
import app.ui.handlers.MessagePollTask;
import app.ui.handlers.WebChromeHandler;

import ble.program.DeviceItem;

import app.util.ToastHelper;

import app.api.ApiClient;

import app.account.CountryCode;
import app.account.DialogUtil;
import app.account.SessionStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.webkit.PermissionRequest;

import com.raldevan.app.R;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs the step selected by {@code kind} against {@code target}, using {@code payload} as its input. */
// The media3 code that the minified build merged here (its kind 0) runs from the library itself.
public final class ActivityCallback implements Runnable {
    /**
     * Selects the branch in run; values 1 to 28 have their own case, and any other value falls to
     * the default branch, which casts target to FeedbackHistoryActivity.
     */
    public final int kind;
    /**
     * Cast in each branch to the activity or handler that branch expects; a mismatched object
     * throws ClassCastException at the cast.
     */
    public final Object target;
    /**
     * Either the outcome of a request that has already finished, or the input for a request the
     * branch performs itself; its type depends on kind.
     */
    public final Object payload;

    /**
     * The parameter order (target, kind, payload) differs from the field order; for example new
     * ActivityCallback(activity, 20, uploadResult) queues the upload-result branch for that
     * activity.
     */
    public ActivityCallback(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case ends with its own return, so no branch falls through into the next.
        switch (this.kind) {
            case 1:
                // Handles the result of sending an account-deletion code; submitting is cleared
                // first so another send is possible whatever the outcome.
                AccountDeletionVerifyActivity activity = (AccountDeletionVerifyActivity) this.target;
                activity.submitting = false;
                QrEncoder result = (QrEncoder) this.payload;
                // The reversed flag of the QrEncoder payload is read as success, and extra carries
                // the error text.
                if (result.reversed) {
                    activity.startCountdown();
                    Handler handler = ToastHelper.mainHandler;
                    app.util.ToastHelper.show(activity, activity.getString(R.string.code_sent_success), 0);
                } else {
                    String message = (String) result.extra;
                    // A null message becomes "" only for the keyword test; the toast below still
                    // falls back to send_code_failed when the message is null.
                    String text = message == null ? "" : message;
                    // Rate-limit and expiry errors keep the countdown running instead of re-enabling the button.
                    if (text.contains("频繁")
                            || text.toLowerCase(Locale.ROOT).contains("frequent")
                            || text.contains("有效期")) {
                        activity.startCountdown();
                    } else {
                        activity.sendCodeButton.setEnabled(true);
                    }
                    app.util.ToastHelper.show(activity, message == null ? activity.getString(R.string.send_code_failed) : message, 0);
                }
                return;
            case 2:
                // Same send-code result handling with an app.account.ApiResult payload, except
                // that any failure re-enables the button with no keyword check.
                AccountDeletionVerifyActivity activity2 = (AccountDeletionVerifyActivity) this.target;
                activity2.submitting = false;
                app.account.ApiResult result3 = (app.account.ApiResult) this.payload;
                if (result3.success) {
                    activity2.startCountdown();
                    Handler handler3 = ToastHelper.mainHandler;
                    app.util.ToastHelper.show(activity2, activity2.getString(R.string.code_sent_success), 0);
                } else {
                    activity2.sendCodeButton.setEnabled(true);
                    String message2 = (String) result3.payload;
                    app.util.ToastHelper.show(activity2, message2 == null ? activity2.getString(R.string.send_code_failed) : message2, 0);
                }
                return;
            case 3:
                // Applies a loaded address list; nothing is done once the activity is finishing.
                AddressManagementActivity activity3 = (AddressManagementActivity) this.target;
                if (!activity3.isFinishing()) {
                    ListResult result4 = (ListResult) this.payload;
                    if (result4.success) {
                        ArrayList arrayList = new ArrayList();
                        // Null entries in items are skipped, so the built list can be shorter than
                        // the JSON array.
                        for (int i = 0; i < result4.items.length(); i++) {
                            JSONObject optJSONObject = result4.items.optJSONObject(i);
                            if (optJSONObject != null) {
                                long id = optJSONObject.optLong("id");
                                String optString = optJSONObject.optString("contactName", "");
                                String optString2 = optJSONObject.optString("contactPhone", "");
                                String optString3 = optJSONObject.optString("region", "");
                                String optString4 = optJSONObject.optString("detailAddr", "");
                                // Only isDefault equal to 1 counts as default; a missing field or
                                // any other number gives false, and the flag is passed twice to
                                // AddressItem.
                                boolean z = optJSONObject.optInt("isDefault", 0) == 1;
                                arrayList.add(new AddressItem(id, optString, optString2, optString3, optString4, z, z));
                            }
                        }
                        // The adapter's own list is cleared and refilled rather than replaced, so
                        // the adapter keeps the same list object it already holds.
                        FeedAdapter feedAdapter = activity3.addressAdapter;
                        ((ArrayList) feedAdapter.data).clear();
                        ((ArrayList) feedAdapter.data).addAll(arrayList);
                        feedAdapter.notifyDataSetChanged();
                        boolean isEmpty = arrayList.isEmpty();
                        // 8 and 0 are View.GONE and View.VISIBLE: an empty result hides the list
                        // and shows the empty view, otherwise the reverse.
                        activity3.listContainer.setVisibility(isEmpty ? 8 : 0);
                        activity3.emptyView.setVisibility(isEmpty ? 0 : 8);
                        return;
                    }
                    // On failure the current list is left as it was and only a toast is shown.
                    String message3 = result4.message;
                    app.util.ToastHelper.show(activity3, message3 == null ? activity3.getString(R.string.load_failed) : message3, 0);
                }
                return;
            case 4:
                int zeroValue = AudioLoginActivity.ZERO_VALUE;
                // Applies a detected country to the login screen; it returns silently on a closed
                // activity, failure, empty country list, blank query or no match.
                AudioLoginActivity activity4 = (AudioLoginActivity) this.target;
                if (!activity4.isFinishing() && !activity4.isDestroyed()) {
                    QrEncoder result5 = (QrEncoder) this.payload;
                    if (result5.reversed) {
                        ArrayList countries = (ArrayList) result5.cache;
                        if (countries != null && !countries.isEmpty()) {
                            String query = (String) result5.extra;
                            String query2 = query != null ? query.trim() : "";
                            if (!query2.isEmpty()) {
                                CountryCode match = null;
                                for (CountryCode cc : (ArrayList<CountryCode>) countries) {
                                    // Matching ignores case and the first matching code wins, so a
                                    // query of "us" matches an entry whose code is "US".
                                    if (cc != null && query2.equalsIgnoreCase(cc.code)) {
                                        match = cc;
                                        break;
                                    }
                                }
                                if (match == null) return;
                                SessionStore countryStore = SessionStore.getInstance(activity4);
                                // A country chosen by the user is never overridden by the detected one.
                                if (((SharedPreferences) countryStore.target).getBoolean("country_user_picked", false)) return;
                                // The saved code is trimmed and upper-cased, so " us " is stored
                                // as "US"; any code that does not come out at exactly two letters
                                // clears the saved country instead.
                                String trim = match.code.trim().toUpperCase(Locale.ROOT);
                                if (trim.isEmpty() || trim.length() != 2) {
                                    countryStore.clearCountry();
                                } else {
                                    if (((SharedPreferences) countryStore.target).getBoolean("country_user_picked", false)) {
                                        countryStore.clearCountry();
                                    } else {
                                        countryStore.saveSelectedCountry(trim, false);
                                    }
                                }
                                // The activity takes the matched code as it stands, not the
                                // normalized form, and the four update calls then redraw the
                                // screen from these fields.
                                activity4.countryCode = match.code;
                                activity4.regionName = match.localizedName(activity4);
                                activity4.phoneAllowed = match.phoneAllowed;
                                activity4.updateRegionText();
                                activity4.updatePhoneHint();
                                activity4.updateButtonStates();
                                activity4.updateModeViews();
                                return;
                            }
                        }
                    }
                }
                return;
            case 5:
                int zeroValue2 = AudioLoginActivity.ZERO_VALUE;
                AudioLoginActivity activity5 = (AudioLoginActivity) this.target;
                // Handles a login result; success also needs a non-null token in message,
                // otherwise it goes to the error path.
                app.account.ApiResult result6 = (app.account.ApiResult) this.payload;
                if (result6.success) {
                    String loginToken = result6.message;
                    if (loginToken != null) {
                        // onLoginSuccess takes over from here, so setLoading(false) is reached
                        // only on the error path.
                        activity5.onLoginSuccess(loginToken);
                        return;
                    }
                }
                activity5.setLoading(false);
                String errorPayload = (String) result6.payload;
                activity5.showError(errorPayload == null ? activity5.getString(R.string.invalid_login_password) : errorPayload);
                return;
            case 6:
                int unusedFlag = AudioOtaActivity.UNUSED_FLAG;
                AudioOtaActivity activity6 = (AudioOtaActivity) this.target;
                // The progress view is hidden on both success and failure.
                activity6.progressContainer.setVisibility(8);
                app.account.ApiResult result7 = (app.account.ApiResult) this.payload;
                if (result7.success) {
                    // On success payload holds the firmware bytes, json the device info and detail
                    // the array of names whose length is shown as the play count.
                    activity6.firmwareData = (byte[]) result7.payload;
                    activity6.deviceInfo = result7.json;
                    String[] detail = (String[]) result7.detail;
                    // A null name array becomes empty so the count text below shows 0 instead of
                    // failing.
                    activity6.nameFilters = detail != null ? detail : new String[0];
                    JSONObject info = activity6.deviceInfo;
                    // The label tries fileName, then datId, then falls back to a dash, so info
                    // with only datId "A1" shows "A1".
                    String fileName = info != null ? info.optString("fileName", "") : "";
                    if (fileName.isEmpty()) {
                        JSONObject info2 = activity6.deviceInfo;
                        String str = ""; if (info2 != null) str = info2.optString("datId", "");
                        fileName = str;
                    }
                    if (fileName.isEmpty()) fileName = "—";
                    // With no firmware bytes the size is 0 and formatSize formats 0.
                    int size = activity6.firmwareData != null ? activity6.firmwareData.length : 0;
                    String sizeLabel = AudioOtaActivity.formatSize(size);
                    String countText = activity6.getString(R.string.audio_ota_play_count, Integer.valueOf(activity6.nameFilters.length));
                    activity6.versionText.setText(fileName);
                    activity6.statusText.setText(countText);
                    activity6.sizeText.setText(activity6.getString(R.string.audio_ota_size_label, sizeLabel));
                    // The same three values are written twice, to the version/status/size views
                    // and to the step/speed/time views.
                    activity6.stepText.setText(fileName);
                    activity6.speedText.setText(sizeLabel);
                    activity6.timeText.setText(countText);
                    activity6.updateActionButtonState();
                    app.util.ToastHelper.show(activity6, "DAT数据已就绪", 0);
                } else {
                    String errorMsg = result7.message;
                    if (errorMsg == null) errorMsg = "加载失败";
                    // The failure dialog cannot be cancelled, so it is closed only through the OK
                    // button and its listener in mode 0.
                    new AlertDialog.Builder(activity6)
                            .setMessage(errorMsg)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new AudioOtaDialogListener(activity6, 0))
                            .show();
                }
                return;
            case 7:
                // Runs payload as JavaScript in the activity's WebView; the null callback discards
                // the result.
                String script = (String) this.payload;
                {
                    boolean inForeground = AudioWebActivity.sInForeground;
                    AudioWebActivity activity7 = (AudioWebActivity) this.target;
                    try {
                        activity7.webView.evaluateJavascript(script, null);
                    } catch (Exception ignored) {}
                    return;
                }
            case 8:
                {
                    boolean inForeground = AudioWebActivity.sInForeground;
                    Activity webActivity = (AudioWebActivity) this.target;
                    // Payload is the session store; the request result is passed on only when its
                    // value is non-empty and MallApi.isInvalid rejects it not.
                    SessionStore store = (SessionStore) this.payload;
                    ResultInfo resultInfo = DialogUtil.request(store);
                    if (resultInfo.success) {
                        String value = resultInfo.value;
                        if (value != null && !value.isEmpty() && !MallApi.isInvalid(value)) {
                            String phone = store.getPhone();
                            // The value and the stored phone reach the activity through
                            // ActionRunnable mode 18 on the UI thread.
                            webActivity.runOnUiThread(new ActionRunnable((Object) webActivity, value, phone, 18));
                        }
                    }
                    return;
                }
            case 9:
                ((AudioWebActivity) ((WebChromeHandler) this.target).host).onPermissionRequest((PermissionRequest) this.payload);
                return;
            case 10:
                int unused = BluetoothProgrammableActivity.requestCode;
                ((BluetoothProgrammableActivity) this.target).onDeviceSelected((DeviceItem) this.payload);
                return;
            case 11:
                Pattern passwordPattern = ChangePasswordActivity.PASSWORD_PATTERN;
                // Works out whether the account has a password, trying the account lookup, then
                // the cached user info, then the profile, and defaulting to true.
                Activity snapshot = (ChangePasswordActivity) this.target;
                Boolean hasPassword = null;
                SessionStore store2 = (SessionStore) this.payload;
                String loginName = ChangePasswordActivity.resolveLoginName(store2);
                if (loginName != null && !loginName.isEmpty()) {
                    // A successful lookup that reports hasPassword also copies it and any
                    // non-blank email, mobile and countryCode into the cached user info.
                    ApiResult result8 = MallApi.fetchAccount(loginName);
                    if (result8.success && result8.json != null && result8.json.has("hasPassword")) {
                        // optBoolean with default true means a non-boolean value is read as true.
                        hasPassword = result8.json.optBoolean("hasPassword", true);
                        try {
                            JSONObject obj = store2.getUserInfo();
                            if (obj == null) {
                                obj = new JSONObject();
                            }
                            obj.put("hasPassword", hasPassword);
                            String email = result8.json.optString("email", "").trim();
                            if (!email.isEmpty()) {
                                obj.put("email", email);
                            }
                            String mobile = result8.json.optString("mobile", "").trim();
                            if (!mobile.isEmpty()) {
                                obj.put("mobile", mobile);
                            }
                            String countryCode = result8.json.optString("countryCode", "").trim();
                            if (!countryCode.isEmpty()) {
                                obj.put("countryCode", countryCode);
                            }
                            store2.saveUserInfo(obj);
                        } catch (Exception ignored2) {}
                    }
                }
                // The cache is consulted only when the lookup gave no answer, for example when
                // loginName is empty or the request failed.
                if (hasPassword == null) {
                    JSONObject cached = store2.getUserInfo();
                    if (cached != null && cached.has("hasPassword")) {
                        hasPassword = cached.optBoolean("hasPassword", true);
                    }
                }
                // The profile request is the last source and runs only when a token is stored.
                if (hasPassword == null) {
                    String token = store2.getToken();
                    if (token != null && !token.isEmpty()) {
                        ApiResult result9 = ApiClient.fetchProfile(token);
                        if (result9.success && result9.json != null && result9.json.has("hasPassword")) {
                            hasPassword = result9.json.optBoolean("hasPassword", true);
                        }
                    }
                }
                // If no source answers, the screen is told the account has a password; for example
                // lookup fails, cache lacks the key and the profile says false, giving false.
                boolean resolved = hasPassword != null ? hasPassword.booleanValue() : true;
                snapshot.runOnUiThread(new ActionRunnable2(snapshot, resolved, 7));
                return;
            case 12:
                Pattern passwordPattern2 = ChangePasswordActivity.PASSWORD_PATTERN;
                ChangePasswordActivity snapshot2 = (ChangePasswordActivity) this.target;
                // Submits the password data in payload and hands the StringResult to
                // PasswordResultTask mode 0 on the UI thread.
                StringResult result10 = ApiClient.submitPassword((String) this.payload);
                snapshot2.runOnUiThread(new PasswordResultTask(snapshot2, result10, 0));
                return;
            case 13:
                // Applies the first customer-service load; the destroyed flag stops any work once
                // the activity is gone.
                CustomerServiceActivity activity8 = (CustomerServiceActivity) this.target;
                if (!activity8.destroyed.get()) {
                    CustomerServiceResult result11 = (CustomerServiceResult) this.payload;
                    if (!result11.success) {
                        String errorPayload2 = result11.errorMessage;
                        if (errorPayload2 == null) errorPayload2 = activity8.getString(R.string.cs_load_failed);
                        activity8.statusText.setText(errorPayload2);
                        activity8.statusText.setVisibility(0);
                    } else {
                        // handleMessages is called with true here and with false for poll results,
                        // which lets it tell the first load from later updates.
                        activity8.sessionId = result11.sessionId;
                        activity8.setInputMode(result11.status);
                        activity8.statusText.setVisibility(8);
                        activity8.handleMessages(true, result11.messages);
                        // A pending message is sent at most once: it is cleared and autoSent set
                        // before sendRequest, so a later load cannot send it again.
                        if (!activity8.autoSent) {
                            String str3 = activity8.pendingMessage;
                            if (str3 != null && !str3.isEmpty()) {
                                String str4 = activity8.pendingMessage;
                                activity8.pendingMessage = null;
                                activity8.autoSent = true;
                                activity8.inputField.setText(str4);
                                activity8.sendRequest(str4, true);
                            }
                        }
                        // Removing the poll first keeps only one pending poll, so repeated loads
                        // do not stack timers; the next poll runs 2500 ms later.
                        activity8.mainHandler.removeCallbacks(activity8.pollRunnable);
                        activity8.mainHandler.postDelayed(activity8.pollRunnable, 2500L);
                    }
                }
                return;
            case 14:
                CustomerServiceActivity activity9 = (CustomerServiceActivity) this.target;
                // The send flag and button are reset before the destroyed check, so they are
                // restored even when the result arrives after the activity is destroyed.
                activity9.sendInProgress.set(false);
                activity9.sendButton.setEnabled(true);
                if (!activity9.destroyed.get()) {
                    ApiResult result12 = (ApiResult) this.payload;
                    if (!result12.success) {
                        String errorPayload3 = result12.message;
                        if (errorPayload3 == null) errorPayload3 = activity9.getString(R.string.cs_send_failed);
                        app.util.ToastHelper.show(activity9, errorPayload3, 0);
                    } else {
                        activity9.inputField.setText("");
                        // The sent media leaves the stage, so the next send does not repeat it.
                        activity9.clearStagedMedia();
                        activity9.hideKeyboard();
                        // After a successful send the input mode is set to 1 and the echoed
                        // message, if the server returned one, is appended.
                        activity9.setInputMode(1);
                        JSONObject sendResult = result12.json;
                        if (sendResult != null) {
                            activity9.addMessage(sendResult, true);
                        }
                        // Starts a poll in the background from the last known message id so
                        // replies that followed the send are fetched.
                        activity9.backgroundExecutor.execute(new MessagePollTask(0, activity9, activity9.sessionId, activity9.lastMessageId));
                    }
                }
                return;
            case 15:
                // Applies a poll result; failed polls are ignored without any message.
                CustomerServiceActivity activity10 = (CustomerServiceActivity) this.target;
                if (!activity10.destroyed.get()) {
                    CustomerServiceResult result13 = (CustomerServiceResult) this.payload;
                    if (result13.success) {
                        activity10.setInputMode(result13.status);
                        activity10.handleMessages(false, result13.messages);
                    }
                }
                return;
            case 16:
                // Handles an address save; saving is cleared only on failure, since success closes
                // the screen.
                EditAddressActivity activity11 = (EditAddressActivity) this.target;
                if (!activity11.isFinishing()) {
                    StringResult result14 = (StringResult) this.payload;
                    if (!result14.success) {
                        activity11.saving = false;
                        String errorPayload4 = result14.message;
                        app.util.ToastHelper.show(activity11, errorPayload4 == null ? activity11.getString(R.string.load_failed) : errorPayload4, 0);
                    } else {
                        Handler handler = ToastHelper.mainHandler;
                        app.util.ToastHelper.show(activity11, activity11.getString(R.string.toast_address_saved), 0);
                        activity11.finish();
                    }
                }
                return;
            case 17:
                String str5 = (String) this.payload;
                String[] enterpriseTypes = EnterpriseApplyActivity.enterpriseTypes;
                // Sends an enterprise email code for the address in payload; all outcomes,
                // including bad parameters, reach the same runOnUiThread call.
                EnterpriseApplyActivity snapshot4 = (EnterpriseApplyActivity) this.target;
                String email2 = str5;
                String token2 = SessionTokenCache.getSessionToken(snapshot4);
                JSONObject obj2 = new JSONObject();
                ApiResult result15;
                sendCode: {
                    try {
                        obj2.put("contactEmail", email2);
                    } catch (Exception e12) {
                        result15 = ApiResult.failure("参数无效");
                        // Leaving the labelled block skips the requests but still posts result15
                        // to the screen.
                        break sendCode;
                    }
                    result15 = MallApi.postJson("/mall/mini/enterprise/apply/sendEmailCode", token2, "发送失败", obj2);
                    if (!result15.success) {
                        String errorText2 = result15.message;
                        if (errorText2 == null) errorText2 = "";
                        // Fall back to the generic email verification endpoint when the enterprise one is unavailable.
                        if ("发送失败".equals(errorText2) || errorText2.contains("No message available") || errorText2.contains("Not Found") || errorText2.contains("HTTP 404")) {
                            JSONObject altBody = new JSONObject();
                            try {
                                altBody.put("email", email2);
                                // The fallback body always sends country code CN and the
                                // enterprise_apply scene along with the email.
                                altBody.put("countryCode", "CN");
                                altBody.put("scene", "enterprise_apply");
                            } catch (Exception e11) {
                                result15 = ApiResult.failure("参数无效");
                                break sendCode;
                            }
                            result15 = MallApi.postJson("/mall/mini/auth/sendEmailVerifyCode", token2, "发送失败", altBody);
                        }
                    }
                }
                // The final result, from either endpoint or from a parameter error, goes to
                // EnterpriseApplyCallback mode 1.
                snapshot4.runOnUiThread(new EnterpriseApplyCallback(snapshot4, result15, 1));
                return;
            case 18:
                String[] enterpriseTypes2 = EnterpriseApplyActivity.enterpriseTypes;
                Activity snapshot5 = (EnterpriseApplyActivity) this.target;
                // Uploads the image at this Uri with the session token; the TextInfo result is
                // handled by kind 20 on the UI thread.
                Uri uri = (Uri) this.payload;
                {
                    String token3 = SessionTokenCache.getSessionToken(snapshot5);
                    TextInfo uploadResult = MallApi.uploadImage(snapshot5, uri, token3);
                    snapshot5.runOnUiThread(new ActivityCallback(snapshot5, 20, uploadResult));
                }
                return;
            case 19:
                EnterpriseApplyActivity activity13 = (EnterpriseApplyActivity) this.target;
                // Handles a failed enterprise submission: the submit flag and button are restored
                // before the toast; payload must be an Exception.
                activity13.submitting.set(false);
                activity13.submitButton.setEnabled(true);
                Throwable error = (Exception) this.payload;
                app.util.ToastHelper.show(activity13, error.getMessage() != null ? error.getMessage() : activity13.getString(R.string.ent_send_failed), 0);
                return;
            case 20:
                EnterpriseApplyActivity activity14 = (EnterpriseApplyActivity) this.target;
                // saving is cleared before the finishing check, so it is reset even when the
                // screen is closing.
                activity14.saving.set(false);
                if (!activity14.isFinishing()) {
                    TextInfo uploadResult2 = (TextInfo) this.payload;
                    String logoUrl = uploadResult2.text;
                    // Success needs the flag set and a non-empty URL; with the flag set but an
                    // empty URL the error text is null and the fallback string is shown.
                    if (!uploadResult2.flag || logoUrl == null || logoUrl.isEmpty()) {
                        String fallbackError = uploadResult2.flag ? null : uploadResult2.text;
                        if (fallbackError == null) fallbackError = activity14.getString(R.string.ent_uploading);
                        ToastHelper.show(activity14, fallbackError, 0);
                    } else {
                        // The uploaded URL is kept on the activity and the preview redrawn from
                        // it.
                        activity14.licenseImageUrl = logoUrl;
                        activity14.refreshLicensePreview();
                        Handler handler17 = ToastHelper.mainHandler;
                        app.util.ToastHelper.show(activity14, activity14.getString(R.string.ent_logo_uploaded), 0);
                    }
                }
                return;
            case 21:
                EnterpriseProductLinkEditActivity snapshot6 = (EnterpriseProductLinkEditActivity) this.target;
                // Handles a failed product-link save: the action button is enabled again and
                // restored to full opacity.
                snapshot6.isSubmitting = false;
                snapshot6.actionButton.setEnabled(true);
                snapshot6.actionButton.setAlpha(1.0f);
                String errorPayload5 = ((TextInfo) this.payload).text;
                app.util.ToastHelper.show(snapshot6, errorPayload5 == null ? snapshot6.getString(R.string.ent_product_link_save_failed) : errorPayload5, 0);
                return;
            case 22:
                int flagNone = EnterpriseProductLinkRegionsActivity.requestCode;
                // Builds the region list from the pinned and overseas arrays, each after its own
                // header; a failed or empty response leaves the list unchanged.
                EnterpriseProductLinkRegionsActivity activity15 = (EnterpriseProductLinkRegionsActivity) this.target;
                ApiResult result16 = (ApiResult) this.payload;
                if (result16.success) {
                    JSONObject json = result16.json;
                    if (json != null) {
                        ArrayList arrayList2 = new ArrayList();
                        String str6 = activity15.getString(R.string.ent_product_link_popular_regions);
                        DeviceOption header1 = new DeviceOption(null, str6, "", true);
                        arrayList2.add(header1);
                        JSONArray pinned = json.optJSONArray("pinned");
                        JSONArray others = json.optJSONArray("overseas");
                        if (pinned != null) {
                            for (int i = 0; i < pinned.length(); i++) {
                                JSONObject item = pinned.optJSONObject(i);
                                if (item != null) {
                                    // Codes are trimmed and upper-cased and blank ones skipped; a
                                    // missing nameZh falls back to the code and a missing nameEn
                                    // to "".
                                    String code = item.optString("code", "").trim().toUpperCase(Locale.ROOT);
                                    if (!code.isEmpty()) {
                                        arrayList2.add(DeviceOption.of(code, item.optString("nameZh", code), item.optString("nameEn", "")));
                                    }
                                }
                            }
                        }
                        String str7 = activity15.getString(R.string.ent_product_link_overseas_regions);
                        DeviceOption header2 = new DeviceOption(null, str7, "", true);
                        arrayList2.add(header2);
                        if (others != null) {
                            for (int j = 0; j < others.length(); j++) {
                                JSONObject item2 = others.optJSONObject(j);
                                if (item2 != null) {
                                    String code2 = item2.optString("code", "").trim().toUpperCase(Locale.ROOT);
                                    if (!code2.isEmpty()) {
                                        arrayList2.add(DeviceOption.of(code2, item2.optString("nameZh", code2), item2.optString("nameEn", "")));
                                    }
                                }
                            }
                        }
                        // Only replace the list when at least one region came back besides the two headers.
                        if (arrayList2.size() > 2) {
                            activity15.regions.clear();
                            activity15.regions.addAll(arrayList2);
                            activity15.refreshList();
                        }
                    }
                }
                return;
            case 23:
                int colorAccent = EnterpriseProductLinksActivity.requestCode;
                EnterpriseProductLinksActivity activity16 = (EnterpriseProductLinksActivity) this.target;
                // Loads product links for the key in payload and hands the result to
                // ProductLinksRenderer mode 2 on the UI thread.
                ApiResult result17 = MallApi.loadProductLinks((String) this.payload);
                activity16.runOnUiThread(new ProductLinksRenderer(activity16, result17, 2));
                return;
            case 24:
                EnterpriseProductLinksActivity activity17 = (EnterpriseProductLinksActivity) this.target;
                // Opens the edit screen for this row, passing each field as an extra with a
                // default when absent; marketScope defaults to "global".
                JSONObject row = (JSONObject) this.payload;
                {
                    int colorAccent3 = EnterpriseProductLinksActivity.requestCode;
                    EnterpriseProductLinksActivity snapshot7 = (EnterpriseProductLinksActivity) activity17;
                    android.content.Intent editIntent = new android.content.Intent(snapshot7, EnterpriseProductLinkEditActivity.class);
                    editIntent.putExtra("id", row.optLong("id", 0L));
                    editIntent.putExtra("name", row.optString("name", ""));
                    editIntent.putExtra("linkUrl", row.optString("linkUrl", ""));
                    editIntent.putExtra("imageUrl", row.optString("imageUrl", ""));
                    editIntent.putExtra("description", row.optString("description", ""));
                    editIntent.putExtra("marketScope", row.optString("marketScope", "global"));
                    Object regionsObj = row.opt("marketRegions");
                    // A JSONArray is passed as its JSON text, any other non-null value through
                    // String.valueOf, and an absent value adds no extra.
                    if (regionsObj instanceof JSONArray) {
                        editIntent.putExtra("marketRegions", regionsObj.toString());
                    } else if (regionsObj != null) {
                        editIntent.putExtra("marketRegions", String.valueOf(regionsObj));
                    }
                    // Launching through editLauncher returns the edit screen's result to this
                    // activity's registered callback.
                    snapshot7.editLauncher.launch(editIntent);
                }
                return;
            case 25:
                int defaultType = FeedbackActivity.DEFAULT_TYPE;
                ((FeedbackActivity) this.target).updateProgress((SsaFormatLine) this.payload);
                return;
            case 26:
                int defaultType2 = FeedbackDetailActivity.DEFAULT_STATE;
                FeedbackDetailActivity activity18 = (FeedbackDetailActivity) this.target;
                // Deletes the feedback entries listed in payload using the session token; the
                // result is handled by kind 27 on the UI thread.
                StringResult result18 = MallApi.deleteFeedback(SessionTokenCache.getSessionToken(activity18.getApplicationContext()), (List) this.payload);
                activity18.runOnUiThread(new ActivityCallback(activity18, 27, result18));
                return;
            case 27:
                int defaultType3 = FeedbackDetailActivity.DEFAULT_STATE;
                FeedbackDetailActivity activity19 = (FeedbackDetailActivity) this.target;
                // The loading dialog is dismissed before the finishing check, so it closes in
                // every case.
                activity19.dismissLoadingDialog();
                if (!activity19.isFinishing()) {
                    StringResult result19 = (StringResult) this.payload;
                    if (!result19.success) {
                        // On failure dataLoaded is cleared and the reply button restored; a null
                        // or empty message falls back to feedback_delete_failed.
                        activity19.dataLoaded = false;
                        activity19.replyButton.setEnabled(true);
                        activity19.replyButton.setAlpha(1.0f);
                        String msg = result19.message;
                        app.util.ToastHelper.show(activity19, msg == null || msg.isEmpty() ? activity19.getString(R.string.feedback_delete_failed) : msg, 0);
                    } else {
                        Handler handler = ToastHelper.mainHandler;
                        app.util.ToastHelper.show(activity19, activity19.getString(R.string.feedback_deleted), 0);
                        Intent data = new Intent();
                        data.putExtra("feedback_deleted", true);
                        data.putExtra("feedback_id", activity19.feedbackId);
                        // -1 is Activity.RESULT_OK; the caller receives the deleted flag and the
                        // feedback id before this screen finishes.
                        activity19.setResult(-1, data);
                        activity19.finish();
                    }
                }
                return;
            case 28:
                FeedbackHistoryActivity activity20 = (FeedbackHistoryActivity) this.target;
                if (!activity20.isFinishing()) {
                    // The loading flags are cleared once the screen is still open, whatever the
                    // outcome.
                    activity20.loadInFlight = false;
                    activity20.swipeRefreshLayout.setRefreshing(false);
                    activity20.setLoadingVisible(false);
                    ListResult result20 = (ListResult) this.payload;
                    if (!result20.success || result20.items == null) {
                        // A failed refresh hides the list only when no rows are loaded, so rows
                        // already shown stay visible.
                        if (activity20.adapter.items.length() <= 0) {
                            activity20.setListVisible(false);
                        }
                        if (activity20.selectionMode) {
                            activity20.clearSelection();
                        }
                        String loadError = result20.message;
                        // Only a non-empty error message is shown; otherwise the failure is
                        // silent.
                        if (loadError != null && !loadError.isEmpty()) {
                            app.util.ToastHelper.show(activity20, loadError, 0);
                        }
                        activity20.updateSelectionBar();
                    } else {
                        JSONArray mail = result20.items;
                        boolean isEmpty2 = mail.length() == 0;
                        FeedbackHistoryAdapter adapter = activity20.adapter;
                        // An empty result installs a fresh empty array instead of the one
                        // returned.
                        adapter.items = isEmpty2 ? new JSONArray() : mail;
                        HashSet hashSet = new HashSet();
                        // Keep only the selected ids that still appear in the reloaded list.
                        for (int index = 0; index < adapter.items.length(); index++) {
                            JSONObject row2 = adapter.items.optJSONObject(index);
                            if (row2 != null) {
                                long id = FeedbackHistoryAdapter.getFeedbackId(row2);
                                if (id > 0L && adapter.selectedIds.contains(id)) {
                                    hashSet.add(id);
                                }
                            }
                        }
                        adapter.selectedIds.clear();
                        adapter.selectedIds.addAll(hashSet);
                        adapter.notifyDataSetChanged();
                        adapter.updateSelectionCount();
                        activity20.setListVisible(!isEmpty2);
                        // Selection mode is left only when the reloaded list is empty.
                        if (isEmpty2 && activity20.selectionMode) {
                            activity20.clearSelection();
                        }
                        activity20.updateSelectionBar();
                    }
                }
                return;
            default:
                // Handles a feedback-history delete result for every kind outside 1 to 28; the
                // delete button text is restored first.
                FeedbackHistoryActivity activity21 = (FeedbackHistoryActivity) this.target;
                if (!activity21.isFinishing()) {
                    activity21.deleting = false;
                    activity21.deleteButton.setText(R.string.delete);
                    StringResult result21 = (StringResult) this.payload;
                    // The delete button is enabled again only on failure; on success it keeps its
                    // current state.
                    if (!result21.success) {
                        String msg2 = result21.message;
                        app.util.ToastHelper.show(activity21, msg2 == null || msg2.isEmpty() ? activity21.getString(R.string.feedback_delete_failed) : msg2, 0);
                        activity21.deleteButton.setEnabled(true);
                    } else {
                        Handler handler = ToastHelper.mainHandler;
                        app.util.ToastHelper.show(activity21, activity21.getString(R.string.feedback_deleted), 0);
                        // After a delete that leaves no rows, selection mode is closed; otherwise
                        // the selection state is recomputed from the selected and total counts.
                        if (activity21.adapter.items.length() <= 0 && activity21.selectionMode) {
                            activity21.clearSelection();
                        } else {
                            activity21.updateSelectionState(activity21.adapter.selectedIds.size(), activity21.adapter.items.length());
                        }
                        activity21.updateSelectionBar();
                    }
                }
                return;
        }
    }
}
