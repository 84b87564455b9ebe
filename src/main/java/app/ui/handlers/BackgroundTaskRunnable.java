/*
 * Runs one of nine tasks, picked by kind 0 to 8, and reads flag as a success, mode or
 * previous-state switch that differs per case. Cases 1, 2, 4 and 5 do blocking work such as
 * copying a Uri, fetching features, loading orders or toggling a follow. They then hand the result
 * to the UI thread through a Handler, runOnUi or runOnUiThread. Cases 0, 3, 6, 7 and 8 change
 * views or start activities directly. Case 2 reads and refreshes the 30-second MallApi feature
 * cache. Cases 3 and 6 build the same mall goods-detail URL from a product object.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.mall.ActionRunnable2;
import app.mall.ApiResult;
import app.mall.ArrayResult;
import app.mall.DispatchRunnable;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.mall.SsaFormatLine;
import app.mall.TaskRunner;
import app.mall.UserStats;
import app.network.ActivityHolder;
import app.util.ToastHelper;
import app.util.VideoCacheHandler;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Runnable that runs one of several tasks, chosen by kind. The real types of target and extra
 * depend on kind, and a mismatch throws ClassCastException. The two constructors differ only in
 * argument order. The CameraX code that the minified build merged here runs from the library itself.
 */
public final class BackgroundTaskRunnable implements Runnable {
    /**
     * Selects the branch in run; a value outside 0 to 8 matches no case, so run does nothing.
     */
    public final int kind;
    /**
     * Meaning depends on kind: success for 0, video for 1, force refresh for 2, open versus hide
     * for 3 and 6, session validity for 4, first prepare for 7, and the follow state to restore
     * for 8.
     */
    public final boolean flag;
    public final Object target;
    public final Object extra;

    public BackgroundTaskRunnable(Object target, boolean flag, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.extra = extra;
    }

    public BackgroundTaskRunnable(Object target, Object extra, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
    }


    @Override
    public final void run() {
        switch (kind) {
            // target is an ActivityHolder wrapping an AudioOtaActivity; extra is the error text,
            // read only on failure.
            case 0:
                ActivityHolder holder = (ActivityHolder) target;
                AudioOtaActivity ota = (AudioOtaActivity) holder.activity;
                boolean succeeded = flag;
                // The running and connecting state is cleared for both outcomes, so the screen
                // leaves its busy state whether or not the transfer worked.
                ota.otaRunning = false;
                ota.setConnectingState(false);
                if (succeeded) {
                    ota.updateLocked = true;
                    // Falls back to deviceId when deviceName is null; a null masked result shows
                    // as empty text.
                    String maskedName = com.bumptech.glide.c_2.maskDeviceName(ota.deviceName != null ? ota.deviceName : ota.deviceId);
                    ota.errorText.setText(maskedName != null ? maskedName : "");

                    String deviceStatus = "\u2014";
                    if (ota.versionText.getText() != null) {
                        deviceStatus = ota.versionText.getText().toString();
                    }
                    ota.infoText.setText(deviceStatus);

                    // A null nameFilters counts as 0 tracks in the tip text, and no track rows are
                    // built further down.
                    int trackCount = ota.nameFilters != null ? ota.nameFilters.length : 0;
                    ota.tipText.setText(ota.getString(R.string.ota_error_tip, trackCount));

                    String durationText = "\u2014";
                    // Elapsed time is shown only when startTime was set, and it is at least 1
                    // second. For example, 125000 ms gives 125 s, shown as "2m 5s"; 40000 ms gives
                    // "40s"; 300 ms rounds to 0 s and is raised to "1s".
                    if (ota.startTime > 0) {
                        long elapsedMs = System.currentTimeMillis() - ota.startTime;
                        long sec = Math.max(1, TimeUnit.MILLISECONDS.toSeconds(elapsedMs));
                        long minutes = sec / 60;
                        long seconds = sec % 60;
                        if (minutes > 0) {
                            durationText = minutes + "m " + seconds + "s";
                        } else {
                            durationText = seconds + "s";
                        }
                    }
                    ota.subtitleText.setText(durationText);

                    // Old rows are removed first so that a repeated success does not stack
                    // duplicate track rows.
                    ota.footerLayout.removeAllViews();
                    android.view.LayoutInflater inflater = android.view.LayoutInflater.from(ota);
                    if (ota.nameFilters != null) {
                        for (int i = 0; i < ota.nameFilters.length; i++) {
                            View row = inflater.inflate(R.layout.item_ota_track, ota.footerLayout, false);
                            TextView label = row.findViewById(R.id.adapter_position);
                            TextView trackSub = row.findViewById(R.id.holder_position_sub);
                            String trackName = ota.nameFilters[i];
                            // A null or whitespace-only name falls back to a numbered label; i + 1
                            // makes the first track 1.
                            if (trackName != null && !trackName.trim().isEmpty()) {
                                label.setText(trackName.trim());
                            } else {
                                label.setText(ota.getString(R.string.ota_track_label, i + 1));
                            }
                            trackSub.setText(R.string.ota_track_status_pending);
                            // The row's action gets the same 1-based track index as its label.
                            row.findViewById(R.id.holder_days).setOnClickListener(new ActionClickListener(ota, i + 1, 0));
                            ota.footerLayout.addView(row);
                        }
                    }

                    // Swaps to the result layout, showing errorView and secondaryView and hiding
                    // the rest; each view is null-checked, so a missing view is skipped.
                    if (ota.errorView != null) ota.errorView.setVisibility(View.VISIBLE);
                    if (ota.deviceCard != null) ota.deviceCard.setVisibility(View.GONE);
                    if (ota.connectingView != null) ota.connectingView.setVisibility(View.GONE);
                    if (ota.actionButton != null) ota.actionButton.setVisibility(View.GONE);
                    if (ota.hintText != null) ota.hintText.setVisibility(View.GONE);
                    if (ota.stateView != null) ota.stateView.setVisibility(View.GONE);
                    if (ota.progressView != null) ota.progressView.setVisibility(View.GONE);
                    if (ota.secondaryView != null) ota.secondaryView.setVisibility(View.VISIBLE);
                } else {
                    // On failure, extra must be a String; null uses a fixed fallback text. The
                    // action button state is then refreshed.
                    String errorMsg = (String) extra;
                    String displayErr = errorMsg != null ? errorMsg : "\u4f20\u8f93\u5931\u8d25";
                    ToastHelper.showToast(ota, displayErr, Toast.LENGTH_LONG);
                    ota.updateActionButtonState();
                }
                break;
            // target is a CustomerServiceActivity, extra is the source Uri, and flag marks a
            // video.
            case 1:
                boolean videoMode = flag;
                CustomerServiceActivity customerActivity = (CustomerServiceActivity) target;
                Uri sourceUri = (Uri) extra;
                Handler mainHandler = customerActivity.mainHandler;
                File stagedFile;
                Bitmap previewBitmap = null;
                try {
                    // Any exception while staging posts CustomerServiceTask mode 1 and leaves the
                    // case, so DispatchRunnable never runs without a staged file.
                    stagedFile = customerActivity.copyUriToStage(videoMode, sourceUri);
                    if (videoMode) {
                        // Only videos get a preview frame, taken at time 0. A failed read leaves
                        // the bitmap null but still continues, and the retriever is released in
                        // every case, with its own exception ignored.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(stagedFile.getAbsolutePath());
                            previewBitmap = retriever.getFrameAtTime(0);
                        } catch (Exception e) {
                            previewBitmap = null;
                        } finally {
                            try { retriever.release(); } catch (Exception re) { }
                        }
                    }
                } catch (Exception e) {
                    mainHandler.post(new CustomerServiceTask(customerActivity, 1));
                    break;
                }
                // The bitmap is null for images and for failed frame reads, so the receiver must
                // allow for that.
                mainHandler.post(new DispatchRunnable(2, customerActivity, stagedFile, previewBitmap, videoMode));
                break;
            // target is a FeedFragment, extra a Context, and flag a force-refresh switch that is
            // passed on to UiRefreshTask.
            case 2:
                boolean forceRefresh = flag;
                FeedFragment feedFragment = (FeedFragment) target;
                Context feedContext = (Context) extra;
                long now = System.currentTimeMillis();
                org.json.JSONObject featureConfig;
                // The cached config is reused while it is under 30000 ms old. For example, cached
                // at t and read at t+12000 is reused, but at t+31000 it is fetched again. A failed
                // fetch keeps the old cache and timestamp and falls back to it, so featureConfig
                // can be stale or null.
                if (MallApi.cachedConfig != null && (now - MallApi.cacheTimestamp) < 30_000L) {
                    featureConfig = MallApi.cachedConfig;
                } else {
                    org.json.JSONObject fetched = MallApi.fetchFeatures();
                    if (fetched != null) {
                        MallApi.cachedConfig = fetched;
                        MallApi.cacheTimestamp = System.currentTimeMillis();
                    }
                    featureConfig = fetched != null ? fetched : MallApi.cachedConfig;
                }
                boolean nativeEnabled = MallApi.isNativeVideoTab(featureConfig);
                // The blocking fetch is done here; the view refresh goes through the fragment's
                // handler.
                feedFragment.handler.post(new UiRefreshTask(feedFragment, nativeEnabled, forceRefresh, feedContext));
                break;
            // target is a FavoritesController; when flag is true, extra is the product JSON.
            case 3:
                boolean openCard = flag;
                FavoritesController goodsHolder = (FavoritesController) target;
                if (!openCard) {
                    // Hiding clears the pending data and the products and goodsId in itemData, so
                    // a later open cannot reuse the removed product. A JSONException from put is
                    // ignored.
                    goodsHolder.pendingData = null;
                    goodsHolder.controlsHidden = false;
                    if (goodsHolder.productPanel != null)
                        goodsHolder.productPanel.setVisibility(View.GONE);
                    if (goodsHolder.itemData != null) {
                        try {
                            goodsHolder.itemData.put("products", new JSONArray());
                            goodsHolder.itemData.put("goodsId", "");
                        } catch (JSONException ignored) {
                        }
                    }
                } else if (goodsHolder.itemData != null) {
                    // The open path runs only when itemData exists; otherwise this case does
                    // nothing.
                    JSONObject tByObj = (JSONObject) extra;
                    FeedAdapter feedAdapter = goodsHolder.adapter;
                    // The id is taken in order from productId, refId, then id. For example,
                    // {"refId":"77"} gives "77".
                    String goodsId = "";
                    if (tByObj != null) {
                        goodsId = tByObj.optString("productId", "");
                        if (TextUtils.isEmpty(goodsId))
                            goodsId = tByObj.optString("refId", "");
                        if (TextUtils.isEmpty(goodsId))
                            goodsId = tByObj.optString("id", "");
                        String linkUrl = tByObj.optString("linkUrl", "");
                        String productType = tByObj.optString("type", "");
                        // An external product with a link opens in an ACTION_VIEW activity and
                        // returns before the mall route. A launch failure shows a toast instead.
                        if ("external".equals(productType) && !TextUtils.isEmpty(linkUrl)) {
                            try {
                                ((VideoFeedFragment) feedAdapter.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                            } catch (Exception e) {
                                ToastHelper.showToast(((VideoFeedFragment) feedAdapter.owner).requireContext(), ((VideoFeedFragment) feedAdapter.owner).getString(R.string.toast_open_link_failed), 0);
                            }
                            return;
                        }
                    }
                    // Falls back to the goodsId stored in itemData; if that is empty too, nothing
                    // opens.
                    if (TextUtils.isEmpty(goodsId))
                        goodsId = goodsHolder.itemData.optString("goodsId", "");
                    if (!TextUtils.isEmpty(goodsId)) {
                        SessionStore sessionStore = SessionStore.getInstance(((VideoFeedFragment) feedAdapter.owner).requireContext());
                        // Uses the session key, or else the fallback token. A token gives a signed
                        // web URL, while no token gives the home URL.
                        String token = sessionStore.getSessionKey();
                        if (TextUtils.isEmpty(token)) {
                            token = sessionStore.getFallbackToken();
                        }
                        String mallUrl = !TextUtils.isEmpty(token)
                                ? MallApi.buildWebUrl(token, sessionStore.getPhone())
                                : MallApi.buildHomeUrl();
                        // Everything from the first '#' is replaced by the goods route. For
                        // example, "X#/home" with id 77 becomes "X#/pages/goods/detail?id=77", and
                        // a URL without '#' simply gets the route appended. Uri.encode turns "a b"
                        // into "a%20b".
                        String goodsRoute = "#/pages/goods/detail?id=" + Uri.encode(goodsId);
                        int hashIdx = mallUrl.indexOf('#');
                        String base = hashIdx >= 0 ? mallUrl.substring(0, hashIdx) : mallUrl;
                        mallUrl = base + goodsRoute;
                        ((VideoFeedFragment) feedAdapter.owner).startActivity(MallWebActivity.createIntent(((VideoFeedFragment) feedAdapter.owner).requireContext(), mallUrl, false));
                    }
                }
                break;
            // target is a MallProfileFragment, extra a Context; flag only travels to the closing
            // ActionRunnable2.
            case 4:
                MallProfileFragment profileFragment = (MallProfileFragment) target;
                Context profileContext = (Context) extra;
                boolean hasValidSession = flag;
                try {
                    SessionStore store = SessionStore.getInstance(profileContext);
                    SharedPreferences prefs = (SharedPreferences) store.target;
                    // The marker is removed with commit, which writes before returning.
                    if (prefs.contains("mall_profile_local_edit_at")) {
                        prefs.edit().remove("mall_profile_local_edit_at").commit();
                    }
                    // Fetched fresh each time, without the 30-second cache that case 2 uses.
                    org.json.JSONObject config = MallApi.fetchFeatures();
                    // An expired session with both credentials triggers a logout, and the checks
                    // below read the store again afterwards.
                    if (store.hasPassword() && store.hasAccessToken()) {
                        if (DialogUtil.checkSession(store).expired) {
                            MallApi.logout(profileFragment.requireContext());
                        }
                    }
                    // With no password, the counts, saved profile, badges and user data are reset,
                    // and ProfileTaskRunnable mode 9 shows the logged-out state.
                    if (!store.hasPassword()) {
                        profileFragment.orderCounts = UserStats.empty();
                        store.saveProfile(null);
                        profileFragment.orderBadges = new SsaFormatLine(1);
                        profileFragment.userInfo = null;
                        profileFragment.orderInfo = null;
                        profileFragment.pendingUserFetch = false;
                        profileFragment.runOnUi(new ProfileTaskRunnable(profileFragment, config, 9));
                    } else if (!store.hasAccessToken()) {
                        // With a password but no access token, the stored profile is used without
                        // a network call, and ProfileTaskRunnable mode 10 is posted.
                        if (profileFragment.userInfo == null) {
                            profileFragment.userInfo = store.getProfile();
                        }
                        profileFragment.parseEnterpriseFields(profileFragment.userInfo);
                        profileFragment.pendingUserFetch = false;
                        profileFragment.runOnUi(new ProfileTaskRunnable(profileFragment, config, 10));
                    } else {
                        // An MD5-hex session key triggers an extra mergeUserInfo; any other
                        // non-empty key is cleared from the store.
                        String md5Key = store.getSessionKey();
                        if (MallApi.isMd5Hex(md5Key)) {
                            profileFragment.mergeUserInfo(store);
                        } else if (md5Key != null && !md5Key.isEmpty()) {
                            store.setSessionKey(null);
                        }
                        MallProfileFragment.resolveRaldevanNo(store);
                        // A null merge is retried once after resolving the number again; if it is
                        // still null, empty stats are used.
                        UserStats stats = profileFragment.mergeUserInfo(store);
                        if (stats == null) {
                            MallProfileFragment.resolveRaldevanNo(store);
                            stats = profileFragment.mergeUserInfo(store);
                            if (stats == null) {
                                stats = UserStats.empty();
                            }
                        }
                        SsaFormatLine badges = new SsaFormatLine(1);
                        org.json.JSONObject enterpriseInfo = null;
                        // Orders and after-sale records are loaded only while both credentials
                        // still hold; otherwise the default badges are sent.
                        if (store.hasPassword() && store.hasAccessToken()) {
                            String authToken = store.getSessionKey();
                            ArrayResult orderResult = MallApi.fetchOrderList(authToken);
                            if (orderResult.success) {
                                JSONArray orders = orderResult.data;
                                badges = new SsaFormatLine(1);
                                // Status 3 is skipped, and statuses 1, 2, 4 and 8 increment flags,
                                // refX, refY and posX; other statuses are ignored. For example,
                                // statuses [1, 1, 4, 3, 9] give flags 2 and refY 1.
                                for (int i = 0; i < orders.length(); i++) {
                                    org.json.JSONObject order = orders.optJSONObject(i);
                                    if (order != null) {
                                        int status = order.optInt("status", -1);
                                        if (status == 3) continue;
                                        if (status == 1) badges.flags++;
                                        else if (status == 2) badges.refX++;
                                        else if (status == 4) badges.refY++;
                                        else if (status == 8) badges.posX++;
                                    }
                                }
                                // enterpriseInfo is the first order with status 4, or null when
                                // there is none or the load failed.
                                for (int k = 0; k < orders.length(); k++) {
                                    org.json.JSONObject candidate = orders.optJSONObject(k);
                                    if (candidate != null && candidate.optInt("status", -1) == 4) {
                                        enterpriseInfo = candidate;
                                        break;
                                    }
                                }
                            }
                            // posY counts after-sale records with status 1 to 4; for example, [0,
                            // 2, 4, 5] gives 2. A failed load leaves posY at its default.
                            ArrayResult afterSaleResult = MallApi.getAfterSaleList(authToken);
                            if (afterSaleResult.success) {
                                JSONArray records = afterSaleResult.data;
                                int total = 0;
                                for (int i = 0; i < records.length(); i++) {
                                    org.json.JSONObject record = records.optJSONObject(i);
                                    if (record != null) {
                                        int recordStatus = record.optInt("status", -1);
                                        if (recordStatus >= 1 && recordStatus <= 4) {
                                            total++;
                                        }
                                    }
                                }
                                badges.posY = total;
                            }
                        }
                        profileFragment.runOnUi(new TaskRunner(profileFragment, config, stats, badges, enterpriseInfo));
                    }
                } catch (Throwable th) {
                    // On any throwable, isFetching is reset and ActionRunnable2 is posted before
                    // the rethrow. The same two steps follow a normal finish, so the fragment
                    // leaves its fetching state either way.
                    profileFragment.isFetching = false;
                    profileFragment.runOnUi(new ActionRunnable2(profileFragment, hasValidSession, 10));
                    throw th;
                }
                profileFragment.isFetching = false;
                profileFragment.runOnUi(new ActionRunnable2(profileFragment, hasValidSession, 10));
                break;
            // target is a ProfileRelationsActivity, extra a RelationItem; flag is passed unchanged
            // to DispatchRunnable mode 5 with the toggleFollow result.
            case 5:
                boolean currentFlag = flag;
                ProfileRelationsActivity relationsActivity = (ProfileRelationsActivity) target;
                relationsActivity.getClass();
                String currentToken = SessionTokenCache.getSessionToken(relationsActivity);
                RelationItem relationItem = (RelationItem) extra;
                ApiResult actionResult = MallApi.toggleFollow(currentToken, relationItem.openId);
                relationsActivity.runOnUiThread(new DispatchRunnable(relationsActivity, actionResult, relationItem, currentFlag, 5));
                break;
            // This mirrors case 3 for a ProfileVideoDetailActivity reached through host.owner. It
            // does nothing while the activity is finishing.
            case 6:
                boolean showDetailCard = flag;
                VideoDetailPresenter detailHolder = (VideoDetailPresenter) target;
                FeedAdapter detailAdapter = detailHolder.host;
                ProfileVideoDetailActivity detailActivity = (ProfileVideoDetailActivity) detailAdapter.owner;
                if (!detailActivity.isFinishing()) {
                    // Hiding clears the product and adRequested, hides the card, and empties
                    // products and goodsId in videoInfo.
                    if (!showDetailCard) {
                        detailHolder.product = null;
                        detailHolder.adRequested = false;
                        if (detailHolder.productCard != null)
                            detailHolder.productCard.setVisibility(View.GONE);
                        if (detailHolder.videoInfo != null) {
                            try {
                                detailHolder.videoInfo.put("products", new JSONArray());
                                detailHolder.videoInfo.put("goodsId", "");
                            } catch (JSONException ignored) {
                            }
                        }
                    } else if (detailHolder.videoInfo != null) {
                        // Unlike case 3, extra is not null-checked here and must hold the product
                        // JSON when flag is true.
                        JSONObject extraProduct = (JSONObject) extra;
                        Context ctx = detailActivity;
                        String productId = extraProduct.optString("productId", "");
                        if (TextUtils.isEmpty(productId))
                            productId = extraProduct.optString("refId", "");
                        if (TextUtils.isEmpty(productId))
                            productId = extraProduct.optString("id", "");
                        String productLink = extraProduct.optString("linkUrl", "");
                        String productKind = extraProduct.optString("type", "");
                        // An external link is opened without the mall route; a launch failure
                        // shows a toast.
                        if ("external".equals(productKind) && !TextUtils.isEmpty(productLink)) {
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(productLink)));
                            } catch (Exception e) {
                                ToastHelper.showToast(ctx, ctx.getString(R.string.toast_open_link_failed), 0);
                            }
                        } else {
                            if (TextUtils.isEmpty(productId))
                                productId = detailHolder.videoInfo.optString("goodsId", "");
                            if (!TextUtils.isEmpty(productId)) {
                                SessionStore sStore = SessionStore.getInstance(ctx);
                                String sToken = sStore.getSessionKey();
                                if (TextUtils.isEmpty(sToken)) {
                                    sToken = sStore.getFallbackToken();
                                }
                                String webUrl = !TextUtils.isEmpty(sToken)
                                        ? MallApi.buildWebUrl(sToken, sStore.getPhone())
                                        : MallApi.buildHomeUrl();
                                String targetRoute = "#/pages/goods/detail?id=" + Uri.encode(productId);
                                int splitAt = webUrl.indexOf('#');
                                String finalUrl = (splitAt >= 0 ? webUrl.substring(0, splitAt) : webUrl) + targetRoute;
                                ctx.startActivity(MallWebActivity.createIntent(ctx, finalUrl, false));
                            }
                        }
                    }
                }
                break;
            // target is a ProfileVideoPreviewActivity, extra the prepare ApiResult, and flag marks
            // the first prepare.
            case 7:
                ProfileVideoPreviewActivity previewActivity = (ProfileVideoPreviewActivity) target;
                ApiResult prepared = (ApiResult) extra;
                boolean initialPrepare = flag;
                // A missing id or durationSec keeps the activity's current value; the whole JSON
                // is kept as prefetchInfo.
                if (prepared.success && prepared.json != null) {
                    previewActivity.draftId = prepared.json.optLong("id", previewActivity.draftId);
                    previewActivity.durationSec = prepared.json.optInt("durationSec", previewActivity.durationSec);
                    previewActivity.prefetchInfo = prepared.json;
                    // The first prepare only stores the data and does not start playback.
                    if (initialPrepare) break;
                    String videoUrl = MallApi.getVideoUrl(prepared.json);
                    // Uses the cache handler's Uri when it gives one, else parses the raw URL; an
                    // empty URL shows the invalid-video toast.
                    Uri uri = VideoCacheHandler.toUri(videoUrl);
                    if (uri == null && !TextUtils.isEmpty(videoUrl)) {
                        uri = Uri.parse(videoUrl);
                    }
                    if (uri != null) {
                        if (previewActivity.progressBar != null) {
                            previewActivity.progressBar.setVisibility(View.VISIBLE);
                        }
                        previewActivity.videoView.setVideoUri(uri);
                    } else {
                        ToastHelper.showToast(previewActivity, previewActivity.getString(R.string.draft_video_invalid), 0);
                    }
                } else if (!initialPrepare) {
                    // A failure on the first prepare is silent; a later failure shows the message
                    // and closes the screen.
                    ToastHelper.showToast(previewActivity, prepared.message, Toast.LENGTH_SHORT);
                    previewActivity.finish();
                }
                break;
            // target is a UserHomeFragment, extra the follow ApiResult, and flag the follow state
            // to restore if the request failed.
            case 8:
                boolean restoredFollowState = flag;
                UserHomeFragment userHome = (UserHomeFragment) target;
                // Busy is cleared before the isAdded check, so a detached fragment is not left
                // blocking later follow requests.
                userHome.followRequestBusy = false;
                if (!userHome.isAdded()) {
                    break;
                }
                ApiResult followResult = (ApiResult) extra;
                // On failure, following reverts to the saved state, and the server message or a
                // default text is shown.
                if (!followResult.success) {
                    userHome.following = restoredFollowState;
                    userHome.updateFollowButton();
                    String err = followResult.message != null ? followResult.message : userHome.getString(R.string.follow_failed);
                    ToastHelper.showToast(userHome.requireContext(), err, 0);
                } else {
                    JSONObject data = followResult.json;
                    // A following value in the response overrides the local one; without it, the
                    // local value stays.
                    if (data != null && data.has("following")) {
                        userHome.following = data.optBoolean("following", userHome.following);
                    }
                    userHome.pendingFlag = false;

                    long likeCount = userHome.userStats.likesReceived;
                    long followerCount = userHome.userStats.followerCount;
                    // The follower count moves by one toward the final following state and never
                    // goes below 0. For example, 10 while following gives 11, and 0 while not
                    // following gives -1, clamped to 0.
                    long newCount = followerCount + (userHome.following ? 1 : -1);
                    long changedCount = Math.max(0, newCount);
                    // Only the follower count changes; likes, mutual and following counts are kept.
                    userHome.userStats = new UserStats(likeCount, userHome.userStats.mutualFollowCount, userHome.userStats.followingCount, changedCount);

                    userHome.updateFollowButton();
                    userHome.updateStatsText();
                    InsetsPaddingListener2 listener = userHome.parentPager;
                    if (listener != null) {
                        String targetOpenid = userHome.openid;
                        boolean idolFollowing = userHome.following;
                        // Both modes do the same thing: a followed openid is added to the feed's
                        // hiddenOpenids, an unfollowed one is removed, and the visible items are
                        // then refreshed.
                        switch (listener.mode) {
                            case 0:
                                VideoFeedFragment vff = listener.fragment;
                                if (idolFollowing) {
                                    vff.hiddenOpenids.add(targetOpenid);
                                } else {
                                    vff.hiddenOpenids.remove(targetOpenid);
                                }
                                listener.fragment.refreshVisibleItems();
                                break;
                            default:
                                VideoFeedFragment vff2 = listener.fragment;
                                if (idolFollowing) {
                                    vff2.hiddenOpenids.add(targetOpenid);
                                } else {
                                    vff2.hiddenOpenids.remove(targetOpenid);
                                }
                                listener.fragment.refreshVisibleItems();
                                break;
                        }
                    }
                    ToastHelper.showToast(userHome.requireContext(), userHome.following ? R.string.follow_added : R.string.follow_removed);
                }
                break;
        }
    }
}
