/*
 * Routes clicks on the video publish screen to ProfileVideoPublishActivity, and builds two bottom
 * sheets in place. Actions 0 to 4 exit, offer a media choice, or call publish; action 5 opens an
 * activity-link picker; the default opens a tag editor. The link picker's state lives in one
 * CategorySelector, seeded from the session token, the enterprise flag in the stored profile and
 * the current mentions. The tag editor works on a normalized copy of the activity's tags. Each
 * sheet's confirm button gets a VideoPublishCallback: mode 4 for links, mode 2 for tags.
 */
package app.ui.handlers;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.bridge.ResponseHandler;
import app.deeplink.DeepLinkUtils;
import app.device.DrawableIds;
import app.mall.ActionClickListener;
import app.mall.ActionClickListener2;
import app.mall.DialogDismissListener;
import app.mall.DismissHandler;
import app.mall.EditorActionHandler;
import app.mall.SessionTokenCache;
import app.mall.TagTextUtils;
import app.mall.TaskRunnable;
import app.mall.TaskRunner;
import app.media2.ImageUtils;
import app.ui.ClickHandler2;
import app.util.AudioAppUtils;
import app.util.ToastHelper;

import com.google.android.material.chip.ChipGroup;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;

// Click handler for ProfileVideoPublishActivity; the action index selects which control was clicked.
public final class PublishActivityClickListener implements View.OnClickListener {

    public final int action;
    public final ProfileVideoPublishActivity activity;

    public PublishActivityClickListener(ProfileVideoPublishActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProfileVideoPublishActivity publishActivity = activity;
        switch (action) {

            case 0: {
                publishActivity.confirmExit();
                break;
            } case 1: {
                // While isSubmitting is true the choice dialog is not shown; otherwise two string
                // options are offered, with callback mode 1.
                if (publishActivity.isSubmitting) {
                    break;
                }
                ImageUtils.showChoiceDialog(
                        publishActivity,
                        new CharSequence[]{publishActivity.getString(2131887692), publishActivity.getString(2131887693)},
                        new VideoPublishCallback(publishActivity, 1));
                break;
            } case 2: {
                // Actions 2 and 4 both call publish(false); only action 3 passes true.
                publishActivity.publish(false);
                break;
            } case 3: {
                publishActivity.publish(true);
                break;
            } case 4: {
                publishActivity.publish(false);
                break;
            } case 5: {
                ProfileVideoPublishActivity host = activity;
                // The keyboard is hidden before the isFirstLoad check, so it is hidden even when
                // no sheet opens.
                host.hideKeyboard();
                if (!host.isFirstLoad) {
                    break;
                }
                // Without a session token a toast is shown and no sheet is built; the token
                // becomes the selector's sourceText.
                String token = SessionTokenCache.getSessionToken(host);
                if (TextUtils.isEmpty(token)) {
                    ToastHelper.show(host, host.getString(2131887722), 0);
                    break;
                }
                // The mentions are copied, and the sheet keeps its own selectedIds, so ticking
                // items inside the sheet does not write to host.mentions here.
                ArrayList<Long> oldValues = new ArrayList<>(host.mentions);
                VideoPublishCallback categorySelector = new VideoPublishCallback(host, 4);
                View focusedView = host.getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) host.getSystemService("input_method");
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }
                BottomSheetDialog activityLinkDialog = new BottomSheetDialog(host, 2131952393);
                View inflate = host.getLayoutInflater().inflate(2131492999, null, false);
                activityLinkDialog.setContentView(inflate);
                // Outside taps and the back key are both disabled, so the sheet stays open until
                // code dismisses it.
                activityLinkDialog.setCanceledOnTouchOutside(false);
                activityLinkDialog.setCancelable(false);
                CategorySelector linksDialog = new CategorySelector();
                linksDialog.activity = host;
                linksDialog.sourceText = token;
                boolean isEnterprise = false;
                try {
                    JSONObject profile = SessionStore.getInstance(host).getProfile();
                    if (profile != null) {
                        Object flag = profile.opt("isEnterprise");
                        // A Boolean, a number whose int value is 1, or the string "1" or "true" in
                        // any case counts as enterprise. For example, 1, "TRUE" and true pass,
                        // while 2 and "yes" fail. A missing key gives null, whose string form
                        // "null" fails both tests.
                        isEnterprise = flag instanceof Boolean ? ((Boolean) flag).booleanValue() : flag instanceof Number ? ((Number) flag).intValue() == 1 : "1".equals(String.valueOf(flag)) || "true".equalsIgnoreCase(String.valueOf(flag));
                    }
                } catch (Exception ignore) {
                    // Any failure while reading the profile falls back to a non-enterprise
                    // account.
                    isEnterprise = false;
                }
                linksDialog.isEnterprise = isEnterprise;
                // Enterprise accounts start on the "mine" list and others on "public"; the search
                // query starts empty.
                linksDialog.selection = isEnterprise ? "mine" : "public";
                linksDialog.query = "";
                // Null and zero ids are dropped when the selection is seeded.
                for (Long id : oldValues) {
                    if (id != null && id.longValue() != 0) {
                        linksDialog.selectedIds.add(id);
                    }
                }
                // Each selected id gets an entry with a null value, so selectedItems starts with
                // the same keys as selectedIds.
                linksDialog.selectedIds.forEach(id -> linksDialog.selectedItems.put(id, null));
                ImageButton close = (ImageButton) inflate.findViewById(2131297489);
                TextView confirm = (TextView) inflate.findViewById(2131297490);
                EditText editText = (EditText) inflate.findViewById(2131297501);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(2131297492);
                SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) inflate.findViewById(2131297494);
                TextView empty = (TextView) inflate.findViewById(2131297491);
                ProgressBar progress = (ProgressBar) inflate.findViewById(2131297493);
                TextView create = (TextView) inflate.findViewById(2131297488);
                TextView visPublic = (TextView) inflate.findViewById(2131297495);
                TextView visEnterprise = (TextView) inflate.findViewById(2131297496);
                TextView visMine = (TextView) inflate.findViewById(2131297498);
                TextView pickEnterprise = (TextView) inflate.findViewById(2131297497);
                confirm.setBackgroundResource(DrawableIds.bg_activity_link_add);
                confirm.setBackgroundTintList(null);
                // -1 is the ARGB int for opaque white.
                confirm.setTextColor(-1);
                linksDialog.emptyView = empty;
                linksDialog.loadingView = progress;
                linksDialog.refreshLayout = refreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.setColorSchemeColors(-101880);
                    // Pull-to-refresh is wired only when the layout contains the refresh view; the
                    // ResponseHandler gets the selector.
                    refreshLayout.setOnRefreshListener(new ResponseHandler(host, 9, linksDialog));
                }
                // The selector gets its own main-looper handler and a new single-thread executor;
                // both are stored on it.
                linksDialog.mainHandler = new Handler(Looper.getMainLooper());
                linksDialog.executor = Executors.newSingleThreadExecutor();
                MultiTypeAdapter listAdapter = new MultiTypeAdapter(5, linksDialog);
                recyclerView.setLayoutManager(new LinearLayoutManager(host));
                recyclerView.setAdapter(listAdapter);
                linksDialog.adapter = listAdapter;
                // One loadTask is reused: it runs once below for the first load, goes to the
                // create button's listener, and is stored as pendingLoader.
                TaskRunner loadTask = new TaskRunner(create, linksDialog, confirm, host, 12);
                View visibilityContainer = inflate.findViewById(2131297504);
                TextView visibilityPublic = (TextView) inflate.findViewById(2131297502);
                TextView visibilityEnterprise = (TextView) inflate.findViewById(2131297503);
                // The visibility switch is only offered to enterprise accounts
                if (visibilityContainer != null) {
                    visibilityContainer.setVisibility(linksDialog.isEnterprise ? 0 : 8);
                }
                MultiTaskRunnable uiUpdate = new MultiTaskRunnable(visibilityPublic, linksDialog, visibilityEnterprise, 9);
                // Runs once before the tab listeners are attached, so the public and enterprise
                // tabs show the starting state.
                uiUpdate.run();
                if (visibilityPublic != null) {
                    visibilityPublic.setOnClickListener(new SelectTabClickListener(linksDialog, uiUpdate, host, 0));
                }
                if (visibilityEnterprise != null) {
                    visibilityEnterprise.setOnClickListener(new SelectTabClickListener(linksDialog, uiUpdate, host, 1));
                }
                TaskRunnable selectTabUi = new TaskRunnable(visPublic, linksDialog, visEnterprise, visMine, pickEnterprise);
                ClickHandler2 selectTab = new ClickHandler2(visEnterprise, visMine, pickEnterprise, linksDialog, selectTabUi);
                // The four list tabs share one ClickHandler2, and their look is drawn once here
                // before the first tap.
                selectTabUi.run();
                if (visPublic != null) {
                    visPublic.setOnClickListener(selectTab);
                }
                if (visEnterprise != null) {
                    visEnterprise.setOnClickListener(selectTab);
                }
                if (visMine != null) {
                    visMine.setOnClickListener(selectTab);
                }
                if (pickEnterprise != null) {
                    pickEnterprise.setOnClickListener(selectTab);
                }
                // The first load starts before the create, close, confirm, search and sheet
                // listeners are attached.
                loadTask.run();
                create.setOnClickListener(new ActionClickListener2(linksDialog, listAdapter, loadTask, 11));
                close.setOnClickListener(new ActionClickListener2(linksDialog, host, activityLinkDialog, 9));
                confirm.setOnClickListener(new ActionClickListener2(linksDialog, categorySelector, activityLinkDialog, 10));
                editText.addTextChangedListener(new ProductSearchWatcher(linksDialog, host));
                activityLinkDialog.setOnShowListener(new SheetShowListener(activityLinkDialog, host, inflate, linksDialog));
                // The dismiss handler gets the selector, so it has access to the executor and
                // handler created above.
                activityLinkDialog.setOnDismissListener(new DismissHandler(5, linksDialog));
                Window window = activityLinkDialog.getWindow();
                if (window != null) {
                    // Both sheets style their window the same way: setLightStatusBar(false),
                    // navigation bar colour -1, the window workaround, then light navigation bar
                    // icons. All of this is skipped when there is no window.
                    DeepLinkUtils.setLightStatusBar(window, false);
                    AudioAppUtils.applyNavigationBarColor(window, -1);
                    AudioAppUtils.applyWindowWorkaround(window);
                    View decorView = window.getDecorView();
                    WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
                    insetsController.setAppearanceLightNavigationBars(true);
                }
                // pendingLoader is set after the first run and just before show.
                linksDialog.pendingLoader = loadTask;
                activityLinkDialog.show();
                break;
            } default: {
                publishActivity.hideKeyboard();
                ArrayList<String> mentions = publishActivity.tags;
                VideoPublishCallback linkAdder = new VideoPublishCallback(publishActivity, 2);
                BottomSheetDialog dialog = new BottomSheetDialog(publishActivity, 2131952393);
                View inflate2 = publishActivity.getLayoutInflater().inflate(2131493000, null, false);
                dialog.setContentView(inflate2);
                // Edits go to a normalized copy of tags, so the activity's list is not changed
                // inside this branch.
                ArrayList<String> draftMentions = new ArrayList<>(TagTextUtils.normalizeTags(mentions));
                ImageButton close2 = (ImageButton) inflate2.findViewById(2131298067);
                TextView confirm2 = (TextView) inflate2.findViewById(2131298068);
                EditText input = (EditText) inflate2.findViewById(2131298069);
                TextView add = (TextView) inflate2.findViewById(2131298066);
                ChipGroup selectedGroup = (ChipGroup) inflate2.findViewById(2131298070);
                ChipGroup suggestedGroup = (ChipGroup) inflate2.findViewById(2131298071);
                confirm2.setBackgroundResource(DrawableIds.bg_activity_link_add);
                confirm2.setBackgroundTintList(null);
                confirm2.setTextColor(-1);
                // render gets renderRef before the slot is filled; the slot is filled right after
                // construction, so render can reach itself through it.
                final Runnable[] renderRef = new Runnable[1];
                TaskRunnable render = new TaskRunnable(selectedGroup, draftMentions, publishActivity, renderRef, suggestedGroup, 12);
                renderRef[0] = render;
                String[] recommendedList = new String[]{
                        publishActivity.getString(2131887780),
                        publishActivity.getString(2131887781),
                        publishActivity.getString(2131887782),
                        publishActivity.getString(2131887783),
                        publishActivity.getString(2131887784),
                        publishActivity.getString(2131887785)
                };
                // Suggestion chips are rebuilt from six string resources. Null or blank entries
                // are skipped, and each chip starts selected if its trimmed tag is already in the
                // draft.
                suggestedGroup.removeAllViews();
                for (String s : recommendedList) {
                    String tagValue = s != null ? s.trim() : "";
                    if (!tagValue.isEmpty()) {
                        View chip = DialogUtil.createTagChip(publishActivity, "#" + tagValue, DialogUtil.isTagSelected(tagValue, draftMentions));
                        chip.setOnClickListener(new ClickHandler2(draftMentions, tagValue, render, suggestedGroup, publishActivity, 5));
                        suggestedGroup.addView(chip);
                    }
                }
                // The add button and the keyboard's editor action share one addTagAction over the
                // same input and draft.
                TaskRunnable addTagAction = new TaskRunnable(input, draftMentions, publishActivity, render, suggestedGroup);
                add.setOnClickListener(new ActionClickListener(25, addTagAction));
                input.setOnEditorActionListener(new EditorActionHandler(3, addTagAction));
                close2.setOnClickListener(new DialogDismissListener(dialog, 7));
                confirm2.setOnClickListener(new ActionClickListener2(linkAdder, draftMentions, dialog, 12));
                // render runs once before show, so the chips for tags already chosen are present
                // when the sheet opens.
                render.run();
                dialog.setOnShowListener(new BottomSheetShowListener(dialog, inflate2, 0));
                Window window2 = dialog.getWindow();
                if (window2 != null) {
                    DeepLinkUtils.setLightStatusBar(window2, false);
                    AudioAppUtils.applyNavigationBarColor(window2, -1);
                    AudioAppUtils.applyWindowWorkaround(window2);
                    View decorView2 = window2.getDecorView();
                    WindowInsetsControllerCompat insetsController2 = new WindowInsetsControllerCompat(window2, decorView2);
                    insetsController2.setAppearanceLightNavigationBars(true);
                }
                dialog.show();
                break;
            }
        }
    }
}
