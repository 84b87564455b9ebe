/*
 * Shows one user's home page, chosen by the "openid" argument: a header, stats, a follow button
 * and a three-column grid of works or recommended videos. onViewCreated binds the views and click
 * listeners, then queues a ProfileRelationsTask and, for another user's page, the first works
 * page; all of these run in order on one background thread. isSelf switches between the
 * own-profile layout, driven by WorksTabController, and the visitor layout with follow and tab
 * loading. Detail, draft, preview and shooting screens open through four result launchers.
 * requireLogin holds an action in pendingAction until the login screen returns.
 */
package app.ui.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.account.SessionStore;
import colors.ColorResolver;
import app.deeplink.DeepLinkUtils;
import app.device.DrawableIds;
import app.media2.ImageUtils;
import app.mall.ActionRunnable2;
import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.MediaItem;
import app.mall.SessionTokenCache;
import app.mall.UserStats;
import app.runner.StringUtils;
import app.ui.BackgroundTask;
import app.util.ToastHelper;
import app.image.CornerTransform;

import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;

public final class UserHomeFragment extends Fragment
        implements ResultCallback, MediaControlCallback {
    /**
     * Width of one grid cell in pixels; while zero or less, updateGridHeight does nothing.
     */
    public int gridItemWidth;
    public WorksTabController profileHelper;
    public ActivityResultLauncher editLauncher;
    /**
     * One thread, so relation, follow and page tasks run in the order they are queued; it is shut
     * down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered as a field initializer, during construction; only editable detail screens are
     * opened through it.
     */
    public final ActivityResultLauncher resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new UserHomeCallback(this, 5));
    /**
     * Trimmed in onViewCreated; when it is empty the page cannot be shown and is closed.
     */
    public String openid = "";
    public String locationText;
    public LinearLayout tagsLayout;
    public TextView locationLabel;
    /** Not in this layout: stays null, and the profile result skips it. */
    public View regionBadge;
    /** Set while a follow change waits for its answer, so a profile loaded meanwhile keeps it. */
    public boolean pendingFlag;
    public TextView companyText;
    public TextView followButton;
    public WorkListAdapter videoAdapter;
    public TextView worksTabText;
    public View tabBarContainer;
    public View emptyStateView;
    public String uid = "";
    public int gridSpacing;
    public View headerView;
    public ActivityResultLauncher loginLauncher;
    public View messageButton;
    public View toolbarView;
    public TextView genderText;
    public TextView subtitleText;
    public ImageView enterpriseBadge;
    public ImageView avatarImage;
    public View loadingView;
    public NestedScrollView nestedScroll;
    public String defaultNickname = "用户";
    public UserStats userStats = UserStats.empty();
    public boolean isSelf;
    public View headerContainer;
    public RecyclerView videoGrid;
    public ActivityResultLauncher draftLauncher;
    public boolean embedded;
    public InsetsPaddingListener2 parentPager;
    public Runnable pendingAction;
    public View enterpriseRow;
    public InsetsPaddingListener2 secondaryPager;
    public View topContainer;
    public TextView nicknameText;
    public ImageView shareButton;
    public TextView followCountText;
    public TextView worksCountText;
    public TextView fansCountText;
    public View videoListContainer;
    public TextView likesCountText;
    public View followButtonView;
    public TextView followingCountText;
    public View followContainer;
    public TextView enterpriseText;
    public TextView unfollowButton;
    public TextView recommendTabText;
    public View backgroundView;
    public TextView emptyText;
    public ProgressBar gridProgress;
    /**
     * Either "works" or "recommend"; the recommend tab never requests data and only shows the
     * empty text.
     */
    public String tabType = "works";
    public boolean following;
    public boolean profileLoaded;
    /**
     * Blocks further follow toggles and primary actions while a follow request is in flight.
     */
    public boolean followRequestBusy;
    public boolean worksLoading;
    public String signature = "";
    public JSONObject profile;
    public TextView signatureText;
    public int followerCount;
    /**
     * Incremented before each works request, so the first request asks for page 1.
     */
    public int pageNumber;

    /**
     * Gives the grid an explicit height from the item count, because nested scrolling is turned
     * off and the grid lays out inside the scroll view.
     */
    public final void updateGridHeight(int count) {
        if (gridItemWidth <= 0) return;
        ViewGroup.LayoutParams layoutParams = videoGrid.getLayoutParams();
        if (count <= 0) {
            layoutParams.height = 0;
        } else {
            // Three columns: full rows plus the spacing between them.
            int rows = (count + 2) / 3;
            int rowsHeight = gridItemWidth * rows;
            layoutParams.height = Math.max(0, rows - 1) * gridSpacing + rowsHeight;
        }
        videoGrid.setLayoutParams(layoutParams);
    }

    @Override
    public final void onResult(MediaItem mediaItem) {
        // A video without a cover URL is not opened; a toast is shown instead.
        if (TextUtils.isEmpty(mediaItem.coverUrl)) {
            ToastHelper.showToast(this.requireContext(), this.getString(2131887732), 0);
            return;
        }
        ArrayList list = this.videoAdapter.copyItems();
        int index;
        long[] ids;
        // Neighbour ids are passed only when there is more than one item. Example: ids [5, 9, 12]
        // with 9 tapped give index 1. A single item gives null and 0. An id that is not found
        // leaves index at 0.
        if (list.size() > 1) {
            ids = new long[list.size()];
            index = 0;
            for (int position = 0; position < list.size(); position++) {
                ids[position] = ((MediaItem) list.get(position)).id;
                if (((MediaItem) list.get(position)).id == mediaItem.id) {
                    index = position;
                }
            }
        } else {
            ids = null;
            index = 0;
        }
        // Only the owner's works tab opens the detail screen in editable mode.
        boolean editable = this.isSelf && "works".equals(this.tabType);
        Context context = this.requireContext();
        String tab = this.tabType;
        Intent intent = ProfileVideoDetailActivity.createIntent(context, mediaItem.id, editable, tab,
                mediaItem.coverUrl, mediaItem.previewUrl, mediaItem.liked, mediaItem.favorited, ids, index);
        ProfileVideoDetailActivity.putStatusExtras(intent, mediaItem.status, mediaItem.pinned);
        // The home openid is attached, trimmed, only for the works tab.
        if ("works".equals(this.tabType) && !TextUtils.isEmpty(this.openid)) {
            String homeOpenid = this.openid;
            if (!TextUtils.isEmpty(homeOpenid)) {
                intent.putExtra("source_home_openid", homeOpenid.trim());
            }
        }
        // Editable detail screens go through resultLauncher so that their result comes back to
        // this fragment; others are started without a result.
        if (editable) {
            this.resultLauncher.launch(intent);
            return;
        }
        this.startActivity(intent);
    }

    @Override
    public final Fragment getFragment() {
        return this;
    }

    @Override
    public final boolean isReady() {
        // Ready means stored user JSON plus either a session key in MD5 hex form or an access
        // token.
        SessionStore sessionStore = SessionStore.getInstance(this.requireContext());
        if (!sessionStore.hasUserJson()) {
            return false;
        }
        if (MallApi.isMd5Hex(sessionStore.getSessionKey())) {
            return true;
        }
        return sessionStore.hasAccessToken();
    }

    @Override
    public final void post(Runnable runnable) {
        // Actions from the callback interfaces always pass the login check first.
        this.requireLogin(runnable);
    }

    @Override
    public final void reset() {
        // When not ready, the draft screen is deferred behind login through a UserHomeAction.
        if (!this.isReady()) {
            this.requireLogin(new UserHomeAction(this, 2));
            return;
        }
        this.draftLauncher.launch(ProfileVideoDraftsActivity.createIntent(this.requireContext()));
    }

    @Override
    public final void updateMedia(long draftId, String videoPath, String coverPath) {
        this.draftLauncher.launch(ProfileVideoPreviewActivity.createDraftIntent(this.requireContext(), draftId, videoPath, coverPath));
    }

    @Override
    public final void stopPlayback() {
        // The shared feed player is released on the main thread before the shooting screen is
        // opened.
        MallFeedManager.INSTANCE.releaseOnMainThread();
        this.editLauncher.launch(new Intent(this.requireContext(), MallShootActivity.class));
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final String getVideoId() {
        // Returns the cached session token; null when the fragment is detached, since
        // requireContext would throw then.
        if (!this.isAdded()) {
            return null;
        }
        return SessionTokenCache.getSessionToken(this.requireContext());
    }

    @Override
    public final void setSource(String localDraftId) {
        ActivityResultLauncher launcher = this.draftLauncher;
        Intent intent = new Intent(this.requireContext(), ProfileVideoPreviewActivity.class);
        intent.putExtra("local_draft_id", localDraftId);
        launcher.launch(intent);
    }

    @Override
    public final void configure(long videoId, boolean editable, String tab, Boolean liked, Boolean favorited,
            String coverUrl, String previewUrl, long[] ids, int index, int status, boolean pinned) {
        // Builds the same intent as onResult, but the tab and state come from the caller and the
        // screen always goes through draftLauncher.
        Intent intent = ProfileVideoDetailActivity.createIntent(this.requireContext(), videoId, editable, tab,
                coverUrl, previewUrl, liked, favorited, ids, index);
        ProfileVideoDetailActivity.putStatusExtras(intent, status, pinned);
        if ("works".equals(tab) && !TextUtils.isEmpty(this.openid)) {
            String homeOpenid = this.openid;
            if (!TextUtils.isEmpty(homeOpenid)) {
                intent.putExtra("source_home_openid", homeOpenid.trim());
            }
        }
        this.draftLauncher.launch(intent);
    }

    /**
     * Hides the empty and loading views and shows the action rows, which are clickable and
     * focusable only on the user's own page.
     */
    public final void updateViewStates() {
        View view = this.emptyStateView;
        if (view != null) {
            view.setVisibility(8);
        }
        if ((view = this.loadingView) != null) {
            view.setVisibility(8);
        }
        if ((view = this.messageButton) != null) {
            view.setVisibility(0);
            this.messageButton.setClickable(this.isSelf);
            this.messageButton.setFocusable(this.isSelf);
        }
        if ((view = this.videoListContainer) != null) {
            view.setVisibility(0);
        }
        if ((view = this.followButtonView) != null) {
            view.setVisibility(0);
            this.followButtonView.setClickable(this.isSelf);
            this.followButtonView.setFocusable(this.isSelf);
        }
        if ((view = this.tabBarContainer) != null) {
            view.setVisibility(0);
        }
        if ((view = this.followContainer) != null) {
            view.setClickable(this.isSelf);
            this.followContainer.setFocusable(this.isSelf);
        }
        // On the user's own page the visitor header and grid are replaced by backgroundView, and
        // WorksTabController refreshes its labels and schedules its delayed show; otherwise its
        // scheduled updates are cancelled.
        if (this.isSelf) {
            if ((view = this.headerView) != null) {
                view.setVisibility(8);
            }
            if ((view = this.videoGrid) != null) {
                view.setVisibility(8);
            }
            if ((view = this.emptyText) != null) {
                view.setVisibility(8);
            }
            if ((view = this.gridProgress) != null) {
                view.setVisibility(8);
            }
            if ((view = this.backgroundView) != null) {
                view.setVisibility(0);
            }
            WorksTabController helper = this.profileHelper;
            if (helper != null) {
                helper.refreshLabels();
                this.profileHelper.scheduleDelayedShow();
            }
        } else {
            if ((view = this.backgroundView) != null) {
                view.setVisibility(8);
            }
            WorksTabController helper = this.profileHelper;
            if (helper != null) {
                helper.cancelScheduledUpdates();
            }
            if ((view = this.headerView) != null) {
                view.setVisibility(0);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The controller is created before any view exists; its views are bound later in
        // onViewCreated and released in onDestroyView.
        this.profileHelper = new WorksTabController(this);
        // These launchers are registered in onCreate, which is still before the fragment starts,
        // as registration requires.
        this.loginLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UserHomeCallback(this, 0));
        this.editLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UserHomeCallback(this, 1));
        this.draftLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UserHomeCallback(this, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131492946, viewGroup, false);
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts the running task and drops queued ones, so background results can
        // stop arriving after destruction.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        WorksTabController helper = this.profileHelper;
        if (helper != null) {
            helper.releaseViews();
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        WorksTabController helper;
        // Only the own-profile layout has scheduled controller updates to pause and resume.
        if (this.isSelf && (helper = this.profileHelper) != null) {
            helper.cancelScheduledUpdates();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        WorksTabController helper;
        super.onResume();
        if (this.isSelf && (helper = this.profileHelper) != null) {
            helper.scheduleDelayedShow();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        BaseBundle arguments = this.getArguments();
        this.openid = arguments != null ? arguments.getString("openid", "").trim() : "";
        boolean isEmbedded = arguments != null && arguments.getBoolean("embedded", false);
        this.embedded = isEmbedded;
        // Every view lookup and listener below depends on a non-empty openid; without one the else
        // branch shows a toast and leaves.
        if (!TextUtils.isEmpty(this.openid)) {
            Window window = this.requireActivity().getWindow();
            // Light status bar icons for the page.
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, view);
            insetsController.setAppearanceLightStatusBars(true);
            this.nestedScroll = (NestedScrollView) view.findViewById(2131297987);
            this.headerContainer = view.findViewById(2131298003);
            this.toolbarView = view.findViewById(2131297982);
            // topContainer and headerContainer refer to the same view.
            this.topContainer = this.headerContainer;
            this.avatarImage = (ImageView) view.findViewById(2131297969);
            this.enterpriseBadge = (ImageView) view.findViewById(2131297980);
            this.nicknameText = (TextView) view.findViewById(2131297981);
            TextView subtitle = (TextView) view.findViewById(2131298005);
            this.subtitleText = subtitle;
            if (subtitle != null) {
                subtitle.setText(2131888032);
            }
            this.genderText = (TextView) view.findViewById(2131298010);
            this.shareButton = (ImageView) view.findViewById(2131298011);
            this.followCountText = (TextView) view.findViewById(2131298000);
            this.emptyStateView = view.findViewById(2131298001);
            this.loadingView = view.findViewById(2131297991);
            this.worksCountText = (TextView) view.findViewById(2131297996);
            this.messageButton = view.findViewById(2131297998);
            this.fansCountText = (TextView) view.findViewById(2131297999);
            this.videoListContainer = view.findViewById(2131297990);
            this.likesCountText = (TextView) view.findViewById(2131297994);
            this.followButtonView = view.findViewById(2131297995);
            this.tabBarContainer = view.findViewById(2131297989);
            this.followingCountText = (TextView) view.findViewById(2131297992);
            this.followContainer = view.findViewById(2131297993);
            this.tagsLayout = (LinearLayout) view.findViewById(2131298009);
            this.enterpriseText = (TextView) view.findViewById(2131297985);
            this.locationLabel = (TextView) view.findViewById(2131297986);
            this.companyText = (TextView) view.findViewById(2131297972);
            this.enterpriseRow = view.findViewById(2131297973);
            this.followButton = (TextView) view.findViewById(2131297975);
            this.unfollowButton = (TextView) view.findViewById(2131297971);
            this.recommendTabText = (TextView) view.findViewById(2131298008);
            this.worksTabText = (TextView) view.findViewById(2131298007);
            this.headerView = view.findViewById(2131297984);
            this.backgroundView = view.findViewById(2131297637);
            this.videoGrid = (RecyclerView) view.findViewById(2131297976);
            this.emptyText = (TextView) view.findViewById(2131297974);
            this.gridProgress = (ProgressBar) view.findViewById(2131297979);
            View toolbar = this.toolbarView;
            if (toolbar != null) {
                // The toolbar applies window insets through a callback, and requestApplyInsets
                // makes them apply without waiting for the next inset change.
                UserHomeCallback insetsListener = new UserHomeCallback(this, 3);
                ViewCompat.setOnApplyWindowInsetsListener(toolbar, insetsListener);
                ViewCompat.requestApplyInsets(this.toolbarView);
            }
            NestedScrollView scrollView = this.nestedScroll;
            if (scrollView != null) {
                CornerTransform scrollInsetsListener = new CornerTransform(27);
                ViewCompat.setOnApplyWindowInsetsListener(scrollView, scrollInsetsListener);
            }
            // The dimension is rounded to pixels and kept at 1 or more.
            this.gridSpacing = Math.max(1, Math.round(this.requireContext().getResources().getDimension(2131166017)));
            this.videoAdapter = new WorkListAdapter(this);
            RecyclerView grid = this.videoGrid;
            this.requireContext();
            // Three columns, matching the division by 3 in updateGridHeight.
            grid.setLayoutManager(new GridLayoutManager(grid.getContext(), 3));
            this.videoGrid.setAdapter(this.videoAdapter);
            this.videoGrid.setBackgroundColor(0);
            this.videoGrid.setNestedScrollingEnabled(false);
            // Existing decorations are removed first so that a recreated view does not stack the
            // spacing twice.
            while (this.videoGrid.getItemDecorationCount() > 0) {
                this.videoGrid.removeItemDecorationAt(0);
            }
            this.videoGrid.addItemDecoration(new GridItemDecoration(this));
            this.videoGrid.post(new UserHomeAction(this, 0));
            View root = this.requireView();
            // One listener instance serves two views; the second target is optional in the layout.
            UserHomeClickListener sharedListener = new UserHomeClickListener(this, 5);
            root.findViewById(2131297970).setOnClickListener(sharedListener);
            View sharedTarget = root.findViewById(2131298004);
            if (sharedTarget != null) {
                sharedTarget.setOnClickListener(sharedListener);
            }
            UserHomeClickListener secondSharedListener = new UserHomeClickListener(this, 8);
            root.findViewById(2131297988).setOnClickListener(secondSharedListener);
            View secondSharedTarget = root.findViewById(2131298006);
            if (secondSharedTarget != null) {
                secondSharedTarget.setOnClickListener(secondSharedListener);
            }
            // followButton and shareButton are used without null checks, so the layout must
            // contain them.
            this.followButton.setOnClickListener(new UserHomeClickListener(this, 9));
            View target = this.unfollowButton;
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 10));
            }
            root.findViewById(2131298012).setOnClickListener(new UserHomeClickListener(this, 11));
            this.shareButton.setOnClickListener(new UserHomeClickListener(this, 0));
            target = root.findViewById(2131297997);
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 1));
            }
            target = this.messageButton;
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 2));
            }
            target = this.followButtonView;
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 3));
            }
            target = this.followContainer;
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 4));
            }
            target = this.recommendTabText;
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 6));
            }
            target = this.worksTabText;
            if (target != null) {
                target.setOnClickListener(new UserHomeClickListener(this, 7));
            }
            // The controller binds to the new view, but its updates stay cancelled until
            // updateViewStates or onResume schedules them.
            WorksTabController helper = this.profileHelper;
            if (helper != null) {
                helper.bindViews(view);
                this.profileHelper.cancelScheduledUpdates();
            }
            // backgroundView stays hidden until updateViewStates picks the layout.
            if ((target = this.backgroundView) != null) {
                target.setVisibility(8);
            }
            String homeOpenid = this.openid;
            // Relations load first on the executor; for a visitor page the first works page is
            // queued behind them.
            ProfileRelationsTask relationsTask = new ProfileRelationsTask(this, homeOpenid, 0);
            this.executor.execute(relationsTask);
            if (!this.isSelf) {
                this.loadVideos(false);
            }
        } else {
            ToastHelper.showToast(this.requireContext(), 2131888031);
            // An embedded page returns its parent pager to page 0 with animation; a standalone
            // page finishes its activity.
            if (this.embedded && this.parentPager != null) {
                ViewPager2 pager = this.parentPager.fragment.horizontalPager;
                if (pager == null) {
                    return;
                }
                pager.setCurrentItem(0, true);
                return;
            }
            if (this.getActivity() != null) {
                this.getActivity().finish();
            }
        }
    }

    public final void updateFollowButton() {
        // The own page shows unfollowButton in place of the follow button.
        if (this.isSelf) {
            View view = this.unfollowButton;
            if (view != null) {
                view.setVisibility(0);
            }
            this.followButton.setVisibility(8);
            return;
        }
        View view = this.unfollowButton;
        if (view != null) {
            view.setVisibility(8);
        }
        this.followButton.setVisibility(0);
        // Style and label follow the current following flag, which toggleFollow flips before the
        // request is answered.
        if (this.following) {
            this.followButton.setBackgroundResource(DrawableIds.bg_user_home_follow_on);
            this.followButton.setTextColor(-15066598);
            this.followButton.setText(2131888030);
        } else {
            this.followButton.setBackgroundResource(DrawableIds.bg_user_home_follow);
            this.followButton.setTextColor(-1);
            this.followButton.setText(2131888029);
        }
    }

    /**
     * Each count is formatted through UserStats.formatCount, and the code, not the names, decides
     * which view shows which value: for example, worksCountText shows likesReceived and
     * followCountText shows the fragment's followerCount.
     */
    public final void updateStatsText() {
        TextView textView = this.followCountText;
        if (textView != null) {
            textView.setText(UserStats.formatCount(this.followerCount));
        }
        if ((textView = this.worksCountText) != null) {
            textView.setText(UserStats.formatCount(this.userStats.likesReceived));
        }
        if ((textView = this.fansCountText) != null) {
            textView.setText(UserStats.formatCount(this.userStats.mutualFollowCount));
        }
        if ((textView = this.likesCountText) != null) {
            textView.setText(UserStats.formatCount(this.userStats.followingCount));
        }
        if ((textView = this.followingCountText) != null) {
            textView.setText(UserStats.formatCount(this.userStats.followerCount));
        }
    }

    public final void updateTabStyles() {
        TextView recommendTab = this.recommendTabText;
        if (recommendTab != null) {
            recommendTab.setText(2131887820);
            // With tabType "works": recommendSelected is 0 and otherSelected is 1, so
            // recommendTabText gets activeColor, the bold style and the badge, while worksTabText
            // gets inactiveColor, normal style and no badge; "recommend" gives the reverse.
            int recommendSelected = "recommend".equals(this.tabType) ? 1 : 0;
            int otherSelected = recommendSelected ^ 1;
            int activeColor = ColorResolver.getColor(this.requireContext(), 2131100632);
            int inactiveColor = ColorResolver.getColor(this.requireContext(), 2131100636);
            this.recommendTabText.setTextColor(recommendSelected == 0 ? activeColor : inactiveColor);
            // The int doubles as the typeface style: 1 is bold, 0 is normal.
            this.recommendTabText.setTypeface(null, otherSelected);
            DeepLinkUtils.applyBadgeStyle(this.recommendTabText, otherSelected != 0, activeColor);
            TextView worksTab = this.worksTabText;
            if (worksTab != null) {
                worksTab.setTextColor(recommendSelected != 0 ? activeColor : inactiveColor);
                this.worksTabText.setTypeface(null, recommendSelected);
                DeepLinkUtils.applyBadgeStyle(this.worksTabText, recommendSelected != 0, activeColor);
            }
        }
    }

    /**
     * Does nothing without a uid; the toast appears only when the clipboard service exists.
     */
    public final void copyUid() {
        if (TextUtils.isEmpty(this.uid)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) this.requireContext().getSystemService("clipboard");
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("uid", this.uid));
            ToastHelper.showToast(this.requireContext(), 2131887565);
        }
    }

    /**
     * Optimistic update: the flag flips and the button redraws at once, and the task gets the
     * previous state wasFollowing to send. The busy and pending flags are set first, so taps are
     * ignored and a profile arriving meanwhile keeps this state.
     */
    public final void toggleFollow() {
        if (this.followRequestBusy) {
            return;
        }
        if (TextUtils.isEmpty(this.openid)) {
            return;
        }
        this.followRequestBusy = true;
        this.pendingFlag = true;
        boolean wasFollowing = this.following;
        this.following = !wasFollowing;
        this.updateFollowButton();
        ActionRunnable2 actionRunnable2 = new ActionRunnable2(this, wasFollowing, 12);
        this.executor.execute(actionRunnable2);
    }

    /**
     * Joins two location parts after trimming. ("A", " B ") gives the formatted string for "A",
     * then " · B". (null, "B") gives "B". Two blank parts give "".
     */
    public final String joinLocation(String first, String second) {
        String trimmedFirst = first != null ? first.trim() : "";
        String trimmedSecond = second != null ? second.trim() : "";
        if (trimmedFirst.isEmpty() && trimmedSecond.isEmpty()) {
            return "";
        }
        if (trimmedFirst.isEmpty()) {
            return trimmedSecond;
        }
        String formatted = this.getString(2131887637, trimmedFirst);
        if (trimmedSecond.isEmpty()) {
            return formatted;
        }
        return StringUtils.concat(formatted, " · ", trimmedSecond);
    }

    public final void loadVideos(boolean silent) {
        if (this.isSelf) {
            return;
        }
        // The recommend tab clears the grid to zero height, shows the empty text and makes no
        // request.
        if ("recommend".equals(this.tabType)) {
            WorkListAdapter adapter = this.videoAdapter;
            if (adapter != null) {
                adapter.setData(new ArrayList<>(), false, this.tabType);
                this.updateGridHeight(0);
            }
            View progress = this.gridProgress;
            if (progress != null) {
                progress.setVisibility(8);
            }
            TextView empty = this.emptyText;
            if (empty != null) {
                empty.setText(2131888027);
                this.emptyText.setVisibility(0);
            }
            View grid = this.videoGrid;
            if (grid != null) {
                grid.setVisibility(8);
            }
            return;
        }
        String homeOpenid = this.openid;
        // Incremented before use, so from 0 the first request is page 1.
        int page = ++this.pageNumber;
        // A silent load keeps the current grid visible; otherwise the progress bar replaces the
        // grid and empty text, which must all exist here.
        if (!silent) {
            this.gridProgress.setVisibility(0);
            this.emptyText.setVisibility(8);
            this.videoGrid.setVisibility(8);
        }
        BackgroundTask backgroundTask = new BackgroundTask(this, homeOpenid, page, 16);
        this.executor.execute(backgroundTask);
    }

    public final void onPrimaryAction() {
        if (this.isSelf) {
            this.startActivity(new Intent(this.requireContext(), ProfileInfoActivity.class));
            return;
        }
        // On a visitor page the action follows or unfollows, but never while a follow request is
        // pending.
        if (this.followRequestBusy) {
            return;
        }
        // Without a session key: a logged-out user is sent to login with the action deferred, and
        // a logged-in user only gets a toast.
        if (TextUtils.isEmpty(AvatarUtils.sessionKeyOf(SessionStore.getInstance(this.requireContext())))) {
            if (!SessionStore.getInstance(this.requireContext()).hasUserJson()) {
                this.requireLogin(new UserHomeAction(this, 1));
            } else {
                ToastHelper.showToast(this.requireContext(), 2131887648);
            }
            return;
        }
        // Following happens at once; unfollowing first asks through a one-option choice dialog.
        if (!this.following) {
            this.toggleFollow();
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        ImageUtils.showChoiceDialog(activity, new String[]{this.requireContext().getString(2131888039)}, new UserHomeCallback(this, 4));
    }

    public final void reloadWithUid(String value) {
        if (!this.isSelf) {
            return;
        }
        if (!this.isAdded()) {
            return;
        }
        // The task is not queued on the executor here; requireLogin runs it on the calling thread,
        // or after login returns.
        this.requireLogin(new ProfileRelationsTask(this, value, 1));
    }

    public final void requireLogin(Runnable runnable) {
        // A detached fragment drops the action silently.
        if (!this.isAdded()) {
            return;
        }
        SessionStore sessionStore = SessionStore.getInstance(this.requireContext());
        // A logged-in user's action runs at once on the caller's thread.
        if (sessionStore.hasUserJson()) {
            runnable.run();
            return;
        }
        // Run again once the login screen returns.
        this.pendingAction = runnable;
        String phone = sessionStore.getPhone();
        // getPhone is expected to return non-null; an empty phone is passed to the login screen as
        // null.
        this.loginLauncher.launch(AudioLoginActivity.createStartIntent(this.requireContext(), phone.isEmpty() ? null : phone));
    }

    public final void switchTab(String tab) {
        if (this.isSelf) {
            return;
        }
        // Selecting the current tab again does nothing, which avoids a duplicate request.
        if (tab.equals(this.tabType)) {
            return;
        }
        this.tabType = tab;
        this.updateTabStyles();
        if ("recommend".equals(tab)) {
            WorkListAdapter adapter = this.videoAdapter;
            if (adapter != null) {
                adapter.setData(new ArrayList<>(), false, this.tabType);
                this.updateGridHeight(0);
            }
            TextView empty = this.emptyText;
            if (empty != null) {
                empty.setText(2131888027);
                this.emptyText.setVisibility(0);
            }
            View progress = this.gridProgress;
            if (progress != null) {
                progress.setVisibility(8);
            }
            View grid = this.videoGrid;
            if (grid != null) {
                grid.setVisibility(8);
            }
            return;
        }
        View grid = this.videoGrid;
        if (grid != null) {
            grid.setVisibility(0);
        }
        // pageNumber is not reset on a tab switch, so this request continues the count from
        // earlier loads.
        this.loadVideos(false);
    }
}
