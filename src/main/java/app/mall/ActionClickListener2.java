/*
 * Handles a click by running one of sixteen numbered behaviours chosen by action, with any other
 * value going to the default branch. Each branch casts target, extra and payload to the types it
 * needs, so whoever builds the listener must pass objects that match the action; a mismatch only
 * fails, with a ClassCastException, when the view is clicked. Most branches close the dialog,
 * sheet or popup that owns the view and then update host activity state, start another screen or
 * send a Bluetooth command. Every branch returns once its work is done, so no branch falls through
 * into the next.
 */
package app.mall;

import app.ui.DismissRunnable;

import app.bridge.ActionWrapper;
import app.deeplink.DeepLinkUtils;
import app.exec.AppHelper;
import app.prefs.AppPrefs;
import app.runner.StringUtils;
import app.ui.ActionDialogClickListener;
import app.ui.ActionIconPopup;
import app.ui.ActivityTask;
import app.ui.BluetoothStatusView;
import app.ui.handlers.CategorySelector;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.FavoritesController;
import app.ui.handlers.NotifyReadTask;
import app.ui.handlers.ProgrammableViewHolder;
import app.ui.handlers.PublishItem;
import app.ui.handlers.RecordViewHolder;
import app.ui.handlers.MultiTypeAdapter;
import app.ui.handlers.VideoFeedFragment;
import app.ui.handlers.VideoPublishCallback;
import app.util.StringCallback;
import app.util.ToastHelper;
import ble.BleManager;
import ble.program.BleProgramStep;
import ble.program.ProgramUiHelper;
import ui.rockerbar.RockerBarModel;
import com.bumptech.glide.d_2;
import com.raldevan.app.R;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;
import com.raldevan.app.ui.MessageNotifyDetailActivity;
import com.raldevan.app.ui.MessageNotifyListActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import com.raldevan.app.ui.UserHomeActivity;
import com.raldevan.app.ui.WalletActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.ActivityResultLauncher;

/**
 * 按 action 分派的点击监听器，target/extra/payload 的含义随 action 而定。
 */
public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the branch in onClick. Values 0 to 15 have their own branch and every other value
     * runs the default text-callback branch.
     */
    public final int action;

    /**
     * The three object fields have no fixed type and are cast again on every click, so the
     * listener holds strong references to hosts, dialogs and views for as long as the view keeps
     * it.
     */
    public final Object target;

    public final Object extra;

    public final Object payload;



    /**
     * Always builds the action-8 listener, which closes the dialog and saves the item's video. The
     * long argument is not stored.
     */
    public ActionClickListener2(long unused, ProfileVideoDetailActivity host, AlertDialog dialog, JSONObject item) {
        this.action = 8;
        this.target = host;
        this.extra = dialog;
        this.payload = item;
    }



    /**
     * The action comes last here even though it is the field that gives meaning to the other three
     * arguments.
     */
    public ActionClickListener2(Object target, Object extra, Object payload, int action) {
        this.target = target;
        this.extra = extra;
        this.payload = payload;
        this.action = action;
    }

    @Override public final void onClick(View v) {
        switch (action) {
            case 0: {
                ItemViewHolder holder = (ItemViewHolder) target;
                // NO_POSITION means the holder is not bound to an adapter row at this moment, so
                // the click is ignored rather than acted on with a wrong index.
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                CommentDeleteParams params = (CommentDeleteParams) extra;
                FeedbackComment comment = (FeedbackComment) payload;
                // A comment id of zero or less cannot be deleted on the server side, so a failure
                // toast is shown and no confirmation is asked.
                if (comment.id <= 0L) {
                    ToastHelper.showToast(
                            params.activity, params.activity.getString(R.string.feedback_comment_delete_failed), Toast.LENGTH_SHORT);
                    return;
                }
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(params.activity);
                alertDialogBuilder.setMessage(R.string.feedback_confirm_delete_comment);
                // Deletion only happens from the positive button. The position read above and
                // every view and holder needed to update the list, the counter and the empty state
                // are passed to ShareConfirmListener.
                alertDialogBuilder.setPositiveButton(
                        R.string.feedback_action_delete_comment,
                        new ShareConfirmListener(params.activity,params.sessionKey,comment,params.commentInput,params.dialog,params.adapter,pos,params.countHolder,params.countView,params.listState,params.emptyView,params.recyclerView));
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                alertDialogBuilder.show();
                return;
            }
            case 1: {
                ActivityResultLauncher h = (ActivityResultLauncher) target;
                Activity activity = (Activity) extra;
                View anchor = (View) payload;
                try {
                    // Opens the content picker for any image MIME type. If launch throws, for
                    // example because no app can take the request, a generic failure message is
                    // shown anchored to the view.
                    h.launch("image/*");
                } catch (Exception e) {
                    ShareDialogs.showMessage(activity, anchor, false, activity.getString(R.string.error_failed));
                }
                return;
            }
            case 2: {
                BluetoothStatusView h = (BluetoothStatusView) target;
                Dialog dialog2 = (Dialog) extra;
                Activity activity = (Activity) payload;
                // A failed dismiss is ignored so the flag reset, scan stop and finish below still
                // run.
                try { dialog2.dismiss(); } catch (Exception ignored) {}
                h.requesting = false;
                h.showingDialog = false;
                // The scan is only stopped when a manager instance exists, and a throw from
                // stopScan still lets the activity finish.
                BleManager m = BleManager.getInstance(h.getContext());
                if (m != null) {
                    try {
                        m.stopScan();
                    } catch (Exception ignored) {}
                }
                try {
                    activity.finish();
                } catch (Exception ignored) {}
                return;
            }
            case 3: {
                String value = (String) payload;
                ActionIconPopup h = (ActionIconPopup) target;
                String hex = (String) extra;
                // With an empty command or no connection nothing is sent, but the popup below is
                // still closed.
                if (hex != null && !hex.isEmpty()) {
                    BleManager manager = BleManager.getInstance(h.getContext());
                    if (manager != null && manager.isConnected()) {
                        try {
                            // Spaces are stripped so a command written as "A1 B2" is sent as
                            // "A1B2".
                            String sanitized = hex.trim().replace(" ", "");
                            // Only the "white" value gets an extra trailing byte.
                            if ("white".equals(value)) {
                                // 取所在 Activity 的 uuid，按保存的值（限制在 0~10）换算后追加一个十六进制字节
                                String uuid = "";
                                Context context = h.getContext();
                                if (context != null) {
                                    // Walks the ContextWrapper chain to the first Activity and
                                    // reads its "uuid" extra. The uuid stays empty if there is no
                                    // Activity in the chain or the extra is missing.
                                    for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                                        if (context instanceof Activity) {
                                            String stringExtra = ((Activity) context).getIntent().getStringExtra("uuid");
                                            if (stringExtra != null) {
                                                uuid = stringExtra;
                                            }
                                            break;
                                        }
                                    }
                                }
                                int total = 10;
                                // The stored counter is clamped to 0 to 10 and the appended byte
                                // is 10 minus that value in two lowercase hex digits. A counter of
                                // 3 gives "07", and a counter of 0 or below gives "0a".
                                int counter = Math.max(0, Math.min(10, AppPrefs.getInstance(h.getContext()).getCounter(uuid)));
                                StringBuilder sb = new StringBuilder().append(sanitized).append(String.format(Locale.US, "%02x", (total - counter) & 0xff));
                                sanitized = sb.toString();
                            }

                            manager.sendHex(sanitized,false,false);

                            // 状态不为 1 时，再补发当前状态对应的组合命令
                            int state = RockerBarModel.combinedState();
                            // When the combined state is 1 only the main command is sent.
                            // Otherwise a second command is picked from the speed config for that
                            // state and sent only if it is non-empty and the link is still
                            // connected.
                            if (state != 1) {
                                org.json.JSONObject speedCfg = RockerBarModel.speedConfig;
                                if (speedCfg != null) {
                                    String keepAliveCmd = RockerBarModel.pickCombinedCommand(state, speedCfg);
                                    if (keepAliveCmd != null && !keepAliveCmd.isEmpty() && manager.isConnected()) {
                                        manager.sendHex(keepAliveCmd, false, false);
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }
                // The popup is closed whether or not sending worked, since any exception above is
                // swallowed.
                if (h.popup != null && h.popup.isShowing()) {
                    h.popup.dismiss();
                }
                return;
            }
            case 4: {
                Activity activity = (Activity) payload;
                ActivityTask runnable = (ActivityTask) target;
                Dialog dialog2 = (Dialog) extra;
                // The task runs before the dialog is dismissed and before any settings screen is
                // opened.
                runnable.run();
                dialog2.dismiss();
                // 打开本应用的通知设置页（旧系统为应用详情页）
                try {
                    Intent fallbackIntent = new Intent();
                    // From API 26 the app's notification settings page is opened by package name.
                    // Older systems get the app details page, addressed by a package URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        fallbackIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        fallbackIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    } else {
                        fallbackIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        fallbackIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    }
                    // The new-task flag lets the settings screen start as its own task.
                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(fallbackIntent);
                } catch (Exception ignore2) {
                    // 打不开时改为打开应用详情页
                    try {
                        Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        detailsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(detailsIntent);
                    } catch (Exception ignored2) {}
                }
                // On Android 13 and later the runtime notification permission is also requested,
                // after the settings screen has been launched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    AppHelper.requestNotificationPermission(activity);
                }
                return;
            }
            case 5: {
                FeedAdapter h = (FeedAdapter) target;
                RecordViewHolder holder = (RecordViewHolder) payload;
                int pos = holder.getPosition();
                MessageNotifyListActivity host = (MessageNotifyListActivity) ((ActionWrapper) h.owner).activity;
                JSONObject item = (JSONObject) extra;
                long id = item.optLong("id", 0L);
                // The "read" boolean wins when it is present. Without it, readFlag equal to 1
                // counts as read, so {"readFlag":1} is read and {} is unread.
                boolean readFlag = item.optBoolean("read", item.optInt("readFlag", 0) == 1);
                // Only an unread message with a positive id is marked read, and that happens on
                // the host's executor, off the click thread.
                if (id > 0L && !readFlag) {
                    host.executor.execute(new NotifyReadTask(host,id,item,pos));
                }
                try {
                    JSONObject extra = item.optJSONObject("extra");
                    String type = item.optString("msgType", "");
                    // Routes by msgType. Wallet message types open the wallet, and any type not
                    // listed opens the generic detail screen with the whole item as JSON.
                    if ("recharge".equals(type) || "grain_low".equals(type) || "grain_change".equals(type)) {
                        WalletActivity.launch(host);
                    } else if ("cs".equals(type)) {
                        CustomerServiceActivity.startWithPrefill(host, null);
                    } else if ("feedback".equals(type)) {
                        // The feedback id comes from extra.feedbackId and, if that is not
                        // positive, from the id parsed out of extra.deepLink. An id that is still
                        // zero or less opens the feedback history list instead.
                        long feedbackId = extra != null ? extra.optLong("feedbackId", 0L) : 0L;
                        if (feedbackId <= 0L && extra != null) {
                            String deepLink = extra.optString("deepLink", "");
                            if (!deepLink.isEmpty()) feedbackId = DeepLinkUtils.parseFeedbackId(Uri.parse(deepLink));
                        }
                        if (feedbackId > 0L) {
                            Intent intent = new Intent(host, FeedbackDetailActivity.class);
                            intent.putExtra("feedback_id", feedbackId);
                            host.startActivity(intent);
                        } else {
                            host.startActivity(new Intent(host, FeedbackHistoryActivity.class));
                        }
                    } else if ("like".equals(type) || "comment".equals(type) || "favorite".equals(type)
                            || "video_audit_pass".equals(type) || "video_audit_reject".equals(type)
                            || "video_offline".equals(type)) {
                        // Video-related types open the video detail screen with the source
                        // "notify" when a positive videoId is present. Otherwise they show the
                        // generic notification detail.
                        long videoId = extra != null ? extra.optLong("videoId", 0L) : 0L;
                        if (videoId > 0L) {
                            host.startActivity(ProfileVideoDetailActivity.createIntent(host, videoId, false, "notify", null, null, null, null, null, 0));
                        } else {
                            host.startActivity(new Intent(host, MessageNotifyDetailActivity.class).putExtra("notify_payload_json", item.toString()));
                        }
                    } else if ("follow".equals(type)) {
                        // The sender's openid is trimmed before it opens their home page, and an
                        // empty one falls back to the generic detail.
                        String fromOpenid = extra != null ? extra.optString("fromOpenid", "") : "";
                        if (!TextUtils.isEmpty(fromOpenid)) {
                            host.startActivity(UserHomeActivity.createIntent(host, fromOpenid.trim()));
                        } else {
                            host.startActivity(new Intent(host, MessageNotifyDetailActivity.class).putExtra("notify_payload_json", item.toString()));
                        }
                    } else {
                        host.startActivity(new Intent(host, MessageNotifyDetailActivity.class).putExtra("notify_payload_json", item.toString()));
                    }
                } catch (Exception ignored) {}
                return;
            }
            case 6: {
                VideoFeedFragment fragment = (VideoFeedFragment) target;
                FavoritesController holder = (FavoritesController) extra;
                TextView textView = (TextView) payload;
                // The follow action runs first, so the visibility check sees the item's state
                // after the follow change.
                holder.onFollowClick();
                int visibility = fragment.canShowItem(holder.itemData) ? View.VISIBLE : View.GONE;
                textView.setVisibility(visibility);
                return;
            }
            case 7: {
                EditText input = (EditText) extra;
                AlertDialog dialog = (AlertDialog) payload;
                ProfileInfoActivity host = (ProfileInfoActivity) target;
                // An empty nickname shows a toast and leaves the dialog open for editing.
                String nickname = input.getText() != null ? StringUtils.textOf(input) : "";
                if (nickname.isEmpty()) {
                    ToastHelper.showToast(host, host.getString(R.string.profile_nickname_empty), Toast.LENGTH_SHORT);
                    return;
                }
                // The new nickname is stored on the host and the profile fields are rebound only
                // after the dialog has closed.
                dialog.dismiss();
                host.nickname = nickname;
                host.bindProfileFields();
                return;
            }
            case 8: {
                ProfileVideoDetailActivity host = (ProfileVideoDetailActivity) target;
                ((AlertDialog) extra).dismiss();
                JSONObject item = (JSONObject) payload;
                // A null item only closes the dialog.
                if (item == null) return;
                String url = MallApi.getVideoUrl(item);
                if (TextUtils.isEmpty(url)) {
                    ToastHelper.showToast(host, host.getString(R.string.video_download_no_url), Toast.LENGTH_SHORT);
                    return;
                }
                // The toast shows before the save is queued, and the URL is handed with mode 0 to
                // a task on the host's executor.
                ToastHelper.showToast(host, "正在保存…", Toast.LENGTH_SHORT);
                host.executor.execute(new DispatchRunnable(host,0,url));
                return;
            }
            case 9: {
                CategorySelector host = (CategorySelector) target;
                BottomSheetDialog sheetDialog = (BottomSheetDialog) payload;
                java.util.ArrayList selected = host.selectedIds;
                java.util.ArrayList saved = host.savedIds;
                // 选中项与已保存项完全一致时直接关闭，否则确认是否放弃修改
                if (selected.size() == saved.size()) {
                    int i = 0;
                    while (true) {
                        if (i >= selected.size()) {
                            sheetDialog.dismiss();
                            return;
                        }
                        if (!((Long) selected.get(i)).equals(saved.get(i))) {
                            break;
                        }
                        i++;
                    }
                }
                AppCompatActivity activity = (AppCompatActivity) extra;
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
                alertDialogBuilder.setTitle(R.string.profile_video_bind_unsaved_title);
                alertDialogBuilder.setMessage(R.string.profile_video_bind_unsaved_message);
                alertDialogBuilder.setNegativeButton(R.string.profile_video_bind_unsaved_keep, null);
                // The positive button closes the sheet through the action-9 dialog listener, and
                // the negative button only closes this confirmation.
                alertDialogBuilder.setPositiveButton(R.string.profile_video_bind_unsaved_close, new ActionDialogClickListener(9,sheetDialog));
                alertDialogBuilder.show();
                return;
            }
            case 10: {
                // Builds one PublishItem per selected id in selection order. An id with no cached
                // VideoInfo becomes a placeholder with empty strings, and a null id is skipped.
                ArrayList list = new ArrayList();
                CategorySelector host = (CategorySelector) target;
                java.util.Iterator currentIndex = host.selectedIds.iterator();
                while (currentIndex.hasNext()) {
                    Long selectedVideoId = (Long) currentIndex.next();
                    VideoInfo item = (VideoInfo) host.selectedItems.get(selectedVideoId);
                    if (item != null) {
                        list.add(new PublishItem(item.feedId,item.title,item.coverUrl,item.nickname,item.avatarUrl,item.authorName));
                    } else if (selectedVideoId != null) {
                        list.add(new PublishItem(selectedVideoId, "", "", "", "", ""));
                    }
                }
                ProfileVideoPublishActivity host2 = ((VideoPublishCallback) extra).activity;
                // Every publish field is reset and the mentions list is cleared, so the new
                // selection fully replaces the previous one.
                host2.hasCover = true;
                java.util.ArrayList list2 = host2.mentions;
                list2.clear();
                host2.pendingSave = false;
                host2.videoLength = 0L;
                host2.secondaryLabel = "";
                host2.caption = "";
                host2.primaryLabel = "";
                host2.locationName = "";
                // An empty selection leaves the fields reset and only refreshes the subtitle.
                if (list.isEmpty()) {
                    host2.updateSubtitle();
                } else {
                    // 无正 id 条目时，取第一个 id 为负或作者名非空的条目
                    PublishItem fallback = null;

                    // Positive ids go into mentions. The first item with a negative id or a
                    // non-empty author is kept as the fallback, and an item with id 0 and no
                    // author is ignored.
                    java.util.Iterator currentIndex2 = list.iterator();

                    while (true) {
                        while (currentIndex2.hasNext()) {
                            PublishItem item = (PublishItem) currentIndex2.next();
                            if (item == null) {
                                continue;
                            }

                            if (item.feedId > 0L) {
                                list2.add(item.feedId);
                            } else if (item.feedId < 0L || !TextUtils.isEmpty(item.authorName)) {
                                if (fallback == null) {
                                    fallback = item;
                                }
                            }
                        }

                        // When any positive id exists, the first positive item fills the fields:
                        // id into videoLength, title into secondaryLabel, cover into caption,
                        // author into primaryLabel and avatar into locationName.
                        if (!list2.isEmpty()) {
                            Iterator firstIterator = list.iterator();

                            while (true) {
                                PublishItem itemx;
                                do {
                                    if (!firstIterator.hasNext()) {
                                        itemx = null;
                                        break;
                                    }

                                    itemx = (PublishItem) firstIterator.next();
                                } while (itemx == null || itemx.feedId <= 0L);

                                if (itemx != null) {
                                    host2.videoLength = itemx.feedId;
                                    host2.secondaryLabel = itemx.title;
                                    host2.caption = itemx.coverUrl;
                                    host2.primaryLabel = itemx.authorName;
                                    host2.locationName = itemx.avatarUrl;
                                }
                                break;
                            }
                        } else if (fallback != null) {
                            host2.pendingSave = true;
                            host2.videoLength = 0L;
                            host2.secondaryLabel = fallback.title;
                            host2.caption = fallback.coverUrl;
                            host2.primaryLabel = fallback.authorName;
                            host2.locationName = fallback.avatarUrl;
                        }

                        host2.updateSubtitle();
                        // The outer loop always runs exactly once.
                        break;
                    }
                }
                ((BottomSheetDialog) payload).dismiss();
                return;
            }
            case 11: {
                CategorySelector host = (CategorySelector) target;
                // Ids and cached items are cleared together so later lookups by id cannot find
                // stale entries. The adapter is refreshed before the task runs.
                host.selectedIds.clear();
                host.selectedItems.clear();
                ((MultiTypeAdapter) extra).notifyDataSetChanged();
                ((TaskRunner) payload).run();
                return;
            }
            case 12: {
                ProfileVideoPublishActivity host = (ProfileVideoPublishActivity) ((VideoPublishCallback) target).activity;
                // Tags are normalized, copied and normalized again, and the host's list is
                // replaced in place rather than reassigned.
                ArrayList normalized = TagTextUtils.normalizeTags((ArrayList) extra);
                ArrayList safeTags = new ArrayList(normalized);
                host.tags.clear();
                host.tags.addAll(TagTextUtils.normalizeTags((ArrayList) safeTags));
                host.updateTagsView();
                ((BottomSheetDialog) payload).dismiss();
                return;
            }
            case 13: {
                float[] values = (float[]) target;
                // The entered value goes through the speed clamp and then the duration clamp, and
                // the result is stored as the step's duration.
                float speed = ProgramUiHelper.clampSpeed(values[0]);
                ((DismissRunnable) extra).run();
                ProgrammableViewHolder holder = (ProgrammableViewHolder) payload;
                BluetoothProgrammableActivity host = (BluetoothProgrammableActivity) holder.activity;
                float duration = BleProgramStep.clampDuration(speed);
                // Differences of 0.001 seconds or less count as no change, so 2.0005 against 2.0
                // skips undo, the label update and the draft save.
                if (!(Math.abs(duration - holder.presenter.durationSec) <= 0.001F)) {
                    // The undo snapshot is pushed before the presenter is changed so that undo
                    // restores the previous value.
                    host.pushUndo();
                    holder.presenter.durationSec = duration;
                    String formatted = host.formatSeconds(duration);
                    holder.statusView.setText(formatted);
                    host.saveDraft();
                }
                return;
            }
            case 14: {
                ((Dialog) target).dismiss();
                ProgrammableViewHolder holder = (ProgrammableViewHolder) extra;
                // The chosen value arrives in a one-element array, so the latest value written by
                // the dialog is read here, after the dialog has been dismissed.
                int value = ((int[]) payload)[0];
                BluetoothProgrammableActivity host = (BluetoothProgrammableActivity) holder.activity;
                // A value equal to the current speed changes nothing and adds no undo entry.
                if (value != holder.presenter.speed) {
                    host.pushUndo();
                    holder.presenter.speed = value;
                    String formatted = host.getString(StringUtils.getModeLabelRes(value));
                    holder.statusView.setText(formatted);
                    host.saveDraft();
                }
                return;
            }
            case 15: {
                ((BottomSheetDialog) target).dismiss();
                String localeTag = (String) extra;
                Activity activity = (Activity) payload;
                String current = d_2.k(activity);
                // The tags are compared ignoring case, so "en-US" matches "en-us" and nothing
                // happens beyond closing the sheet.
                if (localeTag.equalsIgnoreCase(current)) {
                    return;
                }
                d_2.A(activity, localeTag);
                // The activity is recreated only if it is not already finishing.
                if (!activity.isFinishing()) {
                    activity.recreate();
                }
                return;
            }
            default: {
                EditText input = (EditText) target;
                StringCallback callback = (StringCallback) payload;
                String value = "";
                // A null input or null text gives an empty string. The dialog is dismissed before
                // the callback receives the value.
                if(input != null && input.getText()!=null){
                    value = StringUtils.textOf(input);
                }
                ((Dialog) extra).dismiss();
                callback.accept(value);
            }
        }
    }

}
