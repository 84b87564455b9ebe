/*
 * Shows the signed-in user's profile page: a header with nickname, number, avatar, enterprise line
 * and badge, stat counts, order tabs with badges and a shipping tip, plus wallet, settings and
 * quick-action buttons. Lifecycle callbacks drive the refresh: on resume or when shown,
 * syncEnterpriseState, fetchUserProfile, refreshRemoteData and scheduleRefresh run in that order,
 * and background work goes through the single-thread dataExecutor. mergeUserInfo fetches the
 * profile with the session key, merges it with the copy in SessionStore, saves it back and keeps
 * it in userInfo, which most header methods prefer over the cached profile. Enterprise state is
 * parsed into fields shared by the line, section and badge methods. Actions that need an account
 * go through runWhenLoggedIn, which parks them in pendingAction and starts the login screen
 * through a launcher registered in onCreate.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;
import com.raldevan.app.ui.widget.ProfileElasticNestedScrollView;

import app.account.SessionStore;
import app.core.AppUtils;
import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.mall.ActionClickListener3;
import app.mall.ApiResult;
import app.mall.AvatarUtils;
import app.mall.CountryCodes;
import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.QrEncoder;
import app.mall.ConditionalRunnable;
import app.mall.SessionTokenCache;
import app.mall.SsaFormatLine;
import app.mall.UserStats;
import app.runner.StringUtils;
import app.ui.BackgroundTask;
import app.ui.TaskRunnable;
import app.ui.TaskRunnable3;
import app.util.ToastHelper;
import app.image.CornerTransform;
import androidx.core.widget.ImageViewCompat;
import colors.ColorResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class MallProfileFragment extends Fragment implements MediaControlCallback {

    /**
     * Each entry ties a key to a layout id, icon, label and a showCount flag. updateOrderTabs
     * switches on the key to pick which SsaFormatLine field feeds the badge. "uneval" has
     * showCount false, so its badge stays hidden even when its count is positive.
     */
    public static final OrderTab[] ORDER_TABS = new OrderTab[] {
            new OrderTab("unpaid", R.id.order_unpaid, DrawableIds.ic_order_wallet, R.string.profile_order_unpaid, true),
            new OrderTab("toship", R.id.order_toship, DrawableIds.ic_order_package, R.string.profile_order_toship, true),
            new OrderTab("unreceived", R.id.order_unreceived, DrawableIds.ic_order_truck, R.string.profile_order_unreceived, true),
            new OrderTab("uneval", R.id.order_uneval, DrawableIds.ic_order_done, R.string.profile_order_uneval, false),
            new OrderTab("aftersale", R.id.order_aftersale, DrawableIds.ic_order_aftersale, R.string.profile_order_aftersale, true)
    };

    /**
     * Static, so every instance of the fragment shares it. onResume and onHiddenChanged check and
     * clear it, then run ProfileTaskRunnable(8) through runWhenLoggedIn. If the fragment is not
     * added at that point, the flag is set again so a later resume retries.
     */
    public static volatile boolean pendingRefresh;
    public static boolean debugFlag;
    /**
     * One worker thread, so queued profile and remote-data tasks run one at a time in submission
     * order. onDestroy shuts it down. After that, any further execute call is rejected by the
     * executor.
     */
    public final ExecutorService dataExecutor = Executors.newSingleThreadExecutor();

    /**
     * Number shown in the header, written by refreshUserUi. It is empty for guests and when no
     * number was found. copyRaldevanNo reads it before falling back to the displayed text.
     */
    public String raldevanNo = "";

    /**
     * View references from fragment_profile_page, assigned in onViewCreated. Any of them is null
     * when the layout lacks the id, so the code below checks for null before touching them.
     */
    public ProfileElasticNestedScrollView scrollView;
    public ImageView avatarView;
    public ImageView enterpriseBadge;
    public TextView nicknameText;
    public TextView raldevanNoText;
    public TextView enterpriseLineText;
    public View enterpriseView;
    public View enterpriseTipView;
    public TextView enterpriseNameText;
    public View profileEntryView;
    public View enterpriseEntryView;
    public TextView shipInfoText;
    public View walletView;
    public View couponView;
    public TextView walletAmountText;
    public TextView walletHintText;
    public View settingsView;
    public View guestHintView;
    public View moreView;
    public ImageButton copyButton;
    public View raldevanCopyView;
    public ImageView editIcon;
    public TextView statUnpaidText;
    public TextView statToShipText;
    public TextView statUnreceivedText;
    public TextView statUnevalText;
    public View accountCardView;
    public View favoriteCardView;
    public View overlayView;
    public View orderSectionView;
    public LinearLayout headerContainer;
    public View avatarTapView;
    public View nicknameTapView;
    public View statsRow;
    public View ordersRow;
    public View shipTipView;
    public View stickyBarView;
    public ImageView vipBadgeView;
    public ImageView levelBadgeView;
    public View footerView;
    public View spacerView;
    public ImageButton quickButtonOne;
    public ImageButton quickButtonTwo;
    public ImageButton quickButtonThree;
    public ImageButton quickButtonFour;
    public ImageButton quickButtonFive;
    public ImageButton quickButtonSix;
    public View collapsibleView;
    /** Not in this layout: with no anchor the scroll view syncs the sticky bar instead of fading a title. */
    public TextView titleView;
    public View anchorView;
    public View topBarView;
    public View vipHintView;
    public TextView nicknameTextTitle;
    public TextView nicknameTextTop;
    public ProgressBar loadingBar;
    public LinearLayout genderTagsLayout;
    /**
     * isHeaderCollapsed lets setHeaderCollapsed ignore calls that do not change the state.
     * stickyMaxOffset caps the sticky-bar clip. footerPadding is added into the spacer height.
     * spacerHeight, when positive, makes collapsing recompute the spacer.
     */
    public boolean isHeaderCollapsed;
    public int stickyMaxOffset;
    public int footerPadding;
    public int spacerHeight;
    /**
     * Receiver variants 0 and 1 are registered in onStart and unregistered in onStop. The two
     * booleans that follow record whether each one is registered, which prevents a second register
     * or an unregister of a receiver that was never added.
     */
    public final ProfileReceiver languageReceiver = new ProfileReceiver(this, 0);
    public boolean languageReceiverRegistered;
    public final ProfileReceiver mallNotifyReceiver = new ProfileReceiver(this, 1);
    public boolean mallReceiverRegistered;
    /**
     * Main-looper handler that holds the unread poller. scheduleRefresh posts the poller 15
     * seconds ahead. onPause, onDestroy and hiding the fragment remove it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TaskRunnable unreadPoller = new TaskRunnable(8, this);
    /**
     * userInfo is the in-memory profile JSON, and header methods prefer it over SessionStore's
     * cached profile. userInfoVersion is the timestamp folded into the avatar key. lastSnapshotKey
     * is the key of the last avatar load. Setting it to null or "" forces refreshAvatar to load
     * again.
     */
    public JSONObject userInfo;
    public JSONObject orderInfo;
    public long userInfoVersion;
    public String lastSnapshotKey;
    public boolean enterpriseHintShown;
    /**
     * Set by mergeUserInfo once a profile request succeeds, before its body is parsed.
     */
    public volatile boolean pendingUserFetch;
    public String companyName = "";
    public boolean isEnterprise;
    public boolean enterpriseActive;
    public boolean enterpriseActiveKnown;
    public boolean canReapplyEnterprise;
    public String enterpriseEntryAction = "";
    /**
     * Both start as empty values, so stat texts and tab badges can be bound in onViewCreated
     * before any data arrives. Because they live on the fragment, a recreated view shows the last
     * known counts at once.
     */
    public UserStats orderCounts = UserStats.empty();
    public SsaFormatLine orderBadges = new SsaFormatLine(1);
    public WorksTabController pageController;
    /**
     * Set by fetchUserProfile so a second call without a loading bar skips queuing a duplicate
     * fetch. Within this class it is cleared only on the early return taken when no context is
     * available.
     */
    public volatile boolean isFetching;
    public ActivityResultLauncher loginLauncher;
    public ActivityResultLauncher mallLauncher;
    public ActivityResultLauncher videoLauncher;
    public ActivityResultLauncher profileInfoLauncher;
    public ActivityResultLauncher albumLauncher;
    public Runnable pendingAction;
    /**
     * Time from elapsedRealtime of the last login launch from openProfileOrLogin, used for its 600
     * ms tap debounce.
     */
    public long lastClickTime;

    /**
     * Returns a session key, not a display number. A stored token that is an MD5 hex string is
     * returned as is. Otherwise the key is resolved from the backup key and phone. If the result's
     * reversed flag is set and its data is a non-null string, that string is saved as the session
     * key, its cache object is synced as the user profile, and the string is returned. In every
     * other case the stored token is read again, and it may still fail isMd5Hex, so callers check
     * it.
     */
    public static String resolveRaldevanNo(SessionStore session) {
        String resolved = SessionTokenCache.readStoredToken(session);
        if (MallApi.isMd5Hex(resolved)) {
            return resolved;
        }

        QrEncoder r = MallApi.resolveSessionKey(session.getBackupSessionKey(), session.getPhone());
        if (r.reversed) {
            String token = (String) r.data;
            if (token != null) {
                session.saveSessionKey(token);
                JSONObject profile = (JSONObject) r.cache;
                MallApi.syncUserProfile(profile, session);
                return token;
            }
        }

        return SessionTokenCache.readStoredToken(session);
    }

    /**
     * The adjustment runs as a task posted to the parent, so it executes after the next layout
     * pass when sizes are known. A target with no parent is left unchanged. Callers pass a pixel
     * count already converted from dp. For example, 8dp at density 3.0 gives (int)(24 + 0.5) = 24.
     */
    public static void enlargeTouchArea(final int dp, final View target) {
        final View parent = (View) target.getParent();
        if (parent == null) {
            return;
        }

        parent.post(new BackgroundTask(target, dp, parent, 11));
    }

    /**
     * Ends a pull-to-refresh. Past half of maxPullPx the view animates back, unless a pull
     * animation is already running. Below that it snaps to zero. With maxPullPx 200, a pull of 120
     * animates while a pull of 80 snaps.
     */
    public static void resetPullState(MallProfileFragment fragment, boolean hideLoading) {
        if (hideLoading && fragment.loadingBar != null) {
            fragment.loadingBar.setVisibility(View.GONE);
        }
        if (fragment.scrollView != null) {
            fragment.scrollView.refreshing = false;

            if (fragment.scrollView.pullDistance > 0.5f * fragment.scrollView.maxPullPx) {
                if (fragment.scrollView.pullAnimator == null || !fragment.scrollView.pullAnimator.isRunning()) {
                    fragment.scrollView.animateBack();
                }
            } else {
                fragment.scrollView.pullDistance = 0f;
                fragment.scrollView.applyPull(0f);
            }
        }
    }

    /**
     * Builds the header line from a country label and, for enterprise users only, the company
     * name. Both empty hides the line. Only a name shows the bare name. A country uses the
     * profile_country_label format, and a non-empty name is appended after " · ". A signed-out
     * session clears the line and all enterprise state, then hides the section and badge.
     */
    public final void updateEnterpriseLine() {
        if (!isAdded()) {
            return;
        }

        SessionStore session = SessionStore.getInstance(requireContext());
        JSONObject userJson = session.getUserJson();
        if (!session.hasUserJson() || userJson == null) {
            if (enterpriseLineText != null) {
                enterpriseLineText.setVisibility(View.GONE);
                enterpriseLineText.setText("");
            }
            resetEnterpriseState();
            setEnterpriseVisible(false);
            updateEnterpriseIcon(null, false);
            return;
        }

        JSONObject profile = userInfo != null ? userInfo : session.getProfile();
        parseEnterpriseFields(profile);
        if (enterpriseLineText != null) {
            String code = CountryCodes.resolveCountryCode(profile, session);
            Context ctx = requireContext();
            String countryLabel = CountryCodes.resolveCountryName(ctx, code);
            String nameLabel = isEnterprise ? companyName : "";

            String country = countryLabel == null ? "" : countryLabel.trim();
            String name = nameLabel == null ? "" : nameLabel.trim();
            String line;
            if (country.isEmpty() && name.isEmpty()) {
                line = "";
            } else if (country.isEmpty()) {
                line = name;
            } else {
                line = getString(R.string.profile_country_label, country);
                if (!name.isEmpty()) {
                    line = StringUtils.join(line, " · ", name);
                }
            }

            if (line.isEmpty()) {
                enterpriseLineText.setVisibility(View.GONE);
                enterpriseLineText.setText("");
            } else {
                // Text is set only when it differs, so an identical line does not trigger another
                // text layout.
                if (!line.contentEquals(enterpriseLineText.getText())) {
                    enterpriseLineText.setText(line);
                }
                enterpriseLineText.setVisibility(View.VISIBLE);
            }
        }
        setEnterpriseVisible(isEnterprise);
        // Passing true makes updateEnterpriseIcon read the enterprise flags straight from this
        // profile rather than only from the parsed fields.
        updateEnterpriseIcon(profile, true);
    }

    /**
     * Maps UserStats fields to the four stat texts in a fixed order: likesReceived,
     * mutualFollowCount, followingCount, followerCount. Each value goes through
     * UserStats.formatCount. A stat view missing from the layout is skipped.
     */
    public final void updateOrderCounts(UserStats s) {
        if (statUnpaidText != null) {
            statUnpaidText.setText(UserStats.formatCount(s.likesReceived));
        }
        if (statToShipText != null) {
            statToShipText.setText(UserStats.formatCount(s.mutualFollowCount));
        }
        if (statUnreceivedText != null) {
            statUnreceivedText.setText(UserStats.formatCount(s.followingCount));
        }
        if (statUnevalText != null) {
            statUnevalText.setText(UserStats.formatCount(s.followerCount));
        }
    }

    /**
     * Rebinds header click targets for the given state. The nickname row always gets listener 14
     * and the nickname text itself is made inert, so taps land on the row. Guests get listener 14
     * on the avatar and on a visible edit icon, and the number and copy views go inert. Signed-in
     * users get listener 19 on the number and copy views. When raldevanNoText is missing, neither
     * branch runs and only the nickname row is bound.
     */
    public final void bindLoginState(boolean isGuest) {
        ProfileMenuClickListener open = new ProfileMenuClickListener(this, 14);
        if (nicknameTapView != null) {
            nicknameTapView.setClickable(true);
            nicknameTapView.setFocusable(true);
            nicknameTapView.setOnClickListener(open);
            setupTouchScale(nicknameTapView);
        }
        if (nicknameText != null) {
            nicknameText.setOnClickListener(null);
            nicknameText.setClickable(false);
            nicknameText.setFocusable(false);
        }
        if (raldevanNoText != null) {
            if (isGuest) {
                raldevanNoText.setOnClickListener(null);
                raldevanNoText.setClickable(false);
                raldevanNoText.setFocusable(false);
                if (raldevanCopyView != null) {
                    raldevanCopyView.setOnClickListener(null);
                    raldevanCopyView.setClickable(false);
                }
                if (avatarTapView != null) {
                    avatarTapView.setOnClickListener(open);
                    setupTouchScale(avatarTapView);
                }
                if (editIcon != null) {
                    editIcon.setVisibility(View.VISIBLE);
                    editIcon.setOnClickListener(open);
                    setupTouchScale(editIcon);
                }
            } else {
                ProfileMenuClickListener numberClick = new ProfileMenuClickListener(this, 19);
                if (nicknameTapView != null) {
                    nicknameTapView.setOnClickListener(open);
                }
                raldevanNoText.setClickable(true);
                raldevanNoText.setFocusable(true);
                raldevanNoText.setOnClickListener(numberClick);
                if (raldevanCopyView != null) {
                    raldevanCopyView.setClickable(true);
                    raldevanCopyView.setFocusable(true);
                    raldevanCopyView.setOnClickListener(numberClick);
                }
                if (avatarTapView != null) {
                    avatarTapView.setOnClickListener(open);
                }
            }
        }
    }

    /**
     * Clears every field parseEnterpriseFields can set, plus the sticky hint flag. Used whenever
     * no signed-in user is present.
     */
    public final void resetEnterpriseState() {
        companyName = "";
        isEnterprise = false;
        enterpriseActive = false;
        enterpriseActiveKnown = false;
        canReapplyEnterprise = false;
        enterpriseEntryAction = "";
        enterpriseHintShown = false;
    }

    /**
     * Copies the stored number, or else the part of the displayed text after the first full-width
     * or ASCII colon, with the full-width colon tried first. "ID：12345" yields "12345". Text that
     * ends at the colon or has no colon yields "". Nothing is copied when the result is empty or
     * is the "—" placeholder that refreshUserUi shows.
     */
    public final void copyRaldevanNo() {
        String no = raldevanNo;
        if (no == null || no.isEmpty()) {
            if (raldevanNoText != null) {
                CharSequence cs = raldevanNoText.getText();
                if (cs != null) {
                    String full = cs.toString().trim();
                    int ci = full.indexOf('：');
                    if (ci < 0) {
                        ci = full.indexOf(':');
                    }

                    if (ci >= 0 && ci + 1 < full.length()) {
                        no = full.substring(ci + 1).trim();
                    } else {
                        no = "";
                    }
                } else {
                    no = "";
                }
            } else {
                no = "";
            }
        }

        if (no.isEmpty() || "—".equals(no)) {
            return;
        }

        // The toast is shown only when the clipboard service was obtained and the copy was made.
        ClipboardManager cm = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText("raldevanNo", no);
            cm.setPrimaryClip(clip);
            ToastHelper.showToast(requireContext(), R.string.profile_copy_tip);
        }
    }

    /**
     * Fetches the profile with the current session key and returns its stats, or null when the key
     * is not MD5 hex or the request fails. When a failed response carries one of the two listed
     * phrases, the session switches to a different valid backup key; if there is none, the key is
     * cleared. On success, the response is merged with the cached profile, saved to SessionStore,
     * stored in userInfo, and the avatar key is reset where the avatar may have changed.
     */
    public final UserStats mergeUserInfo(SessionStore session) {
        UserStats stats = null;
        String token = session.getSessionKey();
        if (!MallApi.isMd5Hex(token)) {
            return stats;
        }

        ApiResult r = MallApi.getProfile(token);
        if (!r.success || r.json == null) {
            if (r.message != null && (r.message.contains("登录已过期") || r.message.contains("请先登录"))) {
                String backup = session.getBackupSessionKey();
                // A backup equal to the failing key counts as no backup, so the key is cleared
                // instead of retried.
                if (MallApi.isMd5Hex(backup) && !backup.equals(token)) {
                    session.saveSessionKey(backup);
                    return stats;
                }
                session.saveSessionKey(null);
            }
            return stats;
        }

        pendingUserFetch = true;
        stats = UserStats.fromJson(r.json);

        JSONObject profile = r.json;
        JSONObject old = session.getProfile();
        try {
            // The number may arrive as "raldevanNo" or "raldevan_no". A number found only in the old
            // cached profile is written back under "raldevanNo" so later reads find it.
            String no = profile.optString("raldevanNo", "").trim();
            if (no.isEmpty()) {
                no = profile.optString("raldevan_no", "").trim();
            }
            if (no.isEmpty() && old != null) {
                String oldNo = old.optString("raldevanNo", "").trim();
                if (oldNo.isEmpty()) {
                    oldNo = old.optString("raldevan_no", "").trim();
                }
                if (!oldNo.isEmpty()) {
                    profile.put("raldevanNo", oldNo);
                    no = oldNo;
                }
            }

            // No number in the response: re-resolve the session and fetch the profile once more.
            if (no.isEmpty()) {
                // The current key is replaced before resolveRaldevanNo is called, so the retry
                // starts from the backup key or from none.
                String backup = session.getBackupSessionKey();
                if (MallApi.isMd5Hex(backup)) {
                    session.saveSessionKey(backup);
                } else {
                    session.saveSessionKey(null);
                }

                // The resolved value is a session key. Profile and stats are replaced only when
                // the retry succeeds. Otherwise the first response, still without a number, goes
                // on to the merge.
                String resolved = resolveRaldevanNo(session);
                if (MallApi.isMd5Hex(resolved)) {
                    ApiResult retry = MallApi.getProfile(resolved);
                    if (retry.success && retry.json != null) {
                        profile = retry.json;
                        try {
                            stats = UserStats.fromJson(profile);

                            String resolvedNo = profile.optString("raldevanNo", "").trim();
                            if (resolvedNo.isEmpty()) {
                                resolvedNo = profile.optString("raldevan_no", "").trim();
                            }

                            if (!resolvedNo.isEmpty()) {
                                profile.put("raldevanNo", resolvedNo);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        // The merge combines the cached and fresh profiles, and the local edit time is passed
        // along to it. The header-background sync is wrapped in a catch-all so a failure there
        // cannot stop the profile from being saved below.
        JSONObject merged = MallApi.mergeCachedResponse(old, profile, session.getLocalEditTime());
        boolean headerUpdated = false;
        try {
            headerUpdated = DeviceHelper.syncHeaderBg(requireContext(), merged);
        } catch (Exception e) {
            e.getMessage();
        }

        if (headerUpdated) {
            merged.optLong("headerBgVersion", 0L);
        }

        // Both comparisons run before userInfo is overwritten, because they need the previous
        // values.
        boolean sameProfile = MallApi.isSameProfile(old, merged);
        boolean sameUser = MallApi.isSameUserProfile(userInfo, merged);
        userInfo = merged;

        session.saveProfile(merged);
        long oldVersion = MallApi.getAvatarVersion(old);
        long newVersion = MallApi.getAvatarVersion(merged);
        // Both versions must be positive. Old 5 and new 7 clears the local avatar path and the
        // snapshot key, so the avatar reloads from the server. Old 0 and new 7 is not newer, and
        // then the key resets only if the profiles differ.
        boolean versionNewer = newVersion > 0L && oldVersion > 0L && newVersion > oldVersion;
        if (versionNewer) {
            session.saveLocalAvatarPath(null);
            lastSnapshotKey = "";
        } else if (!sameProfile) {
            lastSnapshotKey = "";
        }

        // Taken from the merged profile, with the session's stored avatar version as the fallback.
        userInfoVersion = MallApi.resolveTimestamp(merged, session.getAvatarVersion());
        if (!sameUser || !sameProfile) {
            AvatarUtils.hasAvatarFlag(userInfo);
            MallApi.getAvatarVersion(userInfo);
            merged.optString("raldevanNo", "");
        }
        return stats;
    }

    @Override
    public final Fragment getFragment() {
        return this;
    }

    /**
     * Ready means user JSON exists plus either a valid MD5 session key or an access token. A user
     * with JSON but neither credential is not ready. runWhenLoggedIn still runs actions for that
     * user immediately, because it checks only for user JSON.
     */
    @Override
    public final boolean isReady() {
        SessionStore store = SessionStore.getInstance(requireContext());
        if (!store.hasUserJson()) {
            return false;
        }

        if (MallApi.isMd5Hex(store.getSessionKey())) {
            return true;
        }

        return store.hasAccessToken();
    }

    @Override
    public final void post(Runnable action) {
        runWhenLoggedIn(action);
    }

    /**
     * When not ready, task 13 is routed through runWhenLoggedIn. Otherwise the drafts screen opens
     * through videoLauncher, so its result returns to handler 7.
     */
    @Override
    public final void reset() {
        if (!isReady()) {
            runWhenLoggedIn(new ProfileTaskRunnable(this, 13));
        } else {
            videoLauncher.launch(ProfileVideoDraftsActivity.createIntent(requireContext()));
        }
    }

    @Override
    public final void updateMedia(long capturedAt, String videoPath, String previewPath) {
        videoLauncher.launch(ProfileVideoPreviewActivity.createDraftIntent(requireContext(), capturedAt, videoPath, previewPath));
    }

    /**
     * The feed is released before the shoot screen launches, and the result comes back through
     * mallLauncher.
     */
    @Override
    public final void stopPlayback() {
        MallFeedManager.INSTANCE.releaseOnMainThread();
        mallLauncher.launch(new Intent(requireContext(), MallShootActivity.class));
    }

    /**
     * Returns null once detached, because requireContext would throw there.
     */
    @Override
    public final String getVideoId() {
        if (!isAdded()) {
            return null;
        }
        return SessionTokenCache.getSessionToken(requireContext());
    }

    @Override
    public final void setSource(String draftId) {
        Intent intent = new Intent(requireContext(), ProfileVideoPreviewActivity.class);
        intent.putExtra("local_draft_id", draftId);
        videoLauncher.launch(intent);
    }

    /**
     * Builds the detail intent, then adds flags and enabled through putStatusExtras before
     * launching, so the detail screen gets both in one intent.
     */
    @Override
    public final void configure(long videoId, boolean preserveExisting, String detailVideoId, Boolean showComments,
                                Boolean showLikes, String userId, String sessionKey, long[] videoIds, int position,
                                int flags, boolean enabled) {
        Intent i = ProfileVideoDetailActivity.createIntent(requireContext(), videoId, preserveExisting, detailVideoId,
                userId, sessionKey, showComments, showLikes, videoIds, position);
        ProfileVideoDetailActivity.putStatusExtras(i, flags, enabled);
        videoLauncher.launch(i);
    }

    /**
     * The controller is created here, before any view exists, so onViewCreated can bind it and it
     * survives view recreation. All five launchers are registered in onCreate, because the
     * Activity Result API requires registration before the fragment is started. Each uses an
     * ActivityResultHandler variant: login 5, mall 6, video 7, profile info 0, album 1.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageController = new WorksTabController(this);

        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 5));

        mallLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 6));

        videoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 7));

        profileInfoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 0));

        albumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_profile_page, container, false);
    }

    @Override
    public final void onDestroy() {
        // The poller is removed first so it cannot fire after destruction. shutdown lets a running
        // task finish but accepts no new ones.
        mainHandler.removeCallbacks(unreadPoller);
        dataExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Only the controller's view references are released. The controller itself lives until
        // the fragment is destroyed.
        if (pageController != null) {
            pageController.releaseViews();
        }

        super.onDestroyView();
    }

    /**
     * Hiding stops controller updates and polling. Showing repeats the resume refresh chain, but
     * without applyBadgeStyles. syncEnterpriseState runs first so the header reflects in-memory
     * data before the fetch is queued.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageController != null) {
            if (hidden) {
                pageController.cancelScheduledUpdates();
            } else {
                pageController.scheduleDelayedShow();
            }
        }

        if (hidden) {
            mainHandler.removeCallbacks(unreadPoller);
            return;
        }

        syncEnterpriseState();
        fetchUserProfile(false);
        refreshRemoteData();
        scheduleRefresh();
        if (pendingRefresh) {
            pendingRefresh = false;
            if (isAdded()) {
                pendingRefresh = false;
                runWhenLoggedIn(new ProfileTaskRunnable(this, 8));
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public final void onPause() {
        mainHandler.removeCallbacks(unreadPoller);
        if (pageController != null) {
            pageController.cancelScheduledUpdates();
        }
        super.onPause();
    }

    /**
     * Controller labels refresh even while hidden. The data refresh is skipped then, because
     * onHiddenChanged(false) runs it when the fragment is shown.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (pageController != null) {
            pageController.refreshLabels();
            pageController.scheduleDelayedShow();
        }

        if (isHidden()) {
            return;
        }

        syncEnterpriseState();
        applyBadgeStyles();
        fetchUserProfile(false);
        refreshRemoteData();
        scheduleRefresh();
        if (pendingRefresh) {
            pendingRefresh = false;
            if (isAdded()) {
                pendingRefresh = false;
                runWhenLoggedIn(new ProfileTaskRunnable(this, 8));
            } else {
                pendingRefresh = true;
            }
        }
    }

    /**
     * On API 33 and above, registration goes through CompatApis.registerReceiverExported; older
     * releases use the plain registerReceiver. The flags keep repeated onStart calls from
     * registering a receiver twice.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!languageReceiverRegistered && isAdded()) {
            IntentFilter f = new IntentFilter("com.raldevan.app.ACTION_LANGUAGE_CHANGED");
            if (Build.VERSION.SDK_INT >= 33) {
                CompatApis.registerReceiverExported(requireContext(), languageReceiver, f);
            } else {
                requireContext().registerReceiver(languageReceiver, f);
            }
            languageReceiverRegistered = true;
        }

        if (!mallReceiverRegistered && isAdded()) {
            IntentFilter f = new IntentFilter("com.raldevan.app.ACTION_MALL_NOTIFY_UNREAD_DIRTY");
            if (Build.VERSION.SDK_INT >= 33) {
                CompatApis.registerReceiverExported(requireContext(), mallNotifyReceiver, f);
            } else {
                requireContext().registerReceiver(mallNotifyReceiver, f);
            }
            mallReceiverRegistered = true;
        }
    }

    /**
     * Unregister errors, such as a receiver that was not registered, are swallowed. A flag is
     * reset only while the fragment is added, so a detached fragment leaves it set.
     */
    @Override
    public final void onStop() {
        if (languageReceiverRegistered && isAdded()) {
            try {
                requireContext().unregisterReceiver(languageReceiver);
            } catch (Exception ignored) {
            }
            languageReceiverRegistered = false;
        }

        if (mallReceiverRegistered && isAdded()) {
            try {
                requireContext().unregisterReceiver(mallNotifyReceiver);
            } catch (Exception ignored) {
            }
            mallReceiverRegistered = false;
        }

        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerContainer = view.findViewById(R.id.header_container);
        avatarTapView = view.findViewById(R.id.btn_avatar);
        nicknameTapView = view.findViewById(R.id.nickname_row);
        avatarView = view.findViewById(R.id.profile_avatar);
        enterpriseBadge = view.findViewById(R.id.profile_enterprise_icon);
        nicknameText = view.findViewById(R.id.profile_nickname);
        raldevanNoText = view.findViewById(R.id.profile_raldevan_no);
        enterpriseLineText = view.findViewById(R.id.profile_enterprise_line);
        raldevanCopyView = view.findViewById(R.id.btn_copy);
        copyButton = view.findViewById(R.id.btn_copy_icon);
        editIcon = view.findViewById(R.id.profile_edit_icon);
        scrollView = view.findViewById(R.id.profile_scroll);
        statsRow = view.findViewById(R.id.profile_stats_row);
        genderTagsLayout = view.findViewById(R.id.gender_tags);
        ordersRow = view.findViewById(R.id.profile_orders_row);
        shipTipView = view.findViewById(R.id.shipping_tip);
        profileEntryView = view.findViewById(R.id.btn_einpreise_entry);
        enterpriseEntryView = view.findViewById(R.id.btn_my_enterprise);
        shipInfoText = view.findViewById(R.id.shipping_info);
        orderSectionView = view.findViewById(R.id.tabs_order);
        walletView = view.findViewById(R.id.my_wallet);
        enterpriseView = view.findViewById(R.id.enterprise_section);
        enterpriseTipView = view.findViewById(R.id.enterprise_tip);
        TextView enterpriseLabel = view.findViewById(R.id.enterprise_label);
        enterpriseNameText = view.findViewById(R.id.enterprise_name);
        couponView = view.findViewById(R.id.one_cent_coupon);
        walletAmountText = view.findViewById(R.id.wallet_amount);
        walletHintText = view.findViewById(R.id.wallet_label);
        settingsView = view.findViewById(R.id.btn_settings);
        guestHintView = view.findViewById(R.id.guest_hint);
        statUnpaidText = view.findViewById(R.id.stat_likes_received);
        statToShipText = view.findViewById(R.id.stat_mutual_follow);
        statUnreceivedText = view.findViewById(R.id.stat_following);
        statUnevalText = view.findViewById(R.id.stat_followers);
        accountCardView = view.findViewById(R.id.account_information);
        favoriteCardView = view.findViewById(R.id.my_favorite);
        loadingBar = view.findViewById(R.id.profile_loading);
        stickyBarView = view.findViewById(R.id.sticky_name_bar);
        vipBadgeView = view.findViewById(R.id.sticky_vip_badge);
        levelBadgeView = view.findViewById(R.id.sticky_level_badge);
        moreView = view.findViewById(R.id.btn_more);
        overlayView = view.findViewById(R.id.profile_overlay);
        spacerView = view.findViewById(R.id.profile_spacer);
        footerView = view.findViewById(R.id.profile_footer);
        nicknameTextTop = view.findViewById(R.id.profile_nickname_top);
        quickButtonOne = view.findViewById(R.id.quick_1);
        quickButtonTwo = view.findViewById(R.id.quick_2);
        quickButtonThree = view.findViewById(R.id.quick_3);
        quickButtonFour = view.findViewById(R.id.quick_4);
        quickButtonFive = view.findViewById(R.id.quick_5);
        quickButtonSix = view.findViewById(R.id.quick_6);
        collapsibleView = view.findViewById(R.id.header_collapsible);
        vipHintView = view.findViewById(R.id.ha_vip_hint);
        nicknameTextTitle = view.findViewById(R.id.nickname_text);

        // The title copy of the nickname starts fully transparent.
        if (nicknameTextTitle != null) {
            nicknameTextTitle.setAlpha(0.0f);
        }

        // Read once here. The sticky offset caps the clip in updateStickyClip, and the padding
        // feeds updateSpacerHeight.
        stickyMaxOffset = getResources().getDimensionPixelSize(R.dimen.profile_sticky_offset);
        footerPadding = getResources().getDimensionPixelSize(R.dimen.profile_spacer_padding);
        applyInitialVisibility();

        // The scroll view gets no stretch targets, the loading bar follows the pull, and
        // ActivityResultHandler variants 2 and 3 serve as the refresh and scroll listeners.
        if (scrollView != null) {
            scrollView.setStretchTargets(null);
            scrollView.setPullFollowViews(loadingBar);
            scrollView.setOnRefreshListener(
                    new ActivityResultHandler(this, 2));
            scrollView.setOnProfileScrollListener(
                    new ActivityResultHandler(this, 3));
        }

        View scrollContent = view.findViewById(R.id.profile_scroll_content);
        if (scrollContent != null) {
            // A clickable view claims the down event in its own onTouchEvent, so the rest of each
            // gesture keeps reaching this view and its touch listener.
            scrollContent.setClickable(true);
            scrollContent.setOnTouchListener(new FragmentTouchListener(this, 0));
        }

        applyBadgeStyles();

        // requestApplyInsets makes the listener run for the current insets even if they were
        // dispatched before it was set.
        ViewCompat.setOnApplyWindowInsetsListener(view,
                new ActivityResultHandler(this, 4));
        ViewCompat.requestApplyInsets(view);

        // Quick buttons come in pairs that share a listener: one and two use 12, three and four
        // use 13, five and six use 15. Each also gets press feedback and an 8dp larger hit area.
        View.OnClickListener quickSession = new ProfileMenuClickListener(this, 12);
        if (quickButtonOne != null) {
            quickButtonOne.setOnClickListener(quickSession);
            setupTouchFeedback(quickButtonOne);
            enlargeTouchArea((int) (8f * getResources().getDisplayMetrics().density + 0.5f), quickButtonOne);
        }

        if (quickButtonTwo != null) {
            quickButtonTwo.setOnClickListener(quickSession);
            setupTouchFeedback(quickButtonTwo);
            enlargeTouchArea((int) (8f * getResources().getDisplayMetrics().density + 0.5f), quickButtonTwo);
        }

        View.OnClickListener quickPending = new ProfileMenuClickListener(this, 13);
        if (quickButtonThree != null) {
            quickButtonThree.setOnClickListener(quickPending);
            setupTouchFeedback(quickButtonThree);
            enlargeTouchArea((int) (8f * getResources().getDisplayMetrics().density + 0.5f), quickButtonThree);
        }

        if (quickButtonFour != null) {
            quickButtonFour.setOnClickListener(quickPending);
            setupTouchFeedback(quickButtonFour);
            enlargeTouchArea((int) (8f * getResources().getDisplayMetrics().density + 0.5f), quickButtonFour);
        }

        View.OnClickListener quickPlaylist = new ProfileMenuClickListener(this, 15);
        if (quickButtonFive != null) {
            quickButtonFive.setOnClickListener(quickPlaylist);
            setupTouchFeedback(quickButtonFive);
            enlargeTouchArea((int) (8f * getResources().getDisplayMetrics().density + 0.5f), quickButtonFive);
        }

        if (quickButtonSix != null) {
            quickButtonSix.setOnClickListener(quickPlaylist);
            setupTouchFeedback(quickButtonSix);
            enlargeTouchArea((int) (8f * getResources().getDisplayMetrics().density + 0.5f), quickButtonSix);
        }

        ViewCompat.setOnApplyWindowInsetsListener(scrollView,
                new CornerTransform(20));

        if (headerContainer != null) {
            headerContainer.setClickable(false);
            headerContainer.setFocusable(false);
        }

        // Listener 18 covers avatar, edit icon and nickname row only until refreshUserUi calls
        // bindLoginState, which replaces those click listeners.
        ProfileMenuClickListener requireLogin = new ProfileMenuClickListener(this, 18);
        if (avatarTapView != null) {
            avatarTapView.setOnClickListener(requireLogin);
            setupTouchScale(avatarTapView);
        }

        if (editIcon != null) {
            editIcon.setOnClickListener(requireLogin);
            setupTouchScale(editIcon);
        }

        if (nicknameTapView != null) {
            nicknameTapView.setOnClickListener(requireLogin);
            setupTouchScale(nicknameTapView);
        }

        if (copyButton != null) {
            copyButton.setOnClickListener(new ProfileMenuClickListener(this, 20));
            setupTouchFeedback(copyButton);
            // The copy icon's hit area grows by 16dp, twice the quick buttons' margin.
            enlargeTouchArea((int) (16f * getResources().getDisplayMetrics().density + 0.5f), copyButton);
        }

        Runnable preloadAfterRegions = new ProfileTaskRunnable(this, 0);
        // Region-label prefetch runs on its own named thread, not on dataExecutor, so it can
        // overlap a queued profile fetch.
        new Thread(new ConditionalRunnable(0, preloadAfterRegions), "mall-region-label-prefetch").start();

        if (accountCardView != null) {
            accountCardView.setOnClickListener(new ProfileMenuClickListener(this, 16));
        }

        if (favoriteCardView != null) {
            favoriteCardView.setOnClickListener(new ProfileMenuClickListener(this, 17));
        }

        View buyCell = view.findViewById(R.id.cell_buyvir);
        View sellCell = view.findViewById(R.id.cell_sellvir);
        View asaCell = view.findViewById(R.id.cell_asavir);
        View keepCell = view.findViewById(R.id.cell_keepvir);
        if (keepCell != null) {
            keepCell.setOnClickListener(new ProfileMenuClickListener(this, 0));
        }

        if (buyCell != null) {
            buyCell.setOnClickListener(new ProfileMenuClickListener(this, 1));
        }

        if (sellCell != null) {
            sellCell.setOnClickListener(new ProfileMenuClickListener(this, 2));
        }

        if (asaCell != null) {
            asaCell.setOnClickListener(new ProfileMenuClickListener(this, 3));
        }

        updateOrderCounts(orderCounts);

        // Icons and labels come from ORDER_TABS rather than the layout. Tabs missing from the
        // layout are skipped, and each item's click listener receives its OrderTab.
        for (OrderTab tab : ORDER_TABS) {
            View item = view.findViewById(tab.viewId);
            if (item == null) {
                continue;
            }

            ImageView icon = item.findViewById(R.id.order_tab_icon);
            TextView label = item.findViewById(R.id.order_tab_label);
            if (icon != null) {
                icon.setImageResource(tab.iconRes);
            }

            if (label != null) {
                label.setText(tab.labelRes);
            }

            item.setOnClickListener(new ActionClickListener3(this, 18, tab));
        }

        // Applies the current badges and shipping info, so a recreated view shows the last known
        // state.
        updateOrderTabs(orderBadges, orderInfo);

        if (profileEntryView != null) {
            profileEntryView.setOnClickListener(new ProfileMenuClickListener(this, 4));
        }

        if (enterpriseEntryView != null) {
            enterpriseEntryView.setOnClickListener(new ProfileMenuClickListener(this, 5));
        }

        if (guestHintView != null) {
            guestHintView.setOnClickListener(new ProfileMenuClickListener(this, 6));
        }

        if (walletView != null) {
            walletView.setOnClickListener(new ProfileMenuClickListener(this, 7));
        }

        if (enterpriseView != null) {
            enterpriseView.setOnClickListener(new ProfileMenuClickListener(this, 8));
        }

        if (couponView != null) {
            couponView.setOnClickListener(new ProfileMenuClickListener(this, 9));
        }

        View settingsTextView = view.findViewById(R.id.txt_settings);
        // txt_settings gets a listener only when btn_settings is absent from the layout.
        if (settingsView != null) {
            settingsView.setOnClickListener(new ProfileMenuClickListener(this, 10));
        } else if (settingsTextView != null) {
            settingsTextView.setOnClickListener(new ProfileMenuClickListener(this, 11));
        }

        if (pageController != null) {
            pageController.bindViews(view);
        }

        // The cached profile seeds userInfo so the header can render before any network result.
        // The avatar refreshes here only when a cached profile exists.
        SessionStore initSession = SessionStore.getInstance(requireContext());
        userInfo = initSession.getProfile();
        userInfoVersion = initSession.getAvatarVersion();
        parseEnterpriseFields(userInfo);
        updateEnterpriseHintFlag();
        if (userInfo != null) {
            refreshAvatar();
        }

        updateEnterpriseLine();
    }

    /**
     * A signed-in user opens the profile info screen through its launcher. Otherwise the login
     * screen starts with startActivity, outside loginLauncher, so no pendingAction is involved.
     * Taps within 600 ms of the last launch are ignored: launches at 1000 and 1400 ms ignore the
     * second, while 1700 ms goes through. getPhone must not return null here, and an empty phone
     * is passed as null.
     */
    public final void openProfileOrLogin() {
        SessionStore session = SessionStore.getInstance(requireContext());
        if (session.hasUserJson() && session.getUserJson() != null) {
            profileInfoLauncher.launch(
                    new Intent(requireContext(), ProfileInfoActivity.class));
        } else {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 600L) {
                return;
            }

            lastClickTime = now;
            String phone = session.getPhone();
            startActivity(AudioLoginActivity.createStartIntent(requireContext(), phone.isEmpty() ? null : phone));
        }
    }

    /**
     * Detached fragments drop the action. With user JSON present, the action runs synchronously on
     * the caller's thread. Otherwise it replaces any earlier pending action, since there is a
     * single slot, and login starts through loginLauncher, whose result reaches handler 5.
     */
    public final void runWhenLoggedIn(Runnable action) {
        if (!isAdded()) {
            return;
        }

        SessionStore session = SessionStore.getInstance(requireContext());
        if (session.hasUserJson()) {
            action.run();
            return;
        }

        // Run the action after the login screen returns.
        pendingAction = action;
        String phone = session.getPhone();
        loginLauncher.launch(AudioLoginActivity.createStartIntent(requireContext(), phone.isEmpty() ? null : phone));
    }

    /**
     * Spacer height = header height + footerPadding + footer bottom padding. A non-positive footer
     * padding falls back to profile_footer_padding. A header of 600 px, footerPadding of 24 and a
     * fallback of 48 give 672. The spacer must already have layout params.
     */
    public final void updateSpacerHeight(int headerHei) {
        if (spacerView == null) {
            return;
        }

        int bottomInset = 0;
        if (footerView != null) {
            bottomInset = footerView.getPaddingBottom();
        }

        if (bottomInset <= 0) {
            bottomInset = getResources().getDimensionPixelSize(R.dimen.profile_footer_padding);
        }

        int base = headerHei + footerPadding + bottomInset;
        int hei = base;
        ViewGroup.LayoutParams params = spacerView.getLayoutParams();
        params.height = hei;
        spacerView.setLayoutParams(params);
    }

    /**
     * The shipping tip and guest hint start hidden until data arrives. Of the first quick pair,
     * only button one starts visible.
     */
    public final void applyInitialVisibility() {
        if (shipTipView != null) {
            shipTipView.setVisibility(View.GONE);
        }

        if (guestHintView != null) {
            guestHintView.setVisibility(View.GONE);
        }

        if (quickButtonOne != null) {
            quickButtonOne.setVisibility(View.VISIBLE);
        }

        if (quickButtonTwo != null) {
            quickButtonTwo.setVisibility(View.GONE);
        }
    }

    /**
     * When the layout contains the VIP hint view, the badge images are left alone. Otherwise both
     * badges get the header background loaded into them.
     */
    public final void applyBadgeStyles() {
        if (vipHintView != null) {
            return;
        }

        if (vipBadgeView != null) {
            DeviceHelper.loadHeaderBgInto(vipBadgeView);
        }

        if (levelBadgeView != null) {
            DeviceHelper.loadHeaderBgInto(levelBadgeView);
        }
    }

    /**
     * clip = scrollY clamped to the range 0 to stickyMaxOffset. The bar moves up by clip and its
     * top clip pixels are cut off. With stickyMaxOffset 120, height 80 and scrollY 50, the bar
     * shifts 50 and shows rows 50 to 80. scrollY 200 gives clip 120, which is at least 80, so
     * empty bounds hide it entirely. Before the bar is measured, the same scrollY is retried after
     * a post.
     */
    public final void updateStickyClip(int scrollY) {
        if (stickyBarView == null) {
            return;
        }

        stickyBarView.setVisibility(View.VISIBLE);
        int clip = Math.min(Math.max(scrollY, 0), stickyMaxOffset);
        stickyBarView.setTranslationY(-clip);
        int w = stickyBarView.getWidth();
        int h = stickyBarView.getHeight();
        if (w > 0 && h > 0) {
            if (clip <= 0) {
                stickyBarView.setClipBounds(null);
                return;
            }

            if (clip >= h) {
                stickyBarView.setClipBounds(new android.graphics.Rect(0, 0, w, 0));
                return;
            }

            stickyBarView.setClipBounds(new android.graphics.Rect(0, clip, w, h));
            return;
        }

        stickyBarView.post(new TaskRunnable3(scrollY, 15, this));
    }

    /**
     * Chooses the profile that userInfo should hold. Memory enterprise data is kept over the cache
     * only when the cache does not mark the user non-enterprise. That applies when the cache lacks
     * isEnterprise but memory has it set, or when memory has a company name the cache lacks while
     * either copy says enterprise. A cache with isEnterprise false always wins. Kept data is
     * written into a copy of the cache, so the stored object is not modified.
     */
    public final void syncEnterpriseState() {
        if (!isAdded()) {
            return;
        }

        SessionStore s = SessionStore.getInstance(requireContext());
        JSONObject cached = s.getProfile();
        JSONObject merged = cached;
        if (cached == null) {
            merged = userInfo;
        } else if (userInfo != null) {
            boolean cachedHasEnterprise = cached.has("isEnterprise");
            boolean cachedEnterprise = cached.optBoolean("isEnterprise", false) || cached.optInt("isEnterprise", 0) == 1;
            boolean memoryEnterprise = userInfo.optBoolean("isEnterprise", false) || userInfo.optInt("isEnterprise", 0) == 1;
            String cachedCompany = cached.optString("companyName", "").trim();
            String memoryCompany = userInfo.optString("companyName", "").trim();
            // Keep enterprise data held in memory when the cached profile lacks it.
            boolean keepMemory = (!cachedHasEnterprise || cachedEnterprise)
                    && ((memoryEnterprise && !cachedEnterprise && !cachedHasEnterprise)
                    || (!memoryCompany.isEmpty() && cachedCompany.isEmpty()
                    && (memoryEnterprise || cachedEnterprise)));

            if (keepMemory) {
                try {
                    merged = new JSONObject(cached.toString());
                    if (memoryEnterprise) {
                        merged.put("isEnterprise", true);
                    }

                    if (!memoryCompany.isEmpty()) {
                        merged.put("companyName", memoryCompany);
                    }

                    if (userInfo.has("enterpriseMemberActive")) {
                        merged.put("enterpriseMemberActive", userInfo.opt("enterpriseMemberActive"));
                    }

                    if (userInfo.has("canReapplyEnterprise")) {
                        merged.put("canReapplyEnterprise", userInfo.opt("canReapplyEnterprise"));
                    }

                    if (userInfo.has("enterpriseEntryAction")) {
                        String action = userInfo.optString("enterpriseEntryAction", "").trim();
                        if (!action.isEmpty()) {
                            merged.put("enterpriseEntryAction", action);
                        }
                    }
                } catch (JSONException ignored) {
                    // If copying fails, the in-memory profile is used unchanged.
                    merged = userInfo;
                }
            }
        }

        // If there is no cached profile, userInfo stays as it was. If userInfo is null, the cached
        // profile is adopted. Nulling the snapshot key makes the next refreshAvatar load again.
        userInfo = merged;
        userInfoVersion = s.getAvatarVersion();
        lastSnapshotKey = null;
        parseEnterpriseFields(userInfo);
        updateEnterpriseHintFlag();
        if (nicknameText != null) {
            refreshUserUi();
        }

        updateEnterpriseLine();
        updateGenderTags();
    }

    /**
     * Renders the header for the current login state, and only when nickname and number views
     * exist. The nickname falls back from the profile nickname to the user JSON's nickName,
     * nickname and userName fields, and finally to profile_nickname_missing. The number falls back
     * from the profile to a different cached profile object, then to the user JSON. A number found
     * in the cache is written into the profile.
     */
    public final void refreshUserUi() {
        if (isAdded() && nicknameText != null && raldevanNoText != null) {
            SessionStore session = SessionStore.getInstance(requireContext());
            JSONObject user = session.getUserJson();
            boolean isGuest = !session.hasUserJson() || user == null;
            if (!isGuest) {
                resetHeaderMargins();
                updateOrderCounts(orderCounts);
                if (editIcon != null) {
                    editIcon.setVisibility(View.GONE);
                }

                JSONObject profile = userInfo != null ? userInfo : session.getProfile();
                String nick = profile == null ? null : AvatarUtils.getNickname(profile);
                if (nick == null || nick.isEmpty()) {
                    nick = user.optString("nickName", "");
                    if (nick.isEmpty()) {
                        nick = user.optString("nickname", "");
                    }

                    if (nick.isEmpty()) {
                        nick = user.optString("userName", "");
                    }
                }

                if (nick.isEmpty()) {
                    nick = getString(R.string.profile_nickname_missing);
                }

                if (!nick.contentEquals(nicknameText.getText())) {
                    nicknameText.setText(nick);
                }

                if (nicknameTextTop != null && !nick.contentEquals(nicknameTextTop.getText())) {
                    nicknameTextTop.setText(nick);
                }

                if (nicknameTextTitle != null && !nick.contentEquals(nicknameTextTitle.getText())) {
                    nicknameTextTitle.setText(nick);
                }

                String no = "";
                if (profile != null) {
                    no = profile.optString("raldevanNo", "").trim();
                    if (no.isEmpty()) {
                        no = profile.optString("raldevan_no", "").trim();
                    }
                }

                if (no.isEmpty()) {
                    JSONObject cached = session.getProfile();
                    if (cached != null && cached != profile) {
                        no = cached.optString("raldevanNo", "").trim();
                        if (no.isEmpty()) {
                            no = cached.optString("raldevan_no", "").trim();
                        }

                        if (!no.isEmpty() && profile != null) {
                            try {
                                profile.put("raldevanNo", no);
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }

                if (no.isEmpty()) {
                    no = user.optString("raldevanNo", "").trim();
                    if (no.isEmpty()) {
                        no = user.optString("raldevan_no", "").trim();
                    }
                }

                // "—" stands in when no number is found, and copyRaldevanNo refuses to copy it.
                String display = getString(R.string.profile_raldevan_no, no.isEmpty() ? "—" : no);
                if (raldevanNoText.getVisibility() != View.VISIBLE) {
                    raldevanNoText.setVisibility(View.VISIBLE);
                }

                if (!display.contentEquals(raldevanNoText.getText())) {
                    raldevanNoText.setText(display);
                }

                // raldevanNo stays empty when no number is found. That hides the copy button and
                // makes copyRaldevanNo fall back to the displayed text.
                raldevanNo = no;
                if (copyButton != null) {
                    copyButton.setVisibility(no.isEmpty() ? View.GONE : View.VISIBLE);
                }

                bindLoginState(false);
                refreshAvatar();
                updateEnterpriseLine();
                return;
            }

            // Signed-out branch: the header texts are set from the two auth resources, the number
            // and copy affordances are cleared, and the edit icon shows. The profile is dropped
            // both in memory and in SessionStore, so a later sign-in starts without the previous
            // user's cached data.
            String guest = com.bumptech.glide.d_2.l(R.string.auth_login_title);
            nicknameText.setText(guest);
            if (nicknameTextTop != null) {
                nicknameTextTop.setText(guest);
            }

            if (nicknameTextTitle != null) {
                nicknameTextTitle.setText(guest);
            }

            raldevanNoText.setVisibility(View.VISIBLE);
            raldevanNoText.setText(com.bumptech.glide.d_2.l(R.string.auth_get_code));
            raldevanNo = "";
            if (copyButton != null) {
                copyButton.setVisibility(View.GONE);
            }

            if (editIcon != null) {
                editIcon.setVisibility(View.VISIBLE);
            }

            bindLoginState(true);
            orderCounts = UserStats.empty();
            userInfo = null;
            session.saveProfile(null);
            resetEnterpriseState();
            resetHeaderMargins();
            updateOrderCounts(orderCounts);

            lastSnapshotKey = null;
            refreshAvatar();
            updateEnterpriseLine();
            updateGenderTags();
            // Badges and shipping info are reset only when some count is positive or info is
            // present, so an already empty state skips another tab pass.
            if (orderBadges.flags > 0 || orderBadges.refX > 0 || orderBadges.refY > 0
                    || orderBadges.posX > 0 || orderBadges.posY > 0 || orderInfo != null) {
                orderBadges = new SsaFormatLine(1);
                orderInfo = null;
                updateOrderTabs(orderBadges, null);
            }
        }
    }

    /**
     * Shows the stats and orders rows and sets the shipping tip's top margin to 12dp, rounded. At
     * density 2.0 that is (int)(24 + 0.5) = 24 px. The margin is changed only when the tip's
     * params support margins.
     */
    public final void resetHeaderMargins() {
        if (statsRow != null) {
            statsRow.setVisibility(View.VISIBLE);
        }

        if (ordersRow != null) {
            ordersRow.setVisibility(View.VISIBLE);
        }

        if (shipTipView != null) {
            int bottom = (int) (12f * getResources().getDisplayMetrics().density + 0.5f);
            ViewGroup.LayoutParams tipLp = shipTipView.getLayoutParams();
            if (tipLp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams tipParams = (ViewGroup.MarginLayoutParams) tipLp;
                tipParams.topMargin = bottom;
                shipTipView.setLayoutParams(tipParams);
            }
        }
    }

    /**
     * Guests get the wallet amount and hint hidden and nothing queued. Signed-in users get task 16
     * queued on dataExecutor with the application context, which outlives the activity.
     */
    public final void refreshRemoteData() {
        if (!isAdded()) {
            return;
        }

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        SessionStore session = SessionStore.getInstance(ctx);
        if (!session.hasUserJson()) {
            if (walletAmountText != null) {
                walletAmountText.setVisibility(View.GONE);
            }

            if (walletHintText != null) {
                walletHintText.setVisibility(View.GONE);
            }

            return;
        }

        Context app = ctx.getApplicationContext();
        dataExecutor.execute(new UiTask2(this, 16, app));
    }

    /**
     * The header and the controller's list refresh synchronously before any fetch. A call without
     * a loading bar is skipped while isFetching is set. A call with showLoading always queues
     * another task, even while one is in flight. With no context, the flag and bar are reverted.
     */
    public final void fetchUserProfile(boolean showLoading) {
        if (!isAdded()) {
            return;
        }

        refreshUserUi();
        if (pageController != null) {
            pageController.reloadList();
        }

        if (isFetching && !showLoading) {
            return;
        }

        isFetching = true;
        if (showLoading && loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        Context ctx = getContext();
        if (ctx == null) {
            isFetching = false;
            if (showLoading && loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

            return;
        }

        Context app = ctx.getApplicationContext();
        dataExecutor.execute(new BackgroundTaskRunnable(this, app, showLoading, 4));
    }

    /**
     * Removing first keeps at most one poller queued. It is reposted, 15 seconds ahead, only when
     * the fragment is added, visible and signed in.
     */
    public final void scheduleRefresh() {
        mainHandler.removeCallbacks(unreadPoller);
        if (!isAdded() || isHidden()) {
            return;
        }

        Context ctx = getContext();
        if (ctx == null || !SessionStore.getInstance(ctx).hasUserJson()) {
            return;
        }

        mainHandler.postDelayed(unreadPoller, 15_000L);
    }

    /**
     * Updates only the enterprise fields whose keys appear, so absent keys keep earlier values. A
     * flag counts as true for boolean true or integer 1: {"isEnterprise":1} passes through optInt,
     * and "true" passes through optBoolean. Member-active is known and set only for enterprise
     * users. When it is absent and the user is not enterprise, it becomes known-false. When it is
     * absent for an enterprise user, both fields are left as they were. An empty company never
     * overwrites a stored one, while a non-enterprise, non-reapply profile clears it.
     */
    public final void parseEnterpriseFields(JSONObject profile) {
        if (profile == null) {
            return;
        }

        boolean hasEnterpriseFlag = profile.has("isEnterprise") || profile.has("companyName")
                || profile.has("enterpriseEntryAction") || profile.has("canReapplyEnterprise")
                || profile.has("enterpriseMemberActive");
        if (!hasEnterpriseFlag) {
            return;
        }

        if (profile.has("isEnterprise")) {
            isEnterprise = profile.optBoolean("isEnterprise", false) || profile.optInt("isEnterprise", 0) == 1;
        }

        if (profile.has("canReapplyEnterprise")) {
            canReapplyEnterprise = profile.optBoolean("canReapplyEnterprise", false)
                    || profile.optInt("canReapplyEnterprise", 0) == 1;
        }

        if (profile.has("enterpriseEntryAction")) {
            enterpriseEntryAction = profile.optString("enterpriseEntryAction", "").trim();
        }

        if (profile.has("enterpriseMemberActive") && !profile.isNull("enterpriseMemberActive")) {
            enterpriseActiveKnown = true;
            enterpriseActive = isEnterprise && (profile.optBoolean("enterpriseMemberActive", false)
                    || profile.optInt("enterpriseMemberActive", 0) == 1);
        } else if (!isEnterprise) {
            enterpriseActiveKnown = true;
            enterpriseActive = false;
        }

        String company = profile.optString("companyName", "").trim();
        if (isEnterprise || canReapplyEnterprise) {
            if (!company.isEmpty()) {
                companyName = company;
            }
        } else {
            companyName = "";
        }
    }

    /**
     * The flag is sticky: once set, it stays until resetEnterpriseState. It is set by any parsed
     * enterprise signal, or else by the same four signals read directly from userInfo or the
     * cached profile.
     */
    public final void updateEnterpriseHintFlag() {
        if (enterpriseHintShown) {
            return;
        }

        if (isEnterprise || canReapplyEnterprise || !enterpriseEntryAction.isEmpty() || !companyName.isEmpty()) {
            enterpriseHintShown = true;
            return;
        }

        JSONObject profile = userInfo;
        if (profile == null && isAdded()) {
            profile = SessionStore.getInstance(requireContext()).getProfile();
        }

        if (profile == null) {
            return;
        }

        boolean enterprise = profile.optBoolean("isEnterprise", false) || profile.optInt("isEnterprise", 0) == 1;
        boolean canReapply = profile.optBoolean("canReapplyEnterprise", false)
                || profile.optInt("canReapplyEnterprise", 0) == 1;
        String action = profile.optString("enterpriseEntryAction", "").trim();
        String cname = profile.optString("companyName", "").trim();
        if (!enterprise && !canReapply && action.isEmpty() && cname.isEmpty()) {
            return;
        }

        enterpriseHintShown = true;
    }

    /**
     * The section and its tip switch together. The name view updates only when shown, falling back
     * to profile_enterprise_name when the company name is blank.
     */
    public final void setEnterpriseVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (enterpriseView != null) {
            enterpriseView.setVisibility(visibility);
        }

        if (enterpriseTipView != null) {
            enterpriseTipView.setVisibility(visibility);
        }

        if (!visible || enterpriseNameText == null) {
            return;
        }

        String name = companyName == null ? "" : companyName.trim();
        if (name.isEmpty()) {
            enterpriseNameText.setText(R.string.profile_enterprise_name);
            return;
        }

        enterpriseNameText.setText(name);
    }

    /**
     * Skips the tab pass when the new badges match the stored ones field by field and the shipping
     * info matches by orderNo. A missing orderNo reads as "", so two infos without orderNo compare
     * equal even if their other fields differ. Info going from null to non-null, or the reverse,
     * always updates.
     */
    public final void updateOrderBadges(SsaFormatLine badges, JSONObject info) {
        boolean sameOrder = true;
        if (orderBadges != badges) {
            sameOrder = false;
            if (orderBadges != null && badges != null
                    && orderBadges.flags == badges.flags
                    && orderBadges.refX == badges.refX
                    && orderBadges.refY == badges.refY
                    && orderBadges.posX == badges.posX
                    && orderBadges.posY == badges.posY) {
                sameOrder = true;
            }
        }

        if (sameOrder) {
            boolean sameInfo = true;
            if (orderInfo == null && info == null) {
                sameInfo = true;
            } else if (orderInfo != null && info != null) {
                String nextOrderNo = info.optString("orderNo", "");
                String currentOrderNo = orderInfo.optString("orderNo", "");
                sameInfo = currentOrderNo.equals(nextOrderNo);
            } else {
                sameInfo = false;
            }

            if (sameInfo) {
                return;
            }
        }

        orderBadges = badges;
        orderInfo = info;
        updateOrderTabs(badges, info);
    }

    /**
     * Works on the current root view and returns when there is none. badges must be non-null once
     * any tab with a badge view is found. Counts above 99 show as "99+": 150 gives "99+", 7 gives
     * "7". Zero or less hides the badge.
     */
    public final void updateOrderTabs(SsaFormatLine badges, JSONObject info) {
        View header = getView();
        if (header == null) {
            return;
        }

        for (OrderTab tab : ORDER_TABS) {
            View item = header.findViewById(tab.viewId);
            if (item == null) {
                continue;
            }

            TextView badge = item.findViewById(R.id.order_tab_badge);
            if (badge == null) {
                continue;
            }

            int count;
            switch (tab.key) {
                case "toship":
                    count = badges.refX;
                    break;
                case "uneval":
                    count = badges.posX;
                    break;
                case "unpaid":
                    count = badges.flags;
                    break;
                case "unreceived":
                    count = badges.refY;
                    break;
                case "aftersale":
                    count = badges.posY;
                    break;
                default:
                    count = 0;
                    break;
            }

            if (tab.showCount && count > 0) {
                badge.setVisibility(View.VISIBLE);
                String text = "";
                if (count > 0) {
                    text = count > 99 ? "99+" : String.valueOf(count);
                }

                badge.setText(text);
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        View enterpriseOrder = shipTipView;
        if (enterpriseOrder == null) {
            return;
        }

        // Non-null info shows the shipping tip with one of four fixed messages: carrier and
        // waybill when both are present, a single-field form when only one is present, or a
        // generic message when neither is.
        if (info != null) {
            enterpriseOrder.setVisibility(View.VISIBLE);
            if (shipInfoText != null) {
                String company = info.optString("shipLogisticsCompany", "");
                if (company == null) {
                    company = "";
                } else {
                    company = company.trim();
                }

                String no = info.optString("shipLogisticsNo", "");
                if (no == null) {
                    no = "";
                } else {
                    no = no.trim();
                }

                String text;
                if (company.isEmpty() || no.isEmpty()) {
                    if (!company.isEmpty()) {
                        text = StringUtils.concat("您的快件由", company, "配送中");
                    } else if (!no.isEmpty()) {
                        text = StringUtils.concat("运单号 ", no, "，配送中");
                    } else {
                        text = "商家已发货，快件运输中，请注意查收";
                    }
                } else {
                    text = AppUtils.concat("您的快件由", company, "承运，运单号 ", no);
                }

                shipInfoText.setText(text);
            }
        } else {
            enterpriseOrder.setVisibility(View.GONE);
        }
    }

    /**
     * A fetched result updates the stat texts only when the stats changed. An unfetched result
     * resets counts, badges, shipping info and the avatar key, then re-renders the header through
     * refreshUserUi and clears the tabs.
     */
    public final void applyOrderCounts(boolean fetched, UserStats s) {
        if (fetched) {
            resetHeaderMargins();
            if (!UserStats.equalStats(orderCounts, s)) {
                orderCounts = s;
                updateOrderCounts(s);
            }

            updateGenderTags();
        } else {
            orderCounts = UserStats.empty();
            orderBadges = new SsaFormatLine(1);
            orderInfo = null;
            lastSnapshotKey = null;
            resetHeaderMargins();
            updateOrderCounts(orderCounts);
            refreshUserUi();
            updateOrderTabs(orderBadges, null);
            updateGenderTags();
        }
    }

    /**
     * With enterprise false, or a non-enterprise user, the badge is hidden. A given profile
     * overrides the parsed flags only in local copies, so the fields are not changed. The tint is
     * vip_gold when the active state is unknown or active, and text_secondary when known inactive.
     * {"isEnterprise":true,"enterpriseMemberActive":0} gives known true and active false, so the
     * tint is secondary.
     */
    public final void updateEnterpriseIcon(JSONObject profile, boolean enterprise) {
        if (enterpriseBadge == null || !isAdded()) {
            return;
        }

        boolean isEnt = isEnterprise;
        boolean active = enterpriseActive;
        boolean known = enterpriseActiveKnown;
        if (enterprise && profile != null) {
            if (profile.has("isEnterprise")) {
                isEnt = profile.optBoolean("isEnterprise", false) || profile.optInt("isEnterprise", 0) == 1;
            }

            if (profile.has("enterpriseMemberActive") && !profile.isNull("enterpriseMemberActive")) {
                known = true;
                active = isEnt && (profile.optBoolean("enterpriseMemberActive", false)
                        || profile.optInt("enterpriseMemberActive", 0) == 1);
            }
        }

        if (!enterprise || !isEnt) {
            enterpriseBadge.setVisibility(View.GONE);
            return;
        }

        boolean isVip = !known || active;
        int iconColor = isVip ? R.color.vip_gold : R.color.text_secondary;
        int tint = ColorResolver.getColor(requireContext(), iconColor);
        ImageViewCompat.setImageTintList(enterpriseBadge, ColorStateList.valueOf(tint));
        enterpriseBadge.setVisibility(View.VISIBLE);
    }

    /**
     * The key joins avatar flag, URL, open id, avatar version, userInfoVersion and nickname with
     * '|', and an unchanged key skips loading. A local file from a recent edit is shown without
     * any network load. An older local file fills an empty view only while the remote load runs.
     * The key is stored before loading, so a failed load is not retried until the key changes or
     * is reset.
     */
    public final void refreshAvatar() {
        if (avatarView == null || !isAdded()) {
            return;
        }

        SessionStore session = SessionStore.getInstance(requireContext());
        if (!session.hasUserJson() || session.getUserJson() == null) {
            // Guests use the fixed key "guest", which no signed-in key equals.
            lastSnapshotKey = "guest";
            loadAvatar();
            return;
        }

        if (userInfo == null) {
            userInfo = session.getProfile();
        }

        userInfoVersion = MallApi.resolveTimestamp(userInfo, session.getAvatarVersion());
        StringBuilder keyBuilder = new StringBuilder();
        if (userInfo != null) {
            keyBuilder.append(AvatarUtils.hasAvatarFlag(userInfo) ? "1" : "0").append('|');
            String url = AvatarUtils.getAvatarUrl(userInfo);
            keyBuilder.append(url == null ? "" : url).append('|');
            String id = AvatarUtils.getOpenId(userInfo);
            keyBuilder.append(id == null ? "" : id).append('|');
            keyBuilder.append(MallApi.getAvatarVersion(userInfo)).append('|');
            keyBuilder.append(userInfoVersion);
        } else {
            keyBuilder.append("guest");
        }

        keyBuilder.append('|');
        String nick = AvatarUtils.getNickname(userInfo);
        keyBuilder.append(nick != null ? nick : "");
        String key = keyBuilder.toString();
        if (key.equals(lastSnapshotKey)) {
            return;
        }

        lastSnapshotKey = key;
        File localFile = AvatarUtils.cachedAvatarFile(session.getLocalAvatarPath());
        if (localFile != null && MallApi.isRecent(session.getLocalEditTime())) {
            AvatarUtils.loadLocalAvatar(avatarView, localFile);
            return;
        }

        if (localFile != null && avatarView.getDrawable() == null && AvatarUtils.hasAvatarFlag(userInfo)) {
            AvatarUtils.loadLocalAvatar(avatarView, localFile);
        }

        String token = AvatarUtils.sessionKeyOf(session);
        long stamp = MallApi.resolveTimestamp(userInfo, userInfoVersion);
        AvatarUtils.loadAvatarThen(avatarView, userInfo, token, stamp, new ProfileTaskRunnable(this, 12), true);
    }

    /**
     * Both paths apply the same avatar padding as margins. A signed-in user with a cached local
     * file sees that file. Everyone else sees the default avatar.
     */
    public final void loadAvatar() {
        if (avatarView == null || !isAdded()) {
            return;
        }

        SessionStore session = SessionStore.getInstance(requireContext());
        if (session.hasUserJson()) {
            File file = AvatarUtils.cachedAvatarFile(session.getLocalAvatarPath());
            if (file != null) {
                int pad = getResources().getDimensionPixelSize(R.dimen.profile_avatar_padding);
                ViewGroup.MarginLayoutParams ploAvatar = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
                if (ploAvatar != null) {
                    ploAvatar.setMargins(pad, pad, pad, pad);
                    avatarView.setLayoutParams(ploAvatar);
                }

                AvatarUtils.loadLocalAvatar(avatarView, file);
                return;
            }
        }

        int pad = getResources().getDimensionPixelSize(R.dimen.profile_avatar_padding);
        ViewGroup.MarginLayoutParams ploAvatar = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
        if (ploAvatar != null) {
            ploAvatar.setMargins(pad, pad, pad, pad);
            avatarView.setLayoutParams(ploAvatar);
        }

        AvatarUtils.showDefaultAvatar(avatarView);
    }

    /**
     * Does nothing when the overlay is missing or the state is unchanged. Collapsing hides the
     * collapsible header and resets the sticky bar. Expanding reapplies the sticky clip for the
     * current scroll. The spacer is recomputed with the sticky extra in both directions. Earlier
     * overlay animations are cancelled so rapid toggles cannot leave a stale alpha. The fade-out
     * finishes by running task 1.
     */
    public final void setHeaderCollapsed(boolean collapsed) {
        if (overlayView == null || isHeaderCollapsed == collapsed) {
            return;
        }

        isHeaderCollapsed = collapsed;
        if (collapsibleView != null) {
            collapsibleView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        }

        if (spacerHeight > 0) {
            int sticky = getResources().getDimensionPixelSize(R.dimen.profile_sticky_bar_extra);
            updateSpacerHeight(spacerHeight + sticky);
        }

        if (stickyBarView != null) {
            if (collapsed) {
                stickyBarView.animate().cancel();
                stickyBarView.setVisibility(View.GONE);
                stickyBarView.setTranslationY(0f);
                stickyBarView.setClipBounds(null);
            } else {
                int current = scrollView == null ? 0 : scrollView.getScrollY();
                updateStickyClip(current);
            }
        }

        overlayView.animate().cancel();
        if (collapsed) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setAlpha(0f);
            overlayView.animate().alpha(1f).setDuration(200L).start();
        } else {
            overlayView.animate().alpha(0f).setDuration(200L).withEndAction(new ProfileTaskRunnable(this, 1)).start();
        }
    }

    /**
     * A view holds one touch listener, so this replaces any earlier one. Callers null-check the
     * view, because this method does not.
     */
    public final void setupTouchFeedback(View view) {
        view.setOnTouchListener(new FragmentTouchListener(this, 1));
    }

    public final void setupTouchScale(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new FragmentTouchListener(this, 2));
    }

    /**
     * Drops the runnable when detached or without an activity. runOnUiThread runs it at once when
     * already on the UI thread, and otherwise posts it.
     */
    public final void runOnUi(Runnable r) {
        if (!isAdded()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new UiTask2(this, 19, r));
    }

    /**
     * Shows at most one tag, and only for users with user JSON and an access token. A gender of 1
     * or 2 overrides the text with the localized resource. Otherwise "null", "undefined" and the
     * two listed values are emptied, and known male or female spellings map to the localized
     * strings. Gender 0 with "Female" yields the localized female tag. Unrecognized text, such as
     * "Other", is shown as is.
     */
    public final void updateGenderTags() {
        if (genderTagsLayout == null || !isAdded()) {
            return;
        }

        SessionStore session = SessionStore.getInstance(requireContext());
        if (!session.hasUserJson() || !session.hasAccessToken()) {
            genderTagsLayout.removeAllViews();
            genderTagsLayout.setVisibility(View.GONE);
            return;
        }

        Context ctx = requireContext();
        JSONObject profile = userInfo;
        int gender = 0;
        String genderText = "";
        if (profile != null) {
            gender = profile.optInt("gender", 0);
            genderText = profile.optString("genderText", "");
            if (genderText != null) {
                genderText = genderText.trim();
            } else {
                genderText = "";
            }

            if (genderText.isEmpty() || "null".equalsIgnoreCase(genderText)
                    || "undefined".equalsIgnoreCase(genderText) || "未设置".equals(genderText)
                    || "未知".equals(genderText)) {
                genderText = "";
            }
        }

        if (gender == 1) {
            genderText = ctx != null ? ctx.getString(R.string.profile_gender_male) : "男";
        } else if (gender == 2) {
            genderText = ctx != null ? ctx.getString(R.string.profile_gender_female) : "女";
        } else if ("男".equals(genderText) || "Male".equalsIgnoreCase(genderText)
                || "мужской".equalsIgnoreCase(genderText) || "М".equals(genderText)) {
            if (ctx != null) {
                genderText = ctx.getString(R.string.profile_gender_male);
            }
        } else if ("女".equals(genderText) || "Female".equalsIgnoreCase(genderText)
                || "женский".equalsIgnoreCase(genderText) || "Ж".equals(genderText)) {
            if (ctx != null) {
                genderText = ctx.getString(R.string.profile_gender_female);
            }
        }

        ArrayList<String> tags = new ArrayList<>(1);
        if (genderText != null && !genderText.isEmpty()) {
            tags.add(genderText);
        }

        genderTagsLayout.removeAllViews();
        if (tags.isEmpty()) {
            genderTagsLayout.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (String tag : tags) {
            TextView tv = (TextView) inflater.inflate(R.layout.item_profile_tag, genderTagsLayout, false);
            tv.setText(tag);
            genderTagsLayout.addView(tv);
        }

        genderTagsLayout.setVisibility(View.VISIBLE);
    }
}
