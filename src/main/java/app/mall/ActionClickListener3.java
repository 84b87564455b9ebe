/*
 * Routes a click to one of 29 handlers, picked by the numeric kind given at construction, so one
 * listener class serves many screens. The target and payload are stored as plain Objects. Their
 * runtime types depend on kind, and onClick casts both before acting: it dismisses dialogs,
 * toggles mute, starts activities, edits selection sets or steps through a region picker. The
 * listener keeps no state of its own. Every change lands on the target or on objects reached
 * through it. Any kind outside 1 to 28 goes to the default branch, which expects a FeedAdapter
 * target.
 */
package app.mall;

import app.bridge.ActionWrapper;
import app.base.BaseActivity;
import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.exec.AppHelper;
import app.scene.SceneEntry;
import app.ui.ActivityTask;
import app.ui.AudioSceneView;
import app.ui.GyroControlView;
import app.ui.ComponentViewFactory;
import app.ui.ProgrammingButton;
import app.ui.BluetoothStatusView;
import app.ui.ValueTag;
import app.ui.ViewRef;
import app.ui.handlers.AudioOtaConnectRunnable;
import app.ui.handlers.ChoiceItem;
import app.ui.handlers.DeviceOption;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.FavoritesController;
import app.ui.handlers.LevelSelection;
import app.ui.handlers.LikeItemViewHolder;
import app.ui.handlers.CommentGroup;
import app.ui.handlers.LikerItem;
import app.ui.handlers.ThumbnailItemHolder;
import app.ui.handlers.MallProfileFragment;
import app.ui.handlers.MediaControlCallback;
import app.ui.handlers.MessageCategory;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.MultiTypeAdapter;
import app.ui.handlers.NavigateRunnable;
import app.ui.handlers.OrderTab;
import app.ui.handlers.PrefetchPositions;
import app.ui.handlers.RegionListUpdater;
import app.ui.handlers.RegionAdapter;
import app.ui.handlers.RegionOption;
import app.ui.handlers.ScanData;
import app.ui.handlers.AvatarItem;
import app.ui.handlers.ProfileLikesViewHolder;
import app.ui.handlers.VideoFeedFragment;
import app.ui.handlers.VideoDetailPresenter;
import app.ui.handlers.WorkListAdapter;
import app.ui.handlers.WorksTabController;
import app.util.ScanGroup;
import app.util.AudioAppUtils;
import app.util.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.raldevan.app.R;
import com.raldevan.app.ui.AccountDeletionActivity;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.FeedbackMediaPreviewActivity;
import com.raldevan.app.ui.FeedbackMediaSourceActivity;
import com.raldevan.app.ui.LanguageSettingsActivity;
import com.raldevan.app.ui.MessageCenterActivity;
import com.raldevan.app.ui.MessageNotifyListActivity;
import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileLikesLikersActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.UserHomeActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.RecyclerView;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Picks the branch in onClick. A target or payload of a type that does not match the kind
     * fails with a ClassCastException when clicked.
     */
    public final int kind;
    /**
     * The object the handler acts on, such as an activity, fragment, view or adapter. It is also
     * used to reach further state.
     */
    public final Object target;
    /**
     * Per-click data for the handler, such as a dialog, view, list item, string or scan result.
     * Some branches accept null here.
     */
    public final Object payload;

    public ActionClickListener3(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Each case casts target and payload to the types that kind expects and returns right
        // away. No branch falls through to the next.
        switch (this.kind) {
            case 1:
                Activity shareActivity = (Activity) this.target;
                String shareText = shareActivity.getString(2131888071);
                ShareDialogs.showMessage(shareActivity, (View) this.payload, false, shareText);
                return;
            case 2:
                Dialog retryDialog = (Dialog) this.payload;
                BluetoothStatusView retryController = (BluetoothStatusView) this.target;
                // Any exception from dismissing the dialog is swallowed, so the flag reset and the
                // retry below still run.
                try {
                    retryDialog.dismiss();
                } catch (Exception e) {
                }
                // Clears both flags before scheduling the retry, so the retry can request again
                // and show a new dialog.
                retryController.requesting = false;
                retryController.showingDialog = false;
                retryController.scheduleRetry();
                return;
            case 3:
                GyroControlView gyroView = (GyroControlView) this.target;
                try {
                    gyroView.mode2Dialog.dismiss();
                } catch (Exception e) {
                }
                Runnable callbackRunnable = (Runnable) this.payload;
                // The callback is optional. A null payload only closes the dialog.
                if (callbackRunnable != null) {
                    callbackRunnable.run();
                }
                return;
            case 4:
                ProgrammingButton.onActionClicked((ProgrammingButton) this.target, (JSONObject) this.payload);
                return;
            case 5:
                AudioSceneView sceneView = (AudioSceneView) this.target;
                // Normalises the typed scene code. A null result means the text is not a usable
                // code, and the user is told so without any state change.
                String color = app.media.util.AppHelper.toHexColorOrNull(((ValueTag) this.payload).text);
                if (color == null) {
                    sceneView.showToast(sceneView.getResString(R.string.toast_scene_code_invalid));
                } else {
                    boolean exists = sceneView.hasSceneWithCode(color);
                    ArrayList itemList = sceneView.itemList;
                    // A code already bound to a scene is not added again. It is only taken off the
                    // pending list so it stops being offered.
                    if (exists) {
                        sceneView.showToast(sceneView.getResString(2131886571));
                        // Walks backwards, so removing an item does not shift the indices still to
                        // be visited. Matching ignores case.
                        for (int i = itemList.size() - 1; i >= 0; i--) {
                            if (color.equalsIgnoreCase(((ValueTag) itemList.get(i)).text)) {
                                itemList.remove(i);
                            }
                        }
                        sceneView.renderScenes();
                        sceneView.updateSlotCountText(true);
                        // Closes the panel once no slot is left without a binding.
                        if (sceneView.countUnboundSlots() == 0) {
                            sceneView.dismissPanel();
                        }
                    } else if (!sceneView.deviceReady) {
                        sceneView.showToast(sceneView.getResString(R.string.toast_write_failed));
                    } else if (sceneView.slotCount >= 64) {
                        sceneView.showToast(sceneView.getFormattedString(R.string.toast_max_reached, 64));
                        sceneView.dismissPanel();
                    } else {
                        String colorHex = app.media.util.AppHelper.toHexColorOrNull(color);
                        if (colorHex == null) {
                            sceneView.showToast(sceneView.getResString(R.string.toast_scene_code_invalid));
                        } else {
                            // Pre-increments the shared counter, so the new entry takes the next
                            // index. For example, slotCount 3 becomes 4, and the entry is stored
                            // under key 4.
                            int slot = ++sceneView.slotCount;
                            SceneEntry entry = new SceneEntry();
                            entry.index = slot;
                            LinkedHashMap sceneMap = sceneView.sceneMap;
                            // The label is derived from the scenes already in the map, so it has
                            // to be computed before the new entry is put in.
                            entry.name = DeviceHelper.nextSceneLabel(sceneMap.values());
                            entry.type = "accessory";
                            entry.accCode = colorHex;
                            entry.savedAccCode = colorHex;
                            sceneMap.put(sceneView.slotCount, entry);
                            // Called with the new count after the insert, so the map is brought in
                            // line with slotCount before it is saved.
                            DeviceHelper.ensureScenes(sceneMap, sceneView.slotCount);
                            sceneView.persistAndRefresh();
                            sceneView.listCount++;
                            for (int j = itemList.size() - 1; j >= 0; j--) {
                                if (colorHex.equalsIgnoreCase(((ValueTag) itemList.get(j)).text)) {
                                    itemList.remove(j);
                                }
                            }
                            TextView leftButton = sceneView.leftButton;
                            if (leftButton != null) {
                                // The button text switches on whether listCount is positive. It
                                // just went up by one, so this always takes the first text here.
                                leftButton.setText(sceneView.getResString(sceneView.listCount > 0 ? 2131886506 : 2131886500));
                            }
                            sceneView.renderScenes();
                            sceneView.rebuildViews();
                            sceneView.updateSlotCountText(true);
                            int unbound = sceneView.countUnboundSlots();
                            // Picks the confirmation message. Reaching 64 or leaving no unbound
                            // slot also closes the panel, while otherwise the message includes the
                            // remaining unbound count.
                            if (sceneView.slotCount >= 64) {
                                sceneView.showToast(sceneView.getFormattedString(2131887908, DeviceHelper.localizeSceneName(entry.name), colorHex));
                                sceneView.dismissPanel();
                            } else if (unbound == 0) {
                                sceneView.showToast(sceneView.getFormattedString(2131887910, DeviceHelper.localizeSceneName(entry.name), colorHex));
                                sceneView.dismissPanel();
                            } else {
                                sceneView.showToast(sceneView.getFormattedString(2131887909, DeviceHelper.localizeSceneName(entry.name), colorHex, unbound));
                            }
                        }
                    }
                }
                return;
            case 6:
                ((Runnable) this.target).run();
                ((ViewRef) this.payload).view.openWifiSettings();
                return;
            case 7:
                ((Runnable) this.target).run();
                ((Dialog) this.payload).dismiss();
                return;
            case 8:
                AccountDeletionActivity deletionActivity = (AccountDeletionActivity) this.target;
                // Continues to verification only when the confirmation checkbox is ticked.
                // Otherwise the click does nothing.
                if (((MaterialCheckBox) this.payload).isChecked()) {
                    deletionActivity.startActivity(new Intent(deletionActivity, AccountDeletionVerifyActivity.class));
                }
                return;
            case 9:
                AudioOtaActivity otaActivity = (AudioOtaActivity) this.target;
                // Stops scanning and shows connecting progress on the UI thread before the
                // connection starts.
                otaActivity.dismissScanDialog();
                otaActivity.stopScan();
                otaActivity.titleText.setText("正在连接…");
                otaActivity.progressContainer.setVisibility(0);
                ScanResult result = (ScanResult) this.payload;
                String address = result.getDevice().getAddress();
                String deviceName = AudioOtaActivity.getDeviceDisplayName(result);
                // The connection is made on a new background thread, so the click handler returns
                // at once. The trailing 0 selects behaviour inside the runnable.
                new Thread(new AudioOtaConnectRunnable(otaActivity, address, deviceName, 0)).start();
                return;
            case 10:
                MultiTypeAdapter regionsListAdapter = (MultiTypeAdapter) this.target;
                String regionCode = ((DeviceOption) this.payload).label;
                // A null label is ignored and leaves the selection unchanged.
                if (regionCode != null) {
                    EnterpriseProductLinkRegionsActivity regionsActivity = (EnterpriseProductLinkRegionsActivity) regionsListAdapter.data;
                    boolean isGlobal = "GLOBAL".equals(regionCode);
                    AbstractCollection selectedRegions = regionsActivity.selectedRegions;
                    // "GLOBAL" excludes every other region
                    if (isGlobal) {
                        // Tapping GLOBAL toggles it and drops everything else. For example, {US,
                        // DE} becomes {GLOBAL}, and tapping again gives {}.
                        if (selectedRegions.contains(regionCode)) {
                            selectedRegions.clear();
                        } else {
                            selectedRegions.clear();
                            selectedRegions.add(regionCode);
                        }
                    } else {
                        // Choosing a specific region always drops GLOBAL first. For example,
                        // {GLOBAL} plus a tap on US gives {US}, and tapping US again gives {}.
                        selectedRegions.remove("GLOBAL");
                        if (selectedRegions.contains(regionCode)) {
                            selectedRegions.remove(regionCode);
                        } else {
                            selectedRegions.add(regionCode);
                        }
                    }
                    // Rebinds the entire list because a GLOBAL change can alter many rows at once.
                    // The adapter may not exist yet.
                    RecyclerView.Adapter regionsAdapter = regionsActivity.regionsAdapter;
                    if (regionsAdapter != null) {
                        regionsAdapter.notifyDataSetChanged();
                    }
                    regionsActivity.updateSummary();
                }
                return;
            case 11:
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.target;
                // The chip's tag is turned into a string, so a null tag is stored as "null".
                feedbackActivity.selectedType = String.valueOf(((View) this.payload).getTag());
                feedbackActivity.updateChips();
                return;
            case 12:
                Context detailContext = (FeedbackDetailActivity) this.target;
                String videoUrl = (String) this.payload;
                // Clears the shared static preview list, so the preview screen shows only the
                // single video passed in the extras.
                FeedbackMediaPreviewActivity.previewItems = null;
                Intent previewIntent = new Intent(detailContext, FeedbackMediaPreviewActivity.class);
                previewIntent.putExtra("video", true);
                previewIntent.putExtra("video_url", videoUrl);
                detailContext.startActivity(previewIntent);
                return;
            case 13:
                FeedbackMediaSourceActivity sourceActivity = (FeedbackMediaSourceActivity) this.target;
                // Marks the camera unavailable before closing the sheet and finishing the chooser.
                sourceActivity.cameraAvailable = false;
                ((BottomSheetDialog) this.payload).dismiss();
                sourceActivity.finish();
                return;
            case 14:
                MiniProgramHomeFragment miniFragment = (MiniProgramHomeFragment) this.target;
                Dialog storeDialog = (Dialog) this.payload;
                // Clears the active flag before dismissing and leaving for the store.
                miniFragment.active = false;
                storeDialog.dismiss();
                AppHelper.openAppStore(miniFragment.requireContext());
                return;
            case 15:
                Activity languageActivity = (LanguageSettingsActivity) this.target;
                String currentLanguage = com.bumptech.glide.d_2.k(languageActivity);
                String language = (String) this.payload;
                // Compares case-insensitively with the value obtained for the activity. Only a
                // different language is applied and the screen recreated, so tapping the current
                // language does nothing.
                if (!language.equalsIgnoreCase(currentLanguage)) {
                    com.bumptech.glide.d_2.A(languageActivity, language);
                    languageActivity.recreate();
                }
                return;
            case 16:
                ActionWrapper centerWrapper = (ActionWrapper) ((FeedAdapter) this.target).owner;
                Context centerContext = (MessageCenterActivity) centerWrapper.activity;
                MessageCategory messageCategory = (MessageCategory) this.payload;
                Intent notifyIntent = new Intent(centerContext, MessageNotifyListActivity.class);
                String categoryKey = messageCategory.key;
                // A category without a key opens the list with "all". The title extra is sent only
                // when one exists.
                notifyIntent.putExtra("category", categoryKey == null ? "all" : categoryKey);
                String categoryTitle = messageCategory.title;
                if (categoryTitle != null) {
                    notifyIntent.putExtra("title", categoryTitle);
                }
                centerContext.startActivity(notifyIntent);
                return;
            case 17:
                VideoFeedFragment feedFragment = (VideoFeedFragment) this.target;
                boolean wasMuted = feedFragment.muted;
                // Flips mute. The target volume comes from the old state: a muted feed becomes
                // volume 1.0, and an unmuted one becomes 0.0.
                feedFragment.muted = !wasMuted;
                CoverVideoView feedVideoView = feedFragment.fullscreenView;
                if (feedVideoView != null) {
                    float feedVolume = 1.0f;
                    if (!wasMuted) {
                        feedVolume = 0.0f;
                    }
                    feedVideoView.setVolume(feedVolume, feedVolume);
                }
                FeedAdapter feedAdapter = feedFragment.feedAdapter;
                if (feedAdapter != null) {
                    FavoritesController feedHolder = (FavoritesController) feedAdapter.data;
                    if (feedHolder != null) {
                        feedHolder.updateVolume();
                    }
                    RecyclerView.Adapter mutedAdapter = feedFragment.feedAdapter;
                    int size = feedFragment.works.size();
                    // Rebinds every work row with the "mute" payload, so adapters can apply a
                    // partial update instead of a full rebind.
                    mutedAdapter.notifyItemRangeChanged(0, size, "mute");
                }
                int iconRes = feedFragment.muted ? DrawableIds.ic_feed_sound_off : DrawableIds.ic_feed_sound_on;
                ((ImageView) this.payload).setImageResource(iconRes);
                return;
            case 18:
                MallProfileFragment profileFragment = (MallProfileFragment) this.target;
                String tabKey = ((OrderTab) this.payload).key;
                // Navigation to the order tab is wrapped so it runs only after the login
                // requirement is met.
                profileFragment.runWhenLoggedIn(new NavigateRunnable(profileFragment, tabKey, 1));
                return;
            case 19:
                Fragment likesFragment = (MallProfileFragment) this.target;
                ((Dialog) this.payload).dismiss();
                // The dialog is always dismissed. Navigation happens only while the fragment is
                // attached, because requireContext throws otherwise.
                if (likesFragment.isAdded()) {
                    Context likesContext = likesFragment.requireContext();
                    likesFragment.startActivity(new Intent(likesContext, ProfileLikesDetailActivity.class));
                }
                return;
            case 20:
                Context likeContext = (ProfileLikesDetailActivity) ((LikeItemViewHolder) this.target).adapter.data;
                String likeUserId = (String) ((ComponentViewFactory) this.payload).context;
                // Empty or null user ids are skipped, so no user page opens without an id.
                if (!TextUtils.isEmpty(likeUserId)) {
                    likeContext.startActivity(UserHomeActivity.createIntent(likeContext, likeUserId));
                }
                return;
            case 21:
                Context videoContext = (ProfileLikesDetailActivity) ((LikeItemViewHolder) this.target).adapter.data;
                CommentGroup likedVideo = (CommentGroup) this.payload;
                // Opens the liked video in the works context, passing only its id and cover. The
                // remaining arguments are left null or zero.
                videoContext.startActivity(ProfileVideoDetailActivity.createIntent(videoContext, likedVideo.id, true, "works", null, likedVideo.coverUrl, null, null, null, 0));
                return;
            case 22:
                Context thumbContext = (ProfileLikesDetailActivity) ((ProfileLikesViewHolder) this.target).adapter.data;
                String thumbUserId = ((AvatarItem) this.payload).openId;
                if (!TextUtils.isEmpty(thumbUserId)) {
                    thumbContext.startActivity(UserHomeActivity.createIntent(thumbContext, thumbUserId));
                }
                return;
            case 23:
                Context likersContext = (ProfileLikesLikersActivity) ((ThumbnailItemHolder) this.target).adapter.data;
                String likerUserId = ((LikerItem) this.payload).openId;
                // Unlike the holders above, this branch does not check the liker id for emptiness
                // before opening the user page.
                likersContext.startActivity(UserHomeActivity.createIntent(likersContext, likerUserId));
                return;
            case 24:
                ProfileVideoDetailActivity detailActivity = (ProfileVideoDetailActivity) this.target;
                // XOR with true toggles the flag. The page presenter and any fullscreen player
                // then both take the new volume.
                detailActivity.muted ^= true;
                VideoDetailPresenter pageHolder = (VideoDetailPresenter) detailActivity.adapter.data;
                if (pageHolder != null) {
                    pageHolder.applyVolume();
                }
                CoverVideoView detailVideoView = detailActivity.fullscreenVideoView;
                if (detailVideoView != null) {
                    float detailVolume = 1.0f;
                    if (detailActivity.muted) {
                        detailVolume = 0.0f;
                    }
                    // A failure to set volume on the fullscreen player is swallowed, so the icon
                    // below still updates.
                    try {
                        detailVideoView.setVolume(detailVolume, detailVolume);
                    } catch (Exception e) {
                    }
                }
                int detailIconRes = detailActivity.muted ? DrawableIds.ic_feed_sound_off : DrawableIds.ic_feed_sound_on;
                ((ImageView) this.payload).setImageResource(detailIconRes);
                return;
            case 25:
                Context linkContext = (BaseActivity) this.target;
                VideoInfo link = (VideoInfo) this.payload;
                try {
                    // Opens the payload's authorName field as a URI with a VIEW intent. Any
                    // failure, including no app to handle it, shows a toast instead.
                    linkContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link.authorName)));
                } catch (Exception e) {
                    ToastHelper.showResource(linkContext, 2131886121);
                }
                return;
            case 26:
                ((WorkListAdapter) this.target).listener.onResult((MediaItem) this.payload);
                return;
            case 27:
                WorksTabController tabController = (WorksTabController) this.target;
                String tab = ((app.ui.handlers.TabSpec) this.payload).key;
                String[] reloadKeys = WorksTabController.reloadKeys;
                // Tab keys found in the first four reloadKeys entries need a ready fragment. If it
                // is not ready yet, selection is posted to run later and this click returns
                // without selecting.
                for (int k = 0; k < 4; k++) {
                    if (reloadKeys[k].equals(tab)) {
                        Fragment tabFragment = tabController.fragment;
                        if (!((MediaControlCallback) tabFragment).isReady()) {
                            ((MediaControlCallback) tabFragment).post(new DispatchRunnable(tabController, 8, tab));
                            return;
                        }
                    }
                }
                tabController.selectTab(tab);
                return;
            case 28:
                ScanData picker = ((RegionAdapter) this.target).listener;
                if (picker != null) {
                    RegionOption option = (RegionOption) this.payload;
                    // The picker shares its state as arrays: ids[0] holds the current level 0 to
                    // 3, counts holds the chosen id for each level, and items holds the breadcrumb
                    // names.
                    int[] level = picker.ids;
                    int currentLevel = level[0];
                    int[] selection = picker.counts;
                    ArrayList names = picker.items;
                    List regions = picker.entries;
                    RegionListUpdater refresh = picker.fileInfo;
                    String regionName = option.regionName;
                    int regionId = option.regionId;
                    // Level 0 picks the top region, resets every deeper choice and restarts the
                    // breadcrumb. The region id is used as an index into the entries list.
                    if (currentLevel == 0) {
                        selection[0] = regionId;
                        selection[1] = 0;
                        selection[2] = 0;
                        selection[3] = 0;
                        names.clear();
                        names.add(regionName);
                        List children = ((ScanGroup) regions.get(regionId)).filters;
                        // A single placeholder child is selected automatically
                        if (children.size() == 1 && AudioAppUtils.isPlaceholderName(((ScanGroup) children.get(0)).key)) {
                            names.add(((ScanGroup) children.get(0)).key);
                            selection[1] = 0;
                            level[0] = 2;
                        } else {
                            level[0] = 1;
                        }
                        refresh.run();
                    } else if (currentLevel == 1) {
                        selection[1] = regionId;
                        selection[2] = 0;
                        selection[3] = 0;
                        // Trims the breadcrumb to its first name before adding this level's name,
                        // so re-picking a level replaces the stale tail.
                        while (names.size() > 1) {
                            names.remove(names.size() - 1);
                        }
                        names.add(regionName);
                        level[0] = 2;
                        refresh.run();
                    } else {
                        ActionWrapper addressWrapper = picker.callback;
                        BottomSheetDialog pickerDialog = picker.settings;
                        EditAddressActivity addressActivity = (EditAddressActivity) addressWrapper.activity;
                        if (currentLevel == 2) {
                            selection[2] = regionId;
                            selection[3] = 0;
                            while (names.size() > 2) {
                                names.remove(names.size() - 1);
                            }
                            names.add(regionName);
                            // If the chosen level-2 region has no districts, the address is
                            // resolved with district 0, written to the form and the sheet closed.
                            // Otherwise the picker moves to level 3.
                            if (AudioAppUtils.findDistricts(regions, selection[0], selection[1], selection[2]).isEmpty()) {
                                String addressText = AudioAppUtils.resolveAddress(regions, selection[0], selection[1], selection[2], 0).getFullName();
                                addressActivity.regionView.setText(addressText);
                                pickerDialog.dismiss();
                            } else {
                                level[0] = 3;
                                refresh.run();
                            }
                        } else {
                            // Any level past 2 is final. It stores the district, fills the address
                            // field with the full name and closes the sheet.
                            selection[3] = regionId;
                            while (names.size() > 3) {
                                names.remove(names.size() - 1);
                            }
                            names.add(regionName);
                            String fullAddressText = AudioAppUtils.resolveAddress(regions, selection[0], selection[1], selection[2], selection[3]).getFullName();
                            addressActivity.regionView.setText(fullAddressText);
                            pickerDialog.dismiss();
                        }
                    }
                }
                return;
            default:
                // Breadcrumb jump: tapping item `value` returns the picker to that level. A
                // missing owner makes the click do nothing.
                LevelSelection owner = (LevelSelection) ((FeedAdapter) this.target).owner;
                if (owner == null) {
                    return;
                }
                ChoiceItem item = (ChoiceItem) this.payload;
                int value = item.value;
                owner.level[0] = value;
                // Keeps only the first `value` names. For example, value 1 on a three-name
                // breadcrumb leaves one name.
                while (owner.items.size() > value) {
                    ArrayList arr = owner.items;
                    arr.remove(arr.size() - 1);
                }
                // Zeroes the choice at the returned level and every deeper one. For example, value
                // 2 clears counts[2] and counts[3]. Values of 3 or more clear only counts[3].
                if (value == 0) {
                    owner.counts[0] = 0;
                    owner.counts[1] = 0;
                    owner.counts[2] = 0;
                    owner.counts[3] = 0;
                } else if (value == 1) {
                    owner.counts[1] = 0;
                    owner.counts[2] = 0;
                    owner.counts[3] = 0;
                } else if (value == 2) {
                    owner.counts[2] = 0;
                    owner.counts[3] = 0;
                } else {
                    owner.counts[3] = 0;
                }
                // Clears the shown address text before the change callback refreshes the list.
                owner.names[0] = "";
                owner.label.setText("");
                owner.onChanged.run();
                return;
        }
    }
}
