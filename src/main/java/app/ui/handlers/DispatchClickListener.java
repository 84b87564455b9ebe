/*
 * Routes clicks from many screens through one listener. The integer kind fixed at construction
 * decides how the untyped target and payload are cast and what happens. The branches cover several
 * actions: returning a picked region or audio URI as an activity result, opening detail screens,
 * and starting a wallet recharge on an executor. Others copy an order number, store background or
 * rocker layout choices in shared preferences, edit a direction sequence, switch the app language,
 * and delete a programmed action. Kinds without their own case fall to the default, which treats
 * the target as a dialog. Each kind must be paired with the matching target and payload types, or
 * the casts throw ClassCastException.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.RegionSelectActivity;
import com.raldevan.app.ui.WalletActivity;
import com.raldevan.app.ui.WalletLedgerDetailActivity;

import app.account.CountryCode;
import app.account.SessionStore;
import app.background.BackgroundItem;
import app.background.BackgroundPicker;
import app.background.Direction;
import app.background.IndexedLabel;
import app.background.ActionViewHolder;
import app.background.LanguageOption;
import app.background.PinView;
import app.background.PlayerHolder;
import app.background.ProgrammingPanel;
import app.background.RockerLayoutPicker;
import app.background.SettingsPanelView;
import app.bridge.ResponseHandler;
import app.mall.MemberAdapter;
import app.prefs.AppPrefs;
import app.ui.RechargeTask;
import app.util.ToastHelper;

import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Shared click listener; the kind passed to the constructor selects the action. */
public final class DispatchClickListener implements View.OnClickListener {

    /**
     * Values 0 to 11 have their own branch; any other value runs the dialog default.
     */
    public final int dispatchKind;
    /**
     * The object the branch acts on, such as a host activity, view, adapter or dialog; its real
     * type depends on dispatchKind.
     */
    public final Object dispatchTarget;
    /**
     * Per-click data such as a country, JSON item, dialog or callback; null is handled only in
     * case 4 and the default.
     */
    public final Object dispatchPayload;

    /**
     * All fields are final, so one instance always repeats the same action on the same target and
     * payload.
     */
    public DispatchClickListener(Object target, int kind, Object payload) {
        this.dispatchKind = kind;
        this.dispatchTarget = target;
        this.dispatchPayload = payload;
    }

    @Override
    public final void onClick(View v) {

        switch (dispatchKind) {
            case 0: {
                RegionSelectActivity host = (RegionSelectActivity) dispatchTarget;
                CountryCode country = (CountryCode) dispatchPayload;
                // Uses the focused view's window token to hide the keyboard, falling back to the
                // search input. Hiding is skipped if both are null.
                View focused = host.getCurrentFocus();
                if (focused == null) {
                    focused = host.searchInput;
                }
                InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                host.clearView.setVisibility(View.VISIBLE);
                // Persists the choice before returning it, so the selection survives even if the
                // caller ignores the result.
                SessionStore.getInstance(host).saveSelectedCountry(country.code, true);
                Intent result = new Intent();
                result.putExtra("region_code", country.code);
                result.putExtra("region_name", country.localizedName(host));
                result.putExtra("phone_allowed", country.phoneAllowed);
                // -1 is Activity.RESULT_OK; the caller receives the code, localized name and phone
                // flag. The follow-up runnable then runs 120 ms later on the list container rather
                // than at once.
                host.setResult(-1, result);
                host.listContainer.postDelayed(new RegionSelectRunnable(host, 1), 120L);
                break;
            }

            case 1: {
                UserHomeFragment fragment = (UserHomeFragment) dispatchTarget;
                AlertDialog dialog = (AlertDialog) dispatchPayload;
                dialog.dismiss();
                // The dialog can outlive the fragment's attachment; requireContext would throw on
                // a detached fragment, so the check guards it.
                if (fragment.isAdded()) {
                    fragment.startActivity(new Intent(fragment.requireContext(), ProfileLikesDetailActivity.class));
                }
                break;
            }

            case 2: {
                FeedAdapter outer = (FeedAdapter) dispatchTarget;
                JSONObject item = (JSONObject) dispatchPayload;
                ((ResponseHandler) outer.owner).handle(item);
                break;
            }

            case 3: {
                WalletActivity host = (WalletActivity) dispatchTarget;
                BottomSheetDialog dialog = (BottomSheetDialog) dispatchPayload;
                dialog.dismiss();
                // compareAndSet lets only a tap made while paymentInProgress is false start a
                // recharge; taps while it is true do nothing. The button is disabled and
                // relabelled before the task is queued, so the pending state shows at once.
                if (host.paymentInProgress.compareAndSet(false, true)) {
                    double amount = host.selectedAmount;
                    host.rechargeButton.setEnabled(false);
                    host.rechargeButton.setText(2131888219);
                    host.executor.execute(new RechargeTask(host, amount, 2));
                }
                break;
            }

            case 4: {
                Context context = (Context) dispatchTarget;
                JSONObject item = (JSONObject) dispatchPayload;
                // Missing or non-positive ids open nothing. For example, {"id": 42} opens the
                // detail screen with ledgerId 42, while {} yields 0 and is ignored.
                long ledgerId = item == null ? 0L : item.optLong("id", 0L);
                if (ledgerId > 0L) {
                    Intent intent = new Intent(context, WalletLedgerDetailActivity.class);
                    intent.putExtra("ledgerId", ledgerId);
                    context.startActivity(intent);
                }
                break;
            }

            case 5: {
                WalletLedgerDetailActivity host = (WalletLedgerDetailActivity) dispatchTarget;
                String orderNo = (String) dispatchPayload;
                // An empty order number produces neither a copy nor a toast.
                if (!orderNo.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("orderNo", orderNo));
                    }
                    // The toast appears even when no clipboard service was returned.
                    ToastHelper.showToast(host, host.getString(2131888193), 0);
                }
                break;
            }

            case 6: {
                FeedAdapter outer = (FeedAdapter) dispatchTarget;
                AudioItem item = (AudioItem) dispatchPayload;
                Uri result = item.uri;
                WebViewAudioPickInsetsListener host = (WebViewAudioPickInsetsListener) outer.owner;
                Activity activity = host.activity;
                // Return the picked audio with read permission granted
                Intent data = new Intent();
                data.setData(result);
                // The read grant lets the receiving activity open the content URI without holding
                // its own permission.
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.setResult(-1, data);
                activity.finish();
                break;
            }

            case 7: {
                BackgroundPicker host = (BackgroundPicker) dispatchTarget;
                BackgroundItem item = (BackgroundItem) dispatchPayload;
                // The field is set first so refreshSelection sees the new index. The pref key is
                // "background_index_" plus prefKey, e.g. "background_index_main"; with a null or
                // empty key the choice stays in memory only.
                host.selectedIndex = item.index;
                AppPrefs prefs = AppPrefs.getInstance(host.getContext());
                String key = host.prefKey;
                if (key != null && !key.isEmpty()) {
                    ((SharedPreferences) prefs.preferences).edit().putInt("background_index_".concat(key), item.index).apply();
                }
                host.refreshSelection();
                break;
            }

            case 8: {
                PinView host = (PinView) dispatchTarget;
                Direction direction = (Direction) dispatchPayload;
                // A negative selected index means append mode, capped at 4 entries, so a fifth tap
                // is ignored but the dots still refresh. Otherwise the entry at selected is
                // overwritten if in range; e.g. with 3 entries and selected 1, the second entry
                // changes.
                if (host.selected < 0) {
                    if (host.sequence.size() < 4) {
                        host.sequence.add(direction);
                    }
                } else if (host.selected < host.sequence.size()) {
                    host.sequence.set(host.selected, direction);
                }
                host.refreshDots();
                host.updateEnabled();
                break;
            }

            case 9: {
                SettingsPanelView host = (SettingsPanelView) dispatchTarget;
                LanguageOption option = (LanguageOption) dispatchPayload;
                String nextCode = option.code;
                // The comparison ignores case, so switching from "en" to "EN" does nothing.
                // Otherwise the default Locale and the resource configuration are both updated so
                // later getString calls use the new language.
                if (!nextCode.equalsIgnoreCase(host.code)) {
                    host.code = nextCode;
                    com.bumptech.glide.d_2.A(host.getContext(), nextCode);
                    android.content.res.Resources res = host.getResources();
                    android.content.res.Configuration config = res.getConfiguration();
                    java.util.Locale newLocale = com.bumptech.glide.d_2.localeFor(nextCode);
                    java.util.Locale.setDefault(newLocale);
                    config.setLocale(newLocale);
                    res.updateConfiguration(config, res.getDisplayMetrics());
                    android.content.Context context = host.getContext();
                    // Only a SettingActivity host rebuilds its title, pages and sidebar. It then
                    // reopens the page that was selected before.
                    if (context instanceof com.raldevan.app.ui.setting.SettingActivity) {
                        com.raldevan.app.ui.setting.SettingActivity activity = (com.raldevan.app.ui.setting.SettingActivity) context;
                        android.widget.TextView tvTitle = activity.findViewById(2131297789);
                        if (tvTitle != null) {
                            tvTitle.setText(activity.getString(2131887886));
                        }
                        activity.loadPages();
                        activity.buildSidebar();
                        activity.showPage(activity.selectedIndex);
                    }
                    // Rows tagged with Object[] {option, radio, label, drawable} get their checked
                    // state re-applied, so only the row whose code matches the new code shows as
                    // checked. Untagged children are skipped.
                    for (int i = 0; i < host.getChildCount(); i++) {
                        Object tag = host.getChildAt(i).getTag();
                        if (tag instanceof Object[]) {
                            Object[] bind = (Object[]) tag;
                            LanguageOption item = (LanguageOption) bind[0];
                            ImageView radio = (ImageView) bind[1];
                            android.widget.TextView label = (android.widget.TextView) bind[2];
                            android.graphics.drawable.GradientDrawable circleLabel = (android.graphics.drawable.GradientDrawable) bind[3];
                            SettingsPanelView.applyCheckedState(radio, label, circleLabel, item.code.equalsIgnoreCase(host.code));
                        }
                    }
                }
                break;
            }

            case 10: {
                MemberAdapter outer = (MemberAdapter) dispatchTarget;
                ActionViewHolder holder = (ActionViewHolder) dispatchPayload;
                // A negative position means the holder is no longer bound, so nothing is removed.
                int position = holder.getPosition();
                if (position >= 0) {
                    PlayerHolder player = (PlayerHolder) outer.actionListener;
                    if (player != null) {
                        ProgrammingPanel panel = player.target;
                        // Out-of-range positions are ignored. Removing the action and then
                        // notifying the adapter keeps the list in step before savePrograms
                        // persists the change.
                        if (position >= 0 && position < panel.actions.size()) {
                            panel.actions.remove(position);
                            panel.adapter.notifyItemRemoved(position);
                            panel.savePrograms();
                        }
                    }
                }
                break;
            }

            case 11: {
                RockerLayoutPicker host = (RockerLayoutPicker) dispatchTarget;
                IndexedLabel option = (IndexedLabel) dispatchPayload;
                // Works like case 7, but with the key "rocker_layout_id_" plus deviceKey.
                host.selectedLayoutId = option.index;
                AppPrefs prefs = AppPrefs.getInstance(host.getContext());
                String key = host.deviceKey;
                if (key != null && !key.isEmpty()) {
                    ((SharedPreferences) prefs.preferences).edit().putInt("rocker_layout_id_".concat(key), option.index).apply();
                }
                host.updateSelection();
                break;
            }

            default: {
                Dialog dialog = (Dialog) dispatchTarget;
                // The dialog is dismissed before the callback runs. -1 is
                // DialogInterface.BUTTON_POSITIVE, so the callback sees a positive-button press; a
                // null callback means dismiss only.
                dialog.dismiss();
                DialogInterface.OnClickListener callback = (DialogInterface.OnClickListener) dispatchPayload;
                if (callback != null) {
                    callback.onClick(dialog, -1);
                }
                break;
            }
        }
    }
}
