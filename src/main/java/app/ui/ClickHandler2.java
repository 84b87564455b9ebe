/*
 * Routes clicks for several screens through one listener, with kind deciding how the five stored
 * objects are cast. Kind 0 drops the Bluetooth link and resets a status view, and kind 1 splits
 * pasted text into address form fields. Kind 2 validates the address form and submits it on the
 * activity's executor, and kind 3 turns three pickers into a birthday string. Kind 4 switches a
 * category scope, and any other kind toggles a tag in a chip list. The objects are stored once and
 * read on each click, so every click sees the current contents of those views and lists.
 */
package app.ui;

import app.ui.handlers.CategorySelector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.ProfileInfoActivity;

import app.account.DialogUtil;
import app.mall.ActionTask;
import app.mall.TagTextUtils;
import app.mall.TaskRunnable;
import app.util.AddressPatterns;
import app.util.CarSoundPlayer;
import app.util.ToastHelper;
import app.util2.AppUtils;
import ble.BleManager;
import task.CancelableTask;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final Object extra;
    public final Object first;
    public final Object fourth;
    public final Object second;
    public final Object third;

    /**
     * Field order is shuffled: obj goes to second, obj2 to third, obj3 to first, the view to
     * fourth and the callback to extra. Each case below reads them in that mapping.
     */
    public ClickHandler2(Object obj, Object obj2, Object obj3, View view, KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.second = obj;
        this.third = obj2;
        this.first = obj3;
        this.fourth = view;
        this.extra = callback;
    }

    /**
     * Fixes kind at 4. The three text views are the scope tabs, matched by identity against the
     * clicked view.
     */
    public ClickHandler2(TextView textView, TextView textView2, TextView textView3, CategorySelector categorySelector, TaskRunnable taskRunnable) {
        this.kind = 4;
        this.first = textView;
        this.second = textView2;
        this.third = textView3;
        this.fourth = categorySelector;
        this.extra = taskRunnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String value = "";
        Object extra = this.extra;
        Object fourth = this.fourth;
        Object first = this.first;
        Object third = this.third;
        Object second = this.second;
        switch (this.kind) {
            case 0: {
                Activity activity = (Activity) third;
                BluetoothStatusView statusView = (BluetoothStatusView) second;
                try {
                    BleManager manager = BleManager.getInstance(activity);
                    // Disconnect is attempted when the manager reports connected or its
                    // connectionState is 2. The reconnecting flag is set and the pending resume
                    // cancelled before disconnect() is called, so both are in place by then.
                    if (manager != null && (manager.isConnected() || manager.connectionState == 2)) {
                        statusView.reconnecting = true;
                        statusView.cancelResume();
                        // Only a MiniProgramActivity host has its sound player told of the state
                        // change before the link drops.
                        if (activity instanceof MiniProgramActivity) {
                            CarSoundPlayer player = CarSoundPlayer.fromContext(activity);
                            if (player != null) {
                                player.onAppStateChanged((MiniProgramActivity) activity, false, true);
                            }
                        }
                        manager.disconnect();
                    }
                } catch (Exception e) {
                }
                ((TextView) first).setText(activity.getString(2131886570));
                ((ImageView) fourth).setVisibility(8);
                // The text, icon and intent reset run even if the Bluetooth calls threw, because
                // the catch swallows every exception. Removing device_name means a later read of
                // the activity's intent no longer finds the old device.
                if (activity != null) {
                    try {
                        Intent intent = activity.getIntent();
                        intent.removeExtra("device_name");
                        activity.setIntent(intent);
                    } catch (Exception e) {
                    }
                }
                statusView.showDisconnected();
                // The dialog is optional and is dismissed only when present and still showing.
                Dialog dialog = (AlertDialog) extra;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                // Split pasted text into name, phone, region and detail address.
                EditAddressActivity activity = (EditAddressActivity) second;
                // With the constructor mapping, extra is the paste box, third the name field,
                // first the phone field and fourth the detail field.
                String pasted = EditAddressActivity.textOf((EditText) extra);
                if (pasted.isEmpty()) {
                    ToastHelper.show(activity, activity.getString(2131886683), 0);
                    return;
                }
                String name;
                String phone;
                String region;
                String detail;
                // Whitespace-only text takes this branch and ends in the all-empty toast below.
                if (pasted.trim().isEmpty()) {
                    name = "";
                    phone = "";
                    region = "";
                    detail = "";
                } else {
                    // Turns the escaped space character and carriage returns into ordinary
                    // separators, then collapses any whitespace run to one space. Example: a
                    // two-line paste of a name and a number becomes one line joined by a single
                    // space.
                    String text = pasted.replace('\u3000', ' ').replace('\r', '\n').trim()
                            .replaceAll("[\\n\\r]+", " ").replaceAll("\\s+", " ").trim();
                    // The split-phone pattern is tried first, and its three groups are
                    // concatenated into one string. The plain phone pattern is tried only if it
                    // fails. The matched span is cut out so the name and region patterns never see
                    // the number.
                    Matcher splitPhoneMatcher = AddressPatterns.splitPhonePattern.matcher(text);
                    String phoneText;
                    if (splitPhoneMatcher.find()) {
                        phoneText = splitPhoneMatcher.group(1) + splitPhoneMatcher.group(2) + splitPhoneMatcher.group(3);
                        text = AddressPatterns.removeRange(splitPhoneMatcher.start(), splitPhoneMatcher.end(), text);
                    } else {
                        Matcher phoneMatcher = AddressPatterns.phonePattern.matcher(text);
                        if (phoneMatcher.find()) {
                            phoneText = phoneMatcher.group(1);
                            text = AddressPatterns.removeRange(phoneMatcher.start(), phoneMatcher.end(), text);
                        } else {
                            phoneText = "";
                        }
                    }
                    String rest = text.replaceAll("\\s+", " ").trim();
                    Matcher nameMatcher = AddressPatterns.labeledNamePattern.matcher(rest);
                    String nameText;
                    // A labeled name is kept only if it is non-empty and contains no region
                    // keyword. Otherwise nameText becomes empty, which gives the unlabeled
                    // leading-name rule a chance.
                    if (nameMatcher.find() && !(nameText = nameMatcher.group(1).trim()).isEmpty()
                            && !AddressPatterns.regionKeywordPattern.matcher(nameText).find()) {
                        rest = AddressPatterns.removeRange(nameMatcher.start(), nameMatcher.end(), rest).replaceAll("\\s+", " ").trim();
                    } else {
                        nameText = "";
                    }
                    if (nameText.isEmpty()) {
                        Matcher leadingMatcher = AddressPatterns.leadingNamePattern.matcher(rest);
                        if (leadingMatcher.find()) {
                            String candidate = leadingMatcher.group(1);
                            // A leading candidate longer than 12 characters, or one containing a
                            // region keyword, stays in the text as address. When accepted, the
                            // separators that follow it are stripped.
                            if (!AddressPatterns.regionKeywordPattern.matcher(candidate).find() && candidate.length() <= 12) {
                                rest = rest.substring(leadingMatcher.end()).trim().replaceAll("^[\uff0c,\\s]+", "").trim();
                                nameText = candidate;
                            }
                        }
                    }
                    String regionText = "";
                    String address = rest.trim();
                    // Region rules are tried in order: strict region-detail pattern, loose split,
                    // fallback pattern, then a split after the first escaped character. The first
                    // that fits wins, and the labeled block is left early with break.
                    findRegion:
                    {
                        if (address.isEmpty()) {
                            address = "";
                        } else {
                            Matcher regionMatcher = AddressPatterns.regionDetailPattern.matcher(address);
                            if (regionMatcher.matches()) {
                                regionText = regionMatcher.group(1).trim();
                                address = regionMatcher.group(2).trim();
                            } else {
                                Matcher looseMatcher = AddressPatterns.looseRegionDetailPattern.matcher(address);
                                boolean matches = looseMatcher.matches();
                                Pattern keywords = AddressPatterns.regionKeywordPattern;
                                if (matches) {
                                    String head = looseMatcher.group(1).trim();
                                    String tail = looseMatcher.group(2).trim();
                                    // The loose split is accepted only if its head has a region
                                    // keyword or is at least 4 characters long. A 3-character head
                                    // without a keyword falls through to the fallback pattern.
                                    if (keywords.matcher(head).find() || head.length() >= 4) {
                                        address = tail;
                                        regionText = head;
                                        break findRegion;
                                    }
                                }
                                Matcher fallbackMatcher = AddressPatterns.fallbackRegionDetailPattern.matcher(address);
                                if (fallbackMatcher.matches()) {
                                    regionText = fallbackMatcher.group(1).trim();
                                    address = fallbackMatcher.group(2).trim();
                                } else {
                                    Matcher cityMatcher = Pattern.compile("^(.+?\u5e02)(.+)$").matcher(address);
                                    if (cityMatcher.matches() && keywords.matcher(cityMatcher.group(1)).find()) {
                                        regionText = cityMatcher.group(1).trim();
                                        address = cityMatcher.group(2).trim();
                                    } else if (keywords.matcher(address).find() && address.length() <= 48) {
                                        regionText = address;
                                        address = "";
                                    }
                                }
                            }
                        }
                    }
                    name = nameText.trim();
                    phone = phoneText.trim();
                    region = regionText.trim();
                    detail = address.trim();
                }
                // Only non-empty parts overwrite fields, so a paste holding just a phone number
                // keeps the name, region and detail already typed.
                if (name.isEmpty() && phone.isEmpty() && region.isEmpty() && detail.isEmpty()) {
                    ToastHelper.show(activity, activity.getString(2131886684), 0);
                } else {
                    if (!name.isEmpty()) {
                        ((EditText) third).setText(name);
                    }
                    if (!phone.isEmpty()) {
                        ((EditText) first).setText(phone);
                    }
                    if (!region.isEmpty()) {
                        activity.regionView.setText(region);
                    }
                    if (!detail.isEmpty()) {
                        ((EditText) fourth).setText(detail);
                    }
                    ToastHelper.show(activity, activity.getString(2131886682), 0);
                }
                return;
            }
            case 2: {
                EditAddressActivity activity = (EditAddressActivity) second;
                // While saving is set, clicks do nothing. Phone is read but not required, whereas
                // name, region and detail must all be non-empty.
                if (!activity.saving) {
                    String name = EditAddressActivity.textOf((EditText) third);
                    String phone = EditAddressActivity.textOf((EditText) first);
                    TextView regionView = activity.regionView;
                    if (regionView != null) {
                        CharSequence text = regionView.getText();
                        if (text != null) {
                            value = text.toString().trim();
                        }
                    }
                    String detail = EditAddressActivity.textOf((EditText) fourth);
                    if (!name.isEmpty() && !value.isEmpty() && !detail.isEmpty()) {
                        activity.saving = true;
                        // Together with the saving flag, disabling and relabeling the button
                        // before queuing keeps repeat taps from starting a second save.
                        MaterialButton button = (MaterialButton) activity.findViewById(2131296781);
                        if (button != null) {
                            button.setEnabled(false);
                            button.setText(2131886703);
                        }
                        // ActionTask receives the collected values, the checkbox held in extra and
                        // the button, with kind 1, and runs on activity.executor.
                        ActionTask saveTask = new ActionTask(activity, name, phone, value, detail, (AppCompatCheckBox) extra, button, 1);
                        activity.executor.execute(saveTask);
                    } else {
                        ToastHelper.show(activity, activity.getString(2131886707), 0);
                    }
                }
                return;
            }
            case 3: {
                ProfileInfoActivity activity = (ProfileInfoActivity) second;
                int year = ((NumberPicker) third).getValue();
                int month = ((NumberPicker) first).getValue();
                int day = ((NumberPicker) fourth).getValue();
                // Locale.US keeps ASCII digits, so year 1990, month 3 and day 7 give 1990-03-07.
                // Picker values are used as they are, so valid ranges depend on how the pickers
                // were set up.
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
                ((BottomSheetDialog) extra).dismiss();
                // The sheet is dismissed first, then the profile fields are rebound with the new
                // date.
                activity.birthday = date;
                activity.bindProfileFields();
                return;
            }
            case 4: {
                // Tabs are compared by identity. A view matching none of them leaves value empty,
                // which still counts as a change when the current scope is non-empty.
                if (view == (TextView) first) {
                    value = "domestic";
                } else if (view == (TextView) second) {
                    value = "overseas";
                } else if (view == (TextView) third) {
                    value = "global";
                }
                CategorySelector selector = (CategorySelector) fourth;
                // Reselecting the current scope does nothing. On a change, the callback runs, any
                // request still in flight is cancelled, and the selector reloads.
                if (!value.equals(selector.scope)) {
                    selector.scope = value;
                    ((TaskRunnable) extra).run();
                    CancelableTask pendingRequest = selector.pendingRequest;
                    if (pendingRequest != null) {
                        pendingRequest.cancel();
                    }
                    DialogUtil.reload(selector);
                }
                return;
            }
            default: {
                ArrayList list = (ArrayList) second;
                String tag = (String) third;
                // A tag already present in any letter case is removed instead of added.
                boolean contains = AppUtils.containsIgnoreCase(tag, list);
                TaskRunnable onChanged = (TaskRunnable) first;
                ChipGroup group = (ChipGroup) fourth;
                if (contains) {
                    // Walks backward so each removal does not shift indices still to be visited,
                    // and every case-insensitive copy is removed.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (((String) list.get(i)).equalsIgnoreCase(tag)) {
                            list.remove(i);
                        }
                    }
                    onChanged.run();
                    AppUtils.showChips(group, list);
                } else {
                    ArrayList merged = new ArrayList<>(list);
                    merged.add(tag);
                    // The tag is added to a copy, and that copy is normalized. The list is
                    // replaced only if the normalized size differs from the current one. Example:
                    // with 3 tags, a new tag the normalizer drops gives 3 again, so the toast
                    // shows and the list is untouched.
                    ArrayList normalized = TagTextUtils.normalizeTags(merged);
                    if (normalized.size() == list.size()) {
                        // The toast's context is the hosting activity stored in extra.
                        Context context = (BaseActivity) extra;
                        ToastHelper.show(context, context.getString(2131887792), 0);
                    } else {
                        list.clear();
                        list.addAll(normalized);
                        onChanged.run();
                        AppUtils.showChips(group, list);
                    }
                }
                return;
            }
        }
    }
}
