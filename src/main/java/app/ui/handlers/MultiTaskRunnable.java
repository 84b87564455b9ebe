/*
 * Runs one small job, chosen by taskId, by casting the three stored objects (owner, payload,
 * extra) to the types that job needs. Some cases chain into further work: case 2 calls the profile
 * API and hands its ApiResult to runOnUiThread as a new instance with id 3, and case 17 runs
 * another instance held in extra after dismissing a dialog. Other cases apply server results to
 * profile, video, draft, user-home and wallet screens, restyle chips, restart list loading,
 * extract a video cover, dispatch a clipboard deep link, or download an image into a file through
 * Glide. Each case casts without checks, so a caller that passes objects of other types gets a
 * ClassCastException.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;
import androidx.fragment.app.Fragment;

import app.account.SessionStore;
import app.core.AppUtils;
import app.deeplink.DeepLinkUtils;
import app.device.DrawableIds;
import app.exec.AppHelper;
import app.mall.ApiResult;
import app.mall.AvatarUtils;
import app.mall.ConditionalRunnable;
import app.mall.CountryCodes;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.MallWalletHelper;
import app.mall.ResultInfo;
import app.mall.SessionTokenCache;
import app.mall.TagTextUtils;
import app.mall.UserStats;
import app.mall.ValueTriple;
import app.media.util.DeepLinkTarget;
import app.network.ActivityHolder;
import app.network.MultiTypeDelegate;
import app.ui.WebContainer;
import app.ui.WebPageClient;
import app.util.ConfigStore;
import app.ui.handlers.ImageLoader;
import app.util.ToastHelper;
import app.api.ApiClient;
import colors.ColorResolver;
import app.bridge.ResponseHandler;
import app.remote.CountedLabel;
import app.base.BaseActivity;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.PrivacyConsentActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ProfileSettingsActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import com.raldevan.app.ui.WalletRedeemActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

/**
 * Runs one of several small tasks, chosen by {@code taskId}, on the objects it was built with.
 * The CameraX, media3 and emoji2 code that the minified build merged here runs from the library
 * itself.
 */
public final class MultiTaskRunnable
implements Runnable {
    /**
     * Second constructor argument and the main input of a case, for example an ApiResult, a
     * WebView, a Dialog, a URL string or a CharSequence query.
     */
    public final Object payload;
    /**
     * Third constructor argument and a secondary input, such as a birthday string, a target File,
     * a JsonResult or, for case 17, the next MultiTaskRunnable to run.
     */
    public final Object extra;
    /**
     * First constructor argument. Usually this is the activity, fragment or controller that a case
     * updates, but case 17 uses it as a one-element boolean array that acts as a run-once flag.
     */
    public final Object owner;
    /**
     * Selects the branch in run(). It is fixed at construction, so one instance always does the
     * same job.
     */
    public final int taskId;

    /**
     * n picks the case in run(). Any value without its own case does nothing.
     */
    public MultiTaskRunnable(Object object, Object object2, Object object3, int n) {
        // The argument order differs from the field order: the first argument becomes owner, the
        // second payload and the third extra.
        this.taskId = n;
        this.owner = object;
        this.payload = object2;
        this.extra = object3;
    }

    @Override
    public final void run() {
        // Every case ends in a return, so a call never falls through into a second case.
        switch (this.taskId) {
            // Case 0 acts only when the result flag is set. It clears the session preferences,
            // hides each web container's embedded view, sets resumeFlag and then launches the
            // audio login screen with the phone number from SessionStore.
            case 0: {
                MiniProgramActivity miniProgramActivity = (MiniProgramActivity)this.owner;
                int n = MiniProgramActivity.DEFAULT_MODE;
                miniProgramActivity.getClass();
                if (((ResultInfo)this.payload).flag) {
                    ((SharedPreferences)((SessionStore)this.extra).target).edit().clear().apply();
                    // The loop runs over a copy, so changes to webContainers during it do not
                    // affect the iteration.
                    for (Object holder : new ArrayList<Object>(miniProgramActivity.webContainers)) {
                        // The loop casts each element, so webContainers must hold only
                        // WebContainer objects.
                        WebContainer webContainer = (WebContainer)holder;
                        // 8 is View.GONE, so the embedded views also give up their layout space.
                        webContainer.setEmbeddedVisibility(8);
                    }
                    // resumeFlag is set before the launcher call, so it is already true when
                    // control leaves this activity.
                    miniProgramActivity.resumeFlag = true;
                    miniProgramActivity.audioLoginLauncher.launch(AudioLoginActivity.createStartIntent(miniProgramActivity, SessionStore.getInstance(miniProgramActivity).getPhone()));
                    return;
                }
                return;
            }
            // Case 1 checks whether the privacy page actually rendered text. It measures the
            // trimmed body text in JavaScript and hands the result, the WebView and the string in
            // extra to PrivacyPageLoader.
            case 1: {
                WebPageClient webPageClient = (WebPageClient)this.owner;
                int n = PrivacyConsentActivity.DEFAULT_FLAG;
                PrivacyConsentActivity privacyConsentActivity = (PrivacyConsentActivity)webPageClient.owner;
                // Nothing runs on a finishing activity or after the user has declined consent.
                if (privacyConsentActivity.isFinishing() || privacyConsentActivity.declined) return;
                WebView webView = (WebView)this.payload;
                String string = (String)this.extra;
                // The script returns 0 when there is no body, no innerText or any thrown error, so
                // the callback always receives a number. For example, body text ' ab ' yields 2.
                webView.evaluateJavascript("(function(){try{return document.body&&document.body.innerText?document.body.innerText.trim().length:0}catch(e){return 0}})();", new PrivacyPageLoader(privacyConsentActivity, webView, string));
                return;
            }
            // Case 2 posts the edited profile JSON with the cached session token and the account
            // id. It then passes the ApiResult and the birthday string in extra to case 3 through
            // runOnUiThread.
            case 2: {
                JSONObject jSONObject = (JSONObject)this.payload;
                String string = (String)this.extra;
                int n = ProfileInfoActivity.DEFAULT_CODE;
                ProfileInfoActivity profileInfoActivity = (ProfileInfoActivity)this.owner;
                try {
                    String string2 = SessionTokenCache.getSessionToken(profileInfoActivity);
                    // A token that is not an MD5 hex string stops here: ProfileTask id 5 runs on
                    // the UI thread and no request is sent.
                    if (!MallApi.isMd5Hex(string2)) {
                        profileInfoActivity.runOnUiThread(new ProfileTask(profileInfoActivity, 5));
                        return;
                    }
                    ApiResult apiResult = MallApi.postForData(string2, SessionStore.getInstance(profileInfoActivity).getAccountId(), 60000, jSONObject);
                    // The birthday string travels unchanged as extra, so case 3 stores it only
                    // after the server has accepted the save.
                    profileInfoActivity.runOnUiThread(new MultiTaskRunnable(profileInfoActivity, (Object)apiResult, (Object)string, 3));
                    return;
                }
                catch (Exception exception) {
                    // Any exception, from token lookup or from the request, is reported through
                    // ProfileTask id 6.
                    profileInfoActivity.runOnUiThread(new ProfileTask(profileInfoActivity, 6));
                    return;
                }
            }
            // Case 3 runs on the UI thread after case 2. It unlocks the form, then either records
            // the accepted profile or shows an error toast.
            case 3: {
                ProfileInfoActivity profileInfoActivity = (ProfileInfoActivity)this.owner;
                // pendingSave and the account view's enabled state and full alpha are restored
                // before the result is checked, so the form unlocks on success and on failure
                // alike.
                profileInfoActivity.pendingSave = false;
                if (profileInfoActivity.accountView != null) {
                    profileInfoActivity.accountView.setEnabled(true);
                    profileInfoActivity.accountView.setAlpha(1.0f);
                }
                ApiResult apiResult = (ApiResult)this.payload;
                if (apiResult.success && apiResult.json != null) {
                    SessionStore sessionStore = SessionStore.getInstance(profileInfoActivity);
                    String string = (String)this.extra;
                    // A null birthday leaves the stored value alone, a blank one removes the key,
                    // and anything else is stored trimmed, so ' x ' is saved as 'x'.
                    if (string != null) {
                        SharedPreferences sharedPreferences = (SharedPreferences)sessionStore.target;
                        if (string.trim().isEmpty()) {
                            sharedPreferences.edit().remove("birthday_calendar_yyyy_mm_dd").apply();
                        } else {
                            sharedPreferences.edit().putString("birthday_calendar_yyyy_mm_dd", string.trim()).apply();
                        }
                    }
                    // The saved* fields are set to the submitted values only after the server
                    // returns success, so on failure they keep their previous values.
                    profileInfoActivity.savedNickname = profileInfoActivity.nickname;
                    profileInfoActivity.savedSignature = profileInfoActivity.signature;
                    profileInfoActivity.savedGenderCode = profileInfoActivity.genderCode;
                    profileInfoActivity.savedBirthday = profileInfoActivity.birthday;
                    profileInfoActivity.saveProfile(apiResult.json);
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887598), 0);
                    return;
                }
                // A null server message falls back to a string resource. Either way, the failure
                // path keeps the current edits in place.
                String string = apiResult.message;
                if (string == null) {
                    string = profileInfoActivity.getString(2131887597);
                }
                ToastHelper.showToast(profileInfoActivity, string, 0);
                return;
            }
            // Case 4 applies an avatar upload result. On success it stores the local file path,
            // saves the returned profile and shows the file at once. On failure it shows a toast
            // and reloads the avatar.
            case 4: {
                ProfileInfoActivity profileInfoActivity = (ProfileInfoActivity)this.owner;
                // profileStale is cleared before the result is checked, so it ends up false on
                // both paths.
                profileInfoActivity.profileStale = false;
                ApiResult apiResult = (ApiResult)this.payload;
                if (apiResult.success && apiResult.json != null) {
                    SessionStore sessionStore = SessionStore.getInstance(profileInfoActivity);
                    File file = (File)this.extra;
                    sessionStore.saveLocalAvatarPath(file.getAbsolutePath());
                    profileInfoActivity.saveProfile(apiResult.json);
                    AvatarUtils.loadLocalAvatar(profileInfoActivity.avatarView, file);
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887475), 0);
                    return;
                }
                String string = apiResult.message;
                String string2 = string;
                if (string == null) {
                    string2 = profileInfoActivity.getString(2131887474);
                }
                ToastHelper.showToast(profileInfoActivity, string2, 0);
                // loadAvatar runs only on the failure path, after the toast.
                profileInfoActivity.loadAvatar();
                return;
            }
            // Case 5 fetches the user JSON from the string in payload and saves it into the
            // SessionStore in extra. ProfileTask id 2 is then posted to the UI thread. Failed or
            // empty results are dropped without any message.
            case 5: {
                int n = ProfileInfoActivity.DEFAULT_CODE;
                ProfileInfoActivity profileInfoActivity = (ProfileInfoActivity)this.owner;
                ApiResult apiResult = ApiClient.fetch((String)this.payload);
                if (apiResult.success && apiResult.json != null) {
                    ((SessionStore)this.extra).saveUserJson(apiResult.json);
                    profileInfoActivity.runOnUiThread(new ProfileTask(profileInfoActivity, 2));
                }
                return;
            }
            // Case 6 sets the visibility of a label. It does nothing once the settings activity is
            // finishing.
            case 6: {
                if (((ProfileSettingsActivity)((ConfigStore)this.owner).value).isFinishing()) return;
                // A null window token means the TextView is not attached, so the visibility change
                // is skipped.
                if (((TextView)this.payload).getWindowToken() == null) return;
                CountedLabel countedLabel = (CountedLabel)this.extra;
                TextView textView = (TextView)this.payload;
                // The label is shown (0) only when the CountedLabel is non-null and firstFlag is
                // true; otherwise it is GONE (8).
                int n = countedLabel != null && countedLabel.firstFlag ? 0 : 8;
                textView.setVisibility(n);
                return;
            }
            // Case 7 applies a fetched video detail. It hides the spinner, updates or replaces the
            // list entry, keeps the pager on that video and may start loading the author's
            // playlist.
            case 7: {
                ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity)this.owner;
                View view = profileVideoDetailActivity.loadingProgress;
                if (view != null) {
                    view.setVisibility(8);
                }
                ApiResult apiResult = (ApiResult)this.payload;
                if (apiResult.success && apiResult.json != null) {
                    long l;
                    int n;
                    JSONObject jSONObject = apiResult.json;
                    // When the JSON has no id, the current videoId is kept, and the list lookup
                    // below uses that value.
                    profileVideoDetailActivity.videoId = l = jSONObject.optLong("id", profileVideoDetailActivity.videoId);
                    profileVideoDetailActivity.prefetchVideos(Collections.singletonList(jSONObject));
                    int n2 = profileVideoDetailActivity.indexOfVideo(l);
                    ArrayList<JSONObject> arrayList = profileVideoDetailActivity.videoList;
                    // A video already in the list is replaced in place. An unknown one resets the
                    // list to this single video at page 0.
                    if (n2 >= 0) {
                        arrayList.set(n2, jSONObject);
                        n = n2;
                        if (arrayList.size() > 1) {
                            int n3 = profileVideoDetailActivity.viewPager.getCurrentItem();
                            // With more than one item the pager uses looping positions, so the
                            // notified position is the current item shifted by the index
                            // difference. For example, list index 2 and current item 1001 with
                            // wrapIndex(1001) = 1 give 2 - 1 + 1001 = 1002.
                            n = n2 - profileVideoDetailActivity.wrapIndex(n3) + n3;
                        }
                        profileVideoDetailActivity.adapter.notifyItemChanged(n);
                        if (arrayList.size() > 1) {
                            // A full refresh follows the single-item notify. The pager then jumps
                            // without animation to toInfinitePosition(index), and only if it is
                            // not already there.
                            profileVideoDetailActivity.adapter.notifyDataSetChanged();
                            int n4 = profileVideoDetailActivity.toInfinitePosition(n2);
                            if (profileVideoDetailActivity.viewPager.getCurrentItem() != n4) {
                                profileVideoDetailActivity.viewPager.setCurrentItem(n4, false);
                            }
                            // Each ProfileVideoProgressTask is posted to the pager's queue, so it
                            // runs after these changes. Ids 2, 3 and 4 mark the multi-item,
                            // single-item and replaced-list paths.
                            profileVideoDetailActivity.viewPager.post(new ProfileVideoProgressTask(profileVideoDetailActivity, 2));
                        } else {
                            profileVideoDetailActivity.viewPager.post(new ProfileVideoProgressTask(profileVideoDetailActivity, 3));
                        }
                    } else {
                        arrayList.clear();
                        arrayList.add(jSONObject);
                        profileVideoDetailActivity.adapter.notifyDataSetChanged();
                        profileVideoDetailActivity.viewPager.setCurrentItem(0, false);
                        profileVideoDetailActivity.viewPager.post(new ProfileVideoProgressTask(profileVideoDetailActivity, 4));
                    }
                    // The author playlist load is skipped once authorLoaded is true.
                    if (profileVideoDetailActivity.authorLoaded) {
                        return;
                    }
                    JSONObject author = apiResult.json;
                    String string = AvatarUtils.getOpenId(author);
                    // The open id comes from AvatarUtils.getOpenId, or from the trimmed "openid"
                    // field when that is empty.
                    String openId = TextUtils.isEmpty((CharSequence)string) ? author.optString("openid", "").trim() : string;
                    // Without an open id the playlist still loads if playlistIds holds more than
                    // one id; otherwise this case stops here.
                    if (TextUtils.isEmpty((CharSequence)openId)) {
                        long[] lArray = profileVideoDetailActivity.playlistIds;
                        if (lArray == null || lArray.length <= 1) {
                            return;
                        }
                    }
                    long videoId = profileVideoDetailActivity.videoId;
                    // The load runs on the activity's executor and receives the same JSON as its
                    // author data.
                    profileVideoDetailActivity.executor.execute(new VideoPlaylistLoadTask(profileVideoDetailActivity, openId, videoId, author));
                    return;
                }
                // On failure the screen stays open if the video JSON in extra already has a video
                // URL. Otherwise it shows the server message, or a string resource when that is
                // null, and finishes the activity.
                if (!TextUtils.isEmpty(MallApi.getVideoUrl((JSONObject)this.extra))) return;
                String string = apiResult.message;
                ToastHelper.showToast(profileVideoDetailActivity, string == null ? profileVideoDetailActivity.getString(2131887699) : string, 0);
                profileVideoDetailActivity.finish();
                return;
            }
            // Case 8 rebuilds the drafts list from a JsonResult. The list is cleared before
            // anything else, so a failed result shows the toast and the empty text with no rows.
            case 8: {
                ProfileVideoDraftsActivity profileVideoDraftsActivity = (ProfileVideoDraftsActivity)this.owner;
                profileVideoDraftsActivity.progressBar.setVisibility(8);
                profileVideoDraftsActivity.drafts.clear();
                JsonResult jsonResult = (JsonResult)this.payload;
                if (!jsonResult.ok) {
                    Toast.makeText(profileVideoDraftsActivity, jsonResult.message, 0).show();
                    profileVideoDraftsActivity.emptyText.setVisibility(0);
                    profileVideoDraftsActivity.adapter.notifyDataSetChanged();
                    return;
                }
                ValueTriple valueTriple = (ValueTriple)this.extra;
                JSONArray jSONArray = jsonResult.items;
                boolean selected = valueTriple.selected;
                // The count text uses ValueTriple.index and count when selected is true, or else
                // the number of returned items and a fixed 5. For example, 3 items with selected
                // false give (3, 5).
                int n = selected ? valueTriple.index : jSONArray.length();
                int n2 = selected ? valueTriple.count : 5;
                profileVideoDraftsActivity.countText.setText((CharSequence)profileVideoDraftsActivity.getString(2131887717, new Object[]{n, n2}));
                // n is reused as the loop index once the count text is set.
                for (n = 0; n < jSONArray.length(); ++n) {
                    JSONObject object = jSONArray.optJSONObject(n);
                    if (object == null) continue;
                    long id = object.optLong("id", 0L);
                    DraftItem draftItem;
                    // Non-object entries and entries whose id is missing or not positive are
                    // skipped.
                    if (id <= 0L) {
                        draftItem = null;
                    } else {
                        // The title goes through TagTextUtils.parseTagText and is trimmed. A null
                        // or empty result falls back to a fixed placeholder text.
                        String title = (String)TagTextUtils.parseTagText(object.optString("title", "")).text;
                        String string = title != null ? title.trim() : "";
                        if (string.isEmpty()) {
                            string = "\u672a\u586b\u5199\u63cf\u8ff0";
                        }
                        String coverUrl = MallApi.getCoverUrl(object);
                        String videoUrl = MallApi.getVideoUrl(object);
                        String createTime = object.optString("createTime", "");
                        draftItem = new DraftItem(string, coverUrl, videoUrl, createTime, id);
                    }
                    if (draftItem == null) continue;
                    profileVideoDraftsActivity.drafts.add(draftItem);
                }
                // The empty text shows (0) only when no valid draft was added; otherwise it is
                // GONE (8).
                n = profileVideoDraftsActivity.drafts.isEmpty() ? 0 : 8;
                profileVideoDraftsActivity.emptyText.setVisibility(n);
                profileVideoDraftsActivity.adapter.notifyDataSetChanged();
                return;
            }
            // Case 9 styles two chips from the selector's selection. The chip in owner is selected
            // only for "mine" and the chip in extra only for "public". Any other value, null
            // included, leaves both unselected, because the literal is the receiver of equals.
            case 9: {
                boolean bl = "mine".equals(((CategorySelector)this.payload).selection);
                AppUtils.applyOutlinedChipStyle((TextView)this.owner, bl);
                boolean bl2 = "public".equals(((CategorySelector)this.payload).selection);
                AppUtils.applyOutlinedChipStyle((TextView)this.extra, bl2);
                return;
            }
            case 10: {
                // Case 10 stores the trimmed query, or an empty string when the payload is null,
                // on the selector before startListLoading. The reload reads the selector only
                // after the query is set.
                CharSequence charSequence = (CharSequence)this.payload;
                String string = charSequence != null ? charSequence.toString().trim() : "";
                ((CategorySelector)this.owner).query = string;
                app.util2.AppUtils.startListLoading((BaseActivity)this.extra, (CategorySelector)this.owner, true, false);
                return;
            }
            // Case 11 extracts a cover from the two strings and the activity's durationSec, then
            // passes the result to DispatchRunnable id 6 on the UI thread.
            case 11: {
                ProfileVideoPublishActivity profileVideoPublishActivity = (ProfileVideoPublishActivity)this.owner;
                Integer n = profileVideoPublishActivity.durationSec;
                String string = MallApi.extractVideoCover(profileVideoPublishActivity, (String)this.payload, (String)this.extra, n);
                profileVideoPublishActivity.runOnUiThread(new DispatchRunnable(profileVideoPublishActivity, 6, string));
                return;
            }
            // Case 12 caches the list in extra under "fav" and switches to the "works" tab. It
            // does nothing when the fragment in payload is no longer added.
            case 12: {
                WorksTabController draftPresenter = (WorksTabController)this.owner;
                if (!((Fragment)this.payload).isAdded()) return;
                // A new ArrayList is stored, so later changes to the caller's list do not alter
                // the cached entry.
                draftPresenter.listCache.put("fav", new ArrayList<>((ArrayList)this.extra));
                draftPresenter.selectTab("works");
                ((ArrayList)this.extra).size();
                draftPresenter.fragment.getClass();
                return;
            }
            // Case 13 fills the user home header from a profile result. It does nothing if the
            // fragment is detached.
            case 13: {
                UserHomeFragment userHomeFragment = (UserHomeFragment)this.owner;
                if (!userHomeFragment.isAdded()) return;
                // Stale responses are dropped: the open id that was requested, held in payload,
                // must still equal the fragment's current openid.
                if (!((String)this.payload).equals(userHomeFragment.openid)) return;
                ApiResult apiResult = (ApiResult)this.extra;
                if (!apiResult.success || apiResult.json == null) {
                    Context context = userHomeFragment.requireContext();
                    String message = apiResult.message;
                    message = message != null ? message : "加载失败";
                    ToastHelper.showToast(context, message, 0);
                    return;
                }
                JSONObject jSONObject = apiResult.json;
                String string = AvatarUtils.getOpenId(jSONObject);
                // This second check compares the id inside the response. A response with no id
                // (null) is accepted.
                if (string != null && !string.equals(userHomeFragment.openid)) {
                    return;
                }
                string = AvatarUtils.getNickname(jSONObject);
                // A blank nickname falls back to a fixed default, and any other nickname is
                // trimmed. The result is also kept as defaultNickname.
                string = TextUtils.isEmpty((CharSequence)string) ? "\u7528\u6237" : string.trim();
                userHomeFragment.defaultNickname = string;
                userHomeFragment.nicknameText.setText((CharSequence)string);
                if (userHomeFragment.subtitleText != null) {
                    userHomeFragment.subtitleText.setText(2131888032);
                }
                userHomeFragment.uid = jSONObject.optString("raldevanNo", "").trim();
                // An empty account number shows a placeholder character in the same format string
                // and hides the share button; a present one shows the number and the button.
                if (userHomeFragment.uid.isEmpty()) {
                    userHomeFragment.genderText.setText((CharSequence)userHomeFragment.requireContext().getString(2131887566, new Object[]{"\u2014"}));
                    userHomeFragment.shareButton.setVisibility(8);
                } else {
                    userHomeFragment.genderText.setText((CharSequence)userHomeFragment.requireContext().getString(2131887566, new Object[]{userHomeFragment.uid}));
                    userHomeFragment.shareButton.setVisibility(0);
                }
                boolean bl = jSONObject.optBoolean("following", false);
                // When pendingFlag is set, the current following state is kept for this one
                // response and the flag is cleared. Otherwise the server's "following" value is
                // used.
                if (userHomeFragment.pendingFlag) {
                    userHomeFragment.pendingFlag = false;
                } else {
                    userHomeFragment.following = bl;
                }
                userHomeFragment.isSelf = jSONObject.optBoolean("isSelf", false);
                userHomeFragment.followerCount = jSONObject.optInt("worksCount", 0);
                userHomeFragment.userStats = UserStats.fromJson(jSONObject);
                userHomeFragment.updateStatsText();
                userHomeFragment.updateFollowButton();
                userHomeFragment.updateTabStyles();
                String countryCode = jSONObject.optString("countryCode", "").trim().toUpperCase();
                String regionName = CountryCodes.resolveCountryName(userHomeFragment.requireContext(), countryCode);
                // Enterprise flags accept a JSON boolean true or the integer 1. Membership counts
                // only for enterprise accounts, and companyName stays empty for other accounts.
                boolean bl2 = jSONObject.optBoolean("isEnterprise", false) || jSONObject.optInt("isEnterprise", 0) == 1;
                bl = bl2 && (jSONObject.optBoolean("enterpriseMemberActive", false) || jSONObject.optInt("enterpriseMemberActive", 0) == 1);
                String companyName = bl2 ? jSONObject.optString("companyName", "").trim() : "";
                // When joinLocation returns an empty string the label is hidden and cleared.
                string = userHomeFragment.joinLocation(regionName, companyName);
                if (userHomeFragment.locationLabel != null) {
                    if (string.isEmpty()) {
                        userHomeFragment.locationLabel.setVisibility(8);
                        userHomeFragment.locationLabel.setText((CharSequence)"");
                    } else {
                        // setText is called only when the text differs, so identical responses
                        // leave the label untouched.
                        if (!string.contentEquals(userHomeFragment.locationLabel.getText())) {
                            userHomeFragment.locationLabel.setText((CharSequence)string);
                        }
                        userHomeFragment.locationLabel.setVisibility(0);
                    }
                }
                // The region badge and the enterprise row, text and company views are hidden, and
                // their texts cleared, whatever the flags say.
                if (userHomeFragment.regionBadge != null) {
                    userHomeFragment.regionBadge.setVisibility(8);
                }
                if (userHomeFragment.enterpriseRow != null) {
                    userHomeFragment.enterpriseRow.setVisibility(8);
                }
                if (userHomeFragment.enterpriseText != null) {
                    userHomeFragment.enterpriseText.setText((CharSequence)"");
                    userHomeFragment.enterpriseText.setVisibility(8);
                }
                if (userHomeFragment.companyText != null) {
                    userHomeFragment.companyText.setVisibility(8);
                    userHomeFragment.companyText.setText((CharSequence)"");
                }
                if (userHomeFragment.enterpriseBadge != null && userHomeFragment.isAdded()) {
                    if (!bl2) {
                        userHomeFragment.enterpriseBadge.setVisibility(8);
                    } else {
                        // The badge tint uses one colour resource for active members and another
                        // for other enterprise accounts.
                        int n = ColorResolver.resolve(userHomeFragment.requireContext(), bl ? 2131100632 : 2131100631);
                        ImageViewCompat.setImageTintList(userHomeFragment.enterpriseBadge, ColorStateList.valueOf(n));
                        userHomeFragment.enterpriseBadge.setVisibility(0);
                    }
                }
                if (!countryCode.isEmpty()) {
                    // When a country code is present, a named background thread runs
                    // DeferredTextUpdater through ConditionalRunnable id 0.
                    new Thread(new ConditionalRunnable(0, new DeferredTextUpdater(userHomeFragment, countryCode, companyName, 0)), "mall-region-label-prefetch").start();
                }
                String sessionKey = AvatarUtils.sessionKeyOf(SessionStore.getInstance(userHomeFragment.requireContext()));
                // One timestamp is taken so that resolveAvatarUrl and loadAvatarThen receive
                // identical arguments.
                long l = System.currentTimeMillis();
                userHomeFragment.locationText = AvatarUtils.resolveAvatarUrl(jSONObject, sessionKey, l);
                AvatarUtils.loadAvatarThen(userHomeFragment.avatarImage, jSONObject, sessionKey, l, new UserHomeCallback(userHomeFragment, 3), false);
                userHomeFragment.updateViewStates();
                return;
            }
            // Case 14 shows the wallet balance and up to five redeem records. It does nothing
            // while the activity is finishing.
            case 14: {
                int n = WalletRedeemActivity.DEFAULT_MODE;
                WalletRedeemActivity walletRedeemActivity = (WalletRedeemActivity)this.owner;
                if (walletRedeemActivity.isFinishing()) return;
                ApiResult apiResult = (ApiResult)this.payload;
                // A success sets the balance and canSubmit, which defaults to true when
                // "canRedeem" is missing. A failure shows a toast. A success with null JSON
                // changes neither.
                if (apiResult.success && apiResult.json != null) {
                    walletRedeemActivity.titleView.setText(MallWalletHelper.formatInteger(apiResult.json.opt("grainBalance")));
                    walletRedeemActivity.canSubmit = apiResult.json.optBoolean("canRedeem", true);
                } else if (!apiResult.success) {
                    String string = apiResult.message;
                    if (string == null) {
                        string = walletRedeemActivity.getString(2131888205);
                    }
                    ToastHelper.showToast((Context)walletRedeemActivity, string, 0);
                }
                JsonResult jsonResult = (JsonResult)this.extra;
                // A failed records result counts as an empty list, so the hint shows and the panel
                // hides.
                JSONArray jSONArray = jsonResult.ok ? jsonResult.items : new JSONArray();
                // Old rows are removed first, so repeated calls do not stack rows.
                walletRedeemActivity.panel.removeAllViews();
                boolean empty = jSONArray.length() == 0;
                walletRedeemActivity.hintView.setVisibility(empty ? 0 : 8);
                walletRedeemActivity.panel.setVisibility(!empty ? 0 : 8);
                if (empty) return;
                // Sizes below are dp values multiplied by density. At density 3, the 12dp padding
                // becomes 36px and the 36dp icon 108px.
                float f = walletRedeemActivity.getResources().getDisplayMetrics().density;
                int n2 = ColorResolver.resolve(walletRedeemActivity, 2131100632);
                int n5 = ColorResolver.resolve((Context)walletRedeemActivity, 2131100636);
                int n6 = ColorResolver.resolve((Context)walletRedeemActivity, 2131100635);
                // At most five records are read: 8 records give indices 0 to 4.
                int n7 = Math.min(jSONArray.length(), 5);
                for (n = 0; n < n7; ++n) {
                    JSONObject record = jSONArray.optJSONObject(n);
                    // Non-object entries are skipped but still count toward the five.
                    if (record == null) continue;
                    LinearLayout rowLayout = new LinearLayout(walletRedeemActivity);
                    rowLayout.setOrientation(0);
                    rowLayout.setGravity(16);
                    rowLayout.setBackgroundResource(DrawableIds.bg_wallet_redeem_record);
                    int n8 = (int)(12.0f * f);
                    rowLayout.setPadding(n8, n8, n8, n8);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    // Only rows after the first get a top margin, so the panel starts flush.
                    if (n > 0) {
                        layoutParams.topMargin = (int)(10.0f * f);
                    }
                    rowLayout.setLayoutParams(layoutParams);
                    ImageView imageView = new ImageView(walletRedeemActivity);
                    imageView.setImageResource(DrawableIds.wallet_redeem_gift);
                    int iconSize = (int)(36.0f * f);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
                    LinearLayout linearLayout = new LinearLayout(walletRedeemActivity);
                    linearLayout.setOrientation(1);
                    // Width 0 with weight 1 lets the text column take the space left between the
                    // icon and the amount.
                    ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    marginParams.setMarginStart(n8);
                    linearLayout.setLayoutParams(marginParams);
                    TextView textView = new TextView((Context)walletRedeemActivity);
                    textView.setText(2131888255);
                    textView.setTextColor(n5);
                    textView.setTextSize(2, 14.0f);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    TextView textView2 = new TextView((Context)walletRedeemActivity);
                    String createTime = record.optString("createTime", "").trim();
                    // createTime is cut to its first 16 characters when it is longer, and shorter
                    // values are shown whole.
                    createTime = createTime.length() >= 16 ? createTime.substring(0, 16) : createTime;
                    textView2.setText((CharSequence)createTime);
                    textView2.setTextColor(n6);
                    textView2.setTextSize(2, 11.0f);
                    LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(-2, -2);
                    timeParams.topMargin = (int)(4.0f * f);
                    textView2.setLayoutParams(timeParams);
                    linearLayout.addView((View)textView);
                    linearLayout.addView((View)textView2);
                    // The sign of changeAmount is dropped before formatting, so debits and credits
                    // display alike.
                    double d = Math.abs(record.optDouble("changeAmount", 0.0));
                    TextView amountView = new TextView((Context)walletRedeemActivity);
                    amountView.setText((CharSequence)walletRedeemActivity.getString(2131888242, new Object[]{MallWalletHelper.formatInteger(d)}));
                    amountView.setTextColor(n2);
                    amountView.setTextSize(2, 14.0f);
                    amountView.setTypeface(Typeface.DEFAULT_BOLD);
                    rowLayout.addView((View)imageView);
                    rowLayout.addView((View)linearLayout);
                    rowLayout.addView((View)amountView);
                    walletRedeemActivity.panel.addView((View)rowLayout);
                }
                return;
            }
            // Case 16 saves the clipboard text first, then dispatches the deep link target with
            // the source "clipboard".
            case 16: {
                Activity activity = (Activity)this.owner;
                DeepLinkUtils.saveLastClipboard(activity, (String)this.payload);
                DeepLinkUtils.dispatchDeepLink(activity, (DeepLinkTarget)this.extra, "clipboard");
                return;
            }
            case 17: {
                Dialog dialog = (Dialog)this.payload;
                boolean[] blArray = (boolean[])this.owner;
                // The shared boolean array makes this run once: the first call sets it to true,
                // and every later call with the same array returns at once.
                if (blArray[0]) return;
                blArray[0] = true;
                // A failing dismiss is ignored, so the follow-up runnable in extra still runs.
                try {
                    dialog.dismiss();
                }
                catch (Exception exception) {
                    // empty catch block
                }
                ((MultiTaskRunnable)this.extra).run();
                return;
            }
            // Case 18 downloads the image at the trimmed URL in payload into the target File
            // through Glide. It does nothing when target already exists as a file.
            case 18: {
                Context context = (Context)this.owner;
                String string = ((String)this.payload).trim();
                File target = (File)this.extra;
                if (target.isFile()) return;
                try {
                    File file = target.getParentFile();
                    // A missing parent directory is created. The code carries on whether or not
                    // mkdirs succeeds.
                    if (file != null && !file.exists() && !file.mkdirs()) {
                        file.toString();
                    }
                    // Glide is asked for a File, so the result is a cached file on disk rather
                    // than a decoded image.
                    RequestBuilder requestBuilder = Glide.with(context).as(File.class);
                    // One locked, memory-cache-skipping options object is shared.
                    RequestBuilder fileRequest = (RequestBuilder)requestBuilder.apply(RequestOptions.skipMemoryCacheOf(true)).load(string).diskCacheStrategy(DiskCacheStrategy.DATA);
                    fileRequest.getClass();
                    FutureTarget blockingTarget = fileRequest.submit();
                    // get blocks the calling thread for up to 45 seconds, and Glide does not allow
                    // this blocking call on the main thread. A timeout or any other exception ends
                    // the case silently.
                    File downloaded = (File)blockingTarget.get(45L, TimeUnit.SECONDS);
                    // The copy happens only when Glide returned an existing file.
                    if (downloaded != null && downloaded.exists()) {
                        ImageLoader.copy(downloaded, target);
                    }
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
        }
    }
}
