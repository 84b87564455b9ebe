/*
 * Applies the result of background work to a screen, with the branch chosen by the constructor
 * used. Mode 0 takes an ApiResult for EnterpriseApplyActivity and copies the response fields into
 * the activity. It then picks which application record to show, mirrors the enterprise status into
 * the SessionStore profile, restores any saved form state and finally calls updateViewState. Mode
 * 1 switches a FeedFragment between an embedded VideoFeedFragment and launching MallWebActivity,
 * then starts a background auth refresh. Both branches touch views, so the task has to run on the
 * main thread.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.SessionStore;
import app.mall.ApiResult;
import app.mall.BackgroundTask2;
import app.mall.MallFeedManager;
import app.mall.WebViewTask;
import app.util.ToastHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.MallWebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class UiRefreshTask implements Runnable {
    public final int mode;
    /**
     * An EnterpriseApplyActivity in mode 0 or a FeedFragment in mode 1; run casts it by mode.
     */
    public final Object target;
    /**
     * In mode 0, true leaves the loading and content views as they are. In mode 1, true shows the
     * embedded video feed, and false removes it and opens the mall page instead.
     */
    public final boolean keepState;
    /**
     * In mode 0, true marks a reload that keeps the current month options and detail record. In
     * mode 1, true lets a feed reload on resume when no user JSON is stored.
     */
    public final boolean isReload;
    /**
     * The ApiResult in mode 0, or the Context handed to the auth refresh thread in mode 1.
     */
    public final Object payload;

    public UiRefreshTask(FeedFragment feedFragment, boolean z, boolean z2, Context context) {
        this.mode = 1;
        this.target = feedFragment;
        this.keepState = z;
        this.isReload = z2;
        this.payload = context;
    }

    public UiRefreshTask(EnterpriseApplyActivity enterpriseApplyActivity, boolean z, ApiResult apiResult, boolean z2) {
        this.mode = 0;
        this.target = enterpriseApplyActivity;
        this.keepState = z;
        this.payload = apiResult;
        this.isReload = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String jSONObjectBuildFormSnapshot;
        JSONObject obj;
        boolean z = false;
        switch (this.mode) {
            case 0:
                String[] strArr = EnterpriseApplyActivity.enterpriseTypes;
                EnterpriseApplyActivity enterpriseApplyActivity = (EnterpriseApplyActivity) this.target;
                // A finishing activity gets no updates, so a late response is dropped.
                if (enterpriseApplyActivity.isFinishing()) {
                    return;
                }
                // 8 and 0 are View.GONE and View.VISIBLE. The spinner is hidden and the refresh
                // layout is shown, or the empty view when there is no refresh layout.
                if (!this.keepState) {
                    enterpriseApplyActivity.loadingView.setVisibility(8);
                    View view = enterpriseApplyActivity.refreshLayout;
                    if (view != null) {
                        view.setVisibility(0);
                    } else {
                        enterpriseApplyActivity.emptyView.setVisibility(0);
                    }
                }
                // The pull-to-refresh indicator stops whether or not the call succeeded.
                SwipeRefreshLayout swipeRefreshLayout = enterpriseApplyActivity.refreshLayout;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ApiResult apiResult = (ApiResult) this.payload;
                // A failure, or a success with no JSON body, only shows a toast with the result's
                // message or a string resource, and no activity fields change.
                if (!apiResult.success || apiResult.json == null) {
                    String str = apiResult.message;
                    if (str == null) {
                        str = enterpriseApplyActivity.getString(2131886779);
                    }
                    ToastHelper.showToast(enterpriseApplyActivity, str, 0);
                    return;
                }
                JSONObject jSONObject = apiResult.json;
                // entryMode selects the flow, and a missing or blank value becomes "apply".
                enterpriseApplyActivity.applyTag = jSONObject.optString("entryMode", "apply").trim();
                if (enterpriseApplyActivity.applyTag.isEmpty()) {
                    enterpriseApplyActivity.applyTag = "apply";
                }
                Object objOpt = jSONObject.opt("isEnterprise");
                // isEnterprise is true for Boolean true, the number 1 or the text "1". For
                // example, 1 and "1" give true, while 2, "yes" or a missing key give false.
                enterpriseApplyActivity.rejectedEditable = objOpt instanceof Boolean ? ((Boolean) objOpt).booleanValue() : (objOpt instanceof Number ? ((Number) objOpt).intValue() : -1) != 1 ? "1".equals(String.valueOf(objOpt)) : true;
                enterpriseApplyActivity.rejectedApply = jSONObject.optJSONObject("apply");
                enterpriseApplyActivity.pendingApply = jSONObject.optJSONObject("lastApply");
                enterpriseApplyActivity.materialsArray = jSONObject.optJSONArray("applies");
                JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("materials");
                if (jSONObjectOptJSONObject == null) {
                    // No "materials" object: collect the non-blank top-level material fields instead
                    String[] strArr2 = {"enterpriseType", "companyName", "legalName", "licenseNo", "legalPerson", "contactName", "contactPhone", "contactEmail", "businessAddress", "licenseImageUrl", "userRemark"};
                    JSONObject jSONObject2 = new JSONObject();
                    boolean z2 = false;
                    try {
                        // Of the eleven listed fields, only those present with non-blank text are
                        // copied. If none qualify, draftApply ends up null rather than an empty
                        // object.
                        for (int i2 = 0; i2 < 11; i2++) {
                            String str2 = strArr2[i2];
                            if (jSONObject.has(str2) && !jSONObject.optString(str2, "").trim().isEmpty()) {
                                jSONObject2.put(str2, jSONObject.opt(str2));
                                z2 = true;
                            }
                        }
                    } catch (Exception unused) {
                    }
                    jSONObjectOptJSONObject = z2 ? jSONObject2 : null;
                }
                enterpriseApplyActivity.draftApply = jSONObjectOptJSONObject;
                String strOptString = jSONObject.optString("activateOnApproveHint", "");
                if (!strOptString.trim().isEmpty()) {
                    strOptString.trim();
                }
                jSONObject.optString("reactivateHint", "").trim().isEmpty();
                enterpriseApplyActivity.rejectReason = jSONObject.optString("editHint", "").trim();
                String strOptString2 = jSONObject.optString("grainInsufficientHint", "");
                if (strOptString2.trim().isEmpty()) {
                    jSONObject.optString("applyHint", "");
                }
                Object objOpt2 = jSONObject.opt("canEditMaterials");
                if (objOpt2 instanceof Boolean ? ((Boolean) objOpt2).booleanValue() : (objOpt2 instanceof Number && ((Number) objOpt2).intValue() == 1) || "1".equals(String.valueOf(objOpt2))) {
                    z = true;
                }
                Object objOpt3 = jSONObject.opt("canCancelApply");
                // canCancelApply uses the same truth rules, except that a missing key counts as
                // true, so withdrawal stays allowed unless the server says otherwise.
                enterpriseApplyActivity.canWithdraw = objOpt3 == null || (objOpt3 instanceof Boolean ? ((Boolean) objOpt3).booleanValue() : (objOpt3 instanceof Number && ((Number) objOpt3).intValue() == 1) || "1".equals(String.valueOf(objOpt3)));
                // Only the apply and reactivate flows read these values. baseGrainPerMonth
                // defaults to 30000 and grainBalance to 0 when absent.
                if ("reactivate".equals(enterpriseApplyActivity.applyTag) || "apply".equals(enterpriseApplyActivity.applyTag)) {
                    enterpriseApplyActivity.timeoutMillis = jSONObject.optLong("baseGrainPerMonth", 30000L);
                    enterpriseApplyActivity.lastLoadTime = jSONObject.optLong("grainBalance", 0L);
                }
                // On a first load of the reactivate flow, the month choices are rebuilt from the
                // positive monthOptions entries. For example, [0, 3, -1, 6] gives [3, 6], and an
                // empty or missing array gives 1, 3, 6 and 12.
                if ("reactivate".equals(enterpriseApplyActivity.applyTag) && !this.isReload) {
                    ArrayList arrayList = enterpriseApplyActivity.attachments;
                    arrayList.clear();
                    JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("monthOptions");
                    if (jSONArrayOptJSONArray != null) {
                        for (int i3 = 0; i3 < jSONArrayOptJSONArray.length(); i3++) {
                            int iOptInt = jSONArrayOptJSONArray.optInt(i3, 0);
                            if (iOptInt > 0) {
                                arrayList.add(Integer.valueOf(iOptInt));
                            }
                        }
                    }
                    if (arrayList.isEmpty()) {
                        arrayList.add(1);
                        arrayList.add(3);
                        arrayList.add(6);
                        arrayList.add(12);
                    }
                }
                // A reload keeps the record shown in the detail step, and any other step drops it.
                if (this.isReload) {
                    if (!"detail".equals(enterpriseApplyActivity.step)) {
                        enterpriseApplyActivity.currentApply = null;
                    }
                } else {
                    // A first load resets editing, the agreement box and the expanded section
                    // before choosing what to show.
                    enterpriseApplyActivity.currentApply = null;
                    enterpriseApplyActivity.editMode = false;
                    enterpriseApplyActivity.forceForm = false;
                    enterpriseApplyActivity.agreedToTerms = false;
                    CompoundButton compoundButton = enterpriseApplyActivity.agreeCheckBox;
                    if (compoundButton != null) {
                        compoundButton.setChecked(false);
                    }
                    enterpriseApplyActivity.setMoreExpanded(false);
                    enterpriseApplyActivity.formSnapshot = null;
                    JSONObject jSONObject3 = enterpriseApplyActivity.rejectedApply;
                    // A rejectedApply that is pending (status 1), or any rejectedApply once the
                    // user is an enterprise, goes straight to the detail step. Otherwise the form
                    // is seeded from draftApply, then from rejectedApply only if its status is 3,
                    // then from getRejectedApply. For example, no draft and a status-2 record fall
                    // through to getRejectedApply.
                    if (jSONObject3 == null || (!enterpriseApplyActivity.rejectedEditable && jSONObject3.optInt("status", 0) != 1)) {
                        JSONObject jSONObject4 = enterpriseApplyActivity.draftApply;
                        if (jSONObject4 == null && (jSONObject4 = enterpriseApplyActivity.rejectedApply) != null && jSONObject4.optInt("status", 0) != 3) {
                            jSONObject4 = null;
                        }
                        if (jSONObject4 == null) {
                            jSONObject4 = enterpriseApplyActivity.getRejectedApply();
                        }
                        enterpriseApplyActivity.showLoadedApply(jSONObject4, false, false);
                    } else {
                        enterpriseApplyActivity.currentApply = enterpriseApplyActivity.rejectedApply;
                        enterpriseApplyActivity.step = "detail";
                    }
                }
                // Updates the cached profile so it reflects the new enterprise state. Any
                // exception here skips the save and does not stop the rest of this method.
                try {
                    SessionStore sessionStore = SessionStore.getInstance(enterpriseApplyActivity);
                    JSONObject profile = sessionStore.getProfile();
                    if (profile != null) {
                        // Parsing the text builds a new object, so the one getProfile returned is
                        // not modified before saveProfile.
                        obj = new JSONObject(profile.toString());
                    } else {
                        obj = new JSONObject();
                    }
                    obj.put("isEnterprise", enterpriseApplyActivity.rejectedEditable);
                    if (enterpriseApplyActivity.rejectedEditable) {
                        obj.put("enterpriseMemberActive", true);
                        obj.put("enterpriseEntryAction", "info");
                        obj.put("enterpriseApplyStatus", "APPROVED");
                    } else {
                        // For a non-enterprise user, status 1 maps to PENDING and 3 to REJECTED,
                        // and other codes leave any stored status as it was.
                        int iStatusOf = EnterpriseApplyActivity.statusOf(enterpriseApplyActivity.rejectedApply);
                        if (iStatusOf == 1) {
                            obj.put("enterpriseApplyStatus", "PENDING");
                        } else if (iStatusOf == 3) {
                            obj.put("enterpriseApplyStatus", "REJECTED");
                        }
                        if (jSONObject.has("enterpriseEntryAction")) {
                            obj.put("enterpriseEntryAction", jSONObject.optString("enterpriseEntryAction", ""));
                        }
                    }
                    // companyName is taken from the response first, then the draft, then the
                    // rejected record. A blank result leaves the stored name untouched.
                    String strOptString3 = jSONObject.optString("companyName", "").trim();
                    if (strOptString3.isEmpty() && enterpriseApplyActivity.draftApply != null) {
                        strOptString3 = enterpriseApplyActivity.draftApply.optString("companyName", "").trim();
                    }
                    if (strOptString3.isEmpty() && enterpriseApplyActivity.rejectedApply != null) {
                        strOptString3 = enterpriseApplyActivity.rejectedApply.optString("companyName", "").trim();
                    }
                    if (!strOptString3.isEmpty()) {
                        obj.put("companyName", strOptString3);
                    }
                    // A response value for enterpriseMemberActive, parsed with the same truth
                    // rules, overrides the true set above for enterprises.
                    if (jSONObject.has("enterpriseMemberActive")) {
                        Object objOpt4 = jSONObject.opt("enterpriseMemberActive");
                        obj.put("enterpriseMemberActive", objOpt4 instanceof Boolean ? ((Boolean) objOpt4).booleanValue() : (objOpt4 instanceof Number && ((Number) objOpt4).intValue() == 1) || "1".equals(String.valueOf(objOpt4)));
                    }
                    sessionStore.saveProfile(obj);
                } catch (Exception unused2) {
                }
                enterpriseApplyActivity.skipResumeLoad = true;
                BaseBundle bundle = enterpriseApplyActivity.savedState;
                if (bundle != null) {
                    // Restore the form state saved before recreation
                    String string = bundle.getString("ea_step", enterpriseApplyActivity.step);
                    enterpriseApplyActivity.step = string;
                    // A restored step of history or intro, or no step at all, reopens the form
                    // instead.
                    if (string == null || string.isEmpty() || "history".equals(enterpriseApplyActivity.step) || "intro".equals(enterpriseApplyActivity.step)) {
                        enterpriseApplyActivity.step = "form";
                    }
                    enterpriseApplyActivity.forceForm = bundle.getBoolean("ea_force", enterpriseApplyActivity.forceForm);
                    enterpriseApplyActivity.editMode = bundle.getBoolean("ea_edit", enterpriseApplyActivity.editMode);
                    boolean z3 = bundle.getBoolean("ea_agree", false);
                    enterpriseApplyActivity.agreedToTerms = z3;
                    CompoundButton compoundButton2 = enterpriseApplyActivity.agreeCheckBox;
                    if (compoundButton2 != null) {
                        compoundButton2.setChecked(z3);
                    }
                    enterpriseApplyActivity.setMoreExpanded(bundle.getBoolean("ea_more", enterpriseApplyActivity.expanded));
                    enterpriseApplyActivity.selectType(bundle.getInt("ea_type", enterpriseApplyActivity.selectedType));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.companyNameInput, bundle.getString("ea_company", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.contactNameInput, bundle.getString("ea_cname", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.contactPhoneInput, bundle.getString("ea_cphone", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.contactEmailInput, bundle.getString("ea_cemail", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.enterpriseCodeInput, bundle.getString("ea_ecode", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.legalNameInput, bundle.getString("ea_legal", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.licenseNoInput, bundle.getString("ea_licno", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.legalPersonInput, bundle.getString("ea_lperson", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.addressInput, bundle.getString("ea_addr", ""));
                    EnterpriseApplyActivity.setTextOrEmpty(enterpriseApplyActivity.remarkInput, bundle.getString("ea_remark", ""));
                    enterpriseApplyActivity.licenseImageUrl = bundle.getString("ea_licurl", "");
                    enterpriseApplyActivity.refreshLicensePreview();
                    // The snapshot is taken after the inputs are restored, so it matches them.
                    // savedState is then cleared so this restore runs only once.
                    jSONObjectBuildFormSnapshot = enterpriseApplyActivity.buildFormSnapshot();
                    enterpriseApplyActivity.formSnapshot = jSONObjectBuildFormSnapshot;
                    enterpriseApplyActivity.savedState = null;
                }
                enterpriseApplyActivity.updateViewState();
                return;
            default:
                FeedFragment feedFragment = (FeedFragment) this.target;
                boolean z4 = this.keepState;
                boolean z5 = this.isReload;
                Context context = (Context) this.payload;
                // A fragment that is detached or hidden only clears feedReady and skips everything
                // else, including the auth refresh.
                if (feedFragment.isAdded() && !feedFragment.isHidden()) {
                    if (feedFragment.requireActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) feedFragment.requireActivity();
                        // Re-applies the navigation layout for the currently selected bottom tab.
                        BottomNavigationView bottomNavigationView = (BottomNavigationView) mainActivity.findViewById(2131296541);
                        if (bottomNavigationView != null) {
                            mainActivity.updateNavLayout(bottomNavigationView.getSelectedItemId());
                        }
                    }
                    if (z4) {
                        // Showing the feed clears feedReady and posts a mode 0 WebViewTask to the
                        // feed manager's main handler before the container becomes visible.
                        feedFragment.feedReady = false;
                        MallFeedManager mallFeedManager = MallFeedManager.INSTANCE;
                        mallFeedManager.mainHandler.post(new WebViewTask(mallFeedManager, 0));
                        View view2 = feedFragment.feedContainer;
                        if (view2 != null) {
                            view2.setVisibility(0);
                        }
                        // A static pendingVideoId is moved into this fragment and then zeroed, so
                        // it is consumed once. An id the fragment already holds takes precedence.
                        if (feedFragment.pendingFeedId <= 0) {
                            long j = FeedFragment.pendingVideoId;
                            if (j > 0) {
                                feedFragment.pendingFeedId = j;
                                FeedFragment.pendingVideoId = 0L;
                            }
                        }
                        VideoFeedFragment videoFeedFragmentFindFeedFragment = feedFragment.findFeedFragment();
                        // Without a pending video, an existing feed resumes playing. It reloads if
                        // initialized was set, since getAndSet also clears the flag, or if
                        // isReload is set and no user JSON is stored.
                        if (feedFragment.pendingFeedId <= 0) {
                            if (videoFeedFragmentFindFeedFragment != null) {
                                videoFeedFragmentFindFeedFragment.setPlaying(true);
                                if (mallFeedManager.initialized.getAndSet(false)) {
                                    videoFeedFragmentFindFeedFragment.onResumeLoad();
                                } else if (z5 && !SessionStore.getInstance(feedFragment.requireContext()).hasUserJson()) {
                                    videoFeedFragmentFindFeedFragment.onResumeLoad();
                                }
                            } else {
                                // With no feed yet, the initialized flag is cleared and a new
                                // VideoFeedFragment is added under the tag native_video_feed.
                                // commitNow attaches it before this method returns.
                                mallFeedManager.initialized.getAndSet(false);
                                FragmentManager childFragmentManager = feedFragment.getChildFragmentManager();
                                childFragmentManager.getClass();
                                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                                transaction.add(2131297210, new VideoFeedFragment(), "native_video_feed");
                                transaction.commitNow();
                            }
                        } else if (videoFeedFragmentFindFeedFragment != null) {
                            // With a pending video, the feed is set playing or created first, and
                            // then openPendingVideo is called. commitNow ensures a new fragment is
                            // attached before that call.
                            videoFeedFragmentFindFeedFragment.setPlaying(true);
                            feedFragment.openPendingVideo();
                        } else {
                            FragmentManager childFragmentManager2 = feedFragment.getChildFragmentManager();
                            childFragmentManager2.getClass();
                            FragmentTransaction transaction2 = childFragmentManager2.beginTransaction();
                            transaction2.add(2131297210, new VideoFeedFragment(), "native_video_feed");
                            transaction2.commitNow();
                            feedFragment.openPendingVideo();
                        }
                    } else {
                        // Hiding the feed removes the embedded fragment at once and hides its
                        // container.
                        VideoFeedFragment videoFeedFragmentFindFeedFragment2 = feedFragment.findFeedFragment();
                        if (videoFeedFragmentFindFeedFragment2 != null) {
                            FragmentManager childFragmentManager3 = feedFragment.getChildFragmentManager();
                            childFragmentManager3.getClass();
                            FragmentTransaction transaction3 = childFragmentManager3.beginTransaction();
                            transaction3.remove(videoFeedFragmentFindFeedFragment2);
                            transaction3.commitNow();
                        }
                        View view3 = feedFragment.feedContainer;
                        if (view3 != null) {
                            view3.setVisibility(8);
                        }
                        // When openPendingVideo reports true, feedReady is cleared and the method
                        // returns without opening the mall page or starting the auth refresh.
                        if (feedFragment.openPendingVideo()) {
                            feedFragment.feedReady = false;
                            return;
                        } else {
                            SessionStore sessionStore2 = SessionStore.getInstance(feedFragment.requireContext());
                            String sessionKey = sessionStore2.getSessionKey();
                            String sessionFallback = sessionStore2.getSessionFallback();
                            String phone = sessionStore2.getPhone();
                            // The fallback session value is used when the primary key is null or
                            // empty. MallWebActivity receives the token only if user JSON is also
                            // stored; otherwise it opens in guest mode.
                            if (sessionKey == null || sessionKey.isEmpty()) {
                                sessionKey = sessionFallback;
                            }
                            if (sessionKey != null && !sessionKey.isEmpty() && sessionStore2.hasUserJson()) {
                                ActivityResultLauncher activityLauncher = feedFragment.mallLauncher;
                                Context contextRequireContext = feedFragment.requireContext();
                                int i4 = MallWebActivity.emptyCode;
                                Intent intent = new Intent(contextRequireContext, (Class<?>) MallWebActivity.class);
                                intent.putExtra("session_token", sessionKey);
                                if (!phone.isEmpty()) {
                                    intent.putExtra("token_phone", phone);
                                }
                                activityLauncher.launch(intent);
                            } else {
                                ActivityResultLauncher activityLauncher2 = feedFragment.mallLauncher;
                                Context contextRequireContext2 = feedFragment.requireContext();
                                int i5 = MallWebActivity.emptyCode;
                                Intent intent2 = new Intent(contextRequireContext2, (Class<?>) MallWebActivity.class);
                                intent2.putExtra("mall_guest_entry", true);
                                activityLauncher2.launch(intent2);
                            }
                            // The feed is prefetched after the mall page is launched, in both the
                            // token and guest cases.
                            MallFeedManager.INSTANCE.prefetchFeed();
                        }
                    }
                    // Reached after every shown branch that does not return early; the refresh
                    // runs on its own named thread with the stored context.
                    new Thread(new BackgroundTask2(context, 7), "mall-auth-refresh").start();
                    return;
                }
                feedFragment.feedReady = false;
                return;
        }
    }
}
