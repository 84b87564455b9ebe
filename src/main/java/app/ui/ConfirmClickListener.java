/*
 * Dialog confirm handler whose action value picks one of seven flows, casting outer and data to
 * the types that flow expects. The flows are: reload audio scenes and then run a callback, record
 * privacy consents, load an address, delete feedback entries, publish a video draft, start a
 * wallet recharge, or apply parsed Bluetooth programs. Flows 2 to 5 queue a task on the owning
 * activity's executor, and flows 3 and 5 first lock their button. A wrong pairing of action and
 * object types fails with ClassCastException when the button is clicked.
 */
package app.ui;

import app.ui.handlers.AddressItem;
import app.ui.handlers.AddressLoadTask;
import app.ui.handlers.DraftPublishTask;
import app.ui.handlers.FeedbackHistoryAdapter;
import app.ui.handlers.DraftItem;
import app.ui.handlers.UiTask2;
import app.ui.handlers.WalletTask2;
import app.util.ToastHelper;
import ble.program.BleCountdownOverlay;
import app.prefs.AppPrefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.WalletActivity;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared DialogInterface.OnClickListener. An integer {@code action} selects
 * which click handler to run; {@code outer} is the owning object and
 * {@code data} the handler's argument.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object outer;
    public final Object data;

    public ConfirmClickListener(Object outer, int action, Object data) {
        this.action = action;
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Object outer = this.outer;
        final Object data = this.data;
        switch (action) {
            case 0:
                {
                    // data must be a Runnable, and it runs only after reloadScenes returns.
                    final java.lang.Runnable onSaved = (java.lang.Runnable) data;
                    final AudioSceneView c = (AudioSceneView) outer;
                    c.reloadScenes();
                    onSaved.run();
                }
                break;
            case 1:
                {
                    // Both consent flags are written in one editor and saved with apply(), which
                    // writes to disk in the background, so onAccepted runs without waiting for the
                    // write.
                    final Runnable onAccepted = (Runnable) data;
                    ((SharedPreferences) ((AppPrefs) outer).prefs).edit().putBoolean("privacyConsentRecording", true)
                            .putBoolean("privacyOptionalConsentsSet", true).apply();
                    onAccepted.run();
                }
                break;
            case 2:
                {
                    final AddressItem selected = (AddressItem) data;
                    final AddressManagementActivity activity = (AddressManagementActivity) outer;
                    // The address work is handed to the activity's executor rather than done
                    // inside the click callback.
                    activity.executor.execute(new AddressLoadTask(activity, selected, 1));
                }
                break;
            case 3:
                {
                    final HashSet<String> ids = (HashSet<String>) data;
                    final FeedbackHistoryActivity activity = (FeedbackHistoryActivity) outer;
                    // While deleting is set, the handler returns at once, so repeated clicks queue
                    // only one delete task until something clears the flag.
                    if (activity.deleting) {
                        return;
                    }
                    // The ids are copied into a list before the adapter's selection is trimmed, so
                    // later changes to the set do not reach UiTask2.
                    final ArrayList<String> copy = new ArrayList<String>(ids);
                    activity.deleting = true;
                    activity.deleteButton.setText(2131887022);
                    activity.deleteButton.setEnabled(false);
                    final FeedbackHistoryAdapter adapter = activity.adapter;
                    // With an empty id set, the adapter is left untouched, but the button still
                    // locks and the task is still queued.
                    if (!ids.isEmpty()) {
                        // Keep only the entries whose id is not being deleted
                        JSONArray kept = new JSONArray();
                        for (int i = 0; i < adapter.items.length(); i++) {
                            JSONObject item = adapter.items.optJSONObject(i);
                            if (item != null && !ids.contains(FeedbackHistoryAdapter.getFeedbackId(item))) {
                                kept.put(item);
                            }
                        }
                        // The filtered array replaces items. For example, items [a, b, c] with ids
                        // {b} leave [a, c], and b is also removed from selectedIds.
                        adapter.items = kept;
                        adapter.selectedIds.removeAll(ids);
                        adapter.notifyDataSetChanged();
                        adapter.updateSelectionCount();
                    }
                    // If the list is now empty, it is hidden. The selection state is then
                    // recomputed from the trimmed counts.
                    if (activity.adapter.items.length() <= 0) {
                        activity.setListVisible(false);
                    }
                    activity.updateSelectionState(activity.adapter.selectedIds.size(), activity.adapter.items.length());
                    activity.executor.execute(new UiTask2(activity, 0, copy));
                }
                break;
            case 4:
                {
                    final DraftItem d = (DraftItem) data;
                    final ProfileVideoDraftsActivity activity2 = (ProfileVideoDraftsActivity) outer;
                    activity2.executor.execute(new DraftPublishTask(activity2, d, 1));
                }
                break;
            case 5:
                {
                    final String text = (String) data;
                    final WalletActivity activity3 = (WalletActivity) outer;
                    // An empty text returns before the flag is touched, because || short-circuits.
                    // compareAndSet(false, true) then lets only the click that flips
                    // paymentInProgress from false go on.
                    if (TextUtils.isEmpty(text) || !activity3.paymentInProgress.compareAndSet(false, true)) {
                        return;
                    }
                    activity3.rechargeButton.setEnabled(false);
                    activity3.rechargeButton.setText(2131888219);
                    activity3.executor.execute(new WalletTask2(activity3, text, 1));
                }
                break;
            default:
                final java.util.ArrayList<String> parsedPrograms = (java.util.ArrayList<String>) data;
                final android.app.Activity ctx = (android.app.Activity) outer;
                // An empty program list shows a toast and sets state to 1, without opening any
                // screen.
                if (parsedPrograms.isEmpty()) {
                    ToastHelper.showToast(ctx, ctx.getString(2131886406), 0);
                    BleCountdownOverlay.state = 1;
                } else {
                    // The programs are passed through static BleCountdownOverlay fields rather
                    // than the intent. pending copies the current counter, and state becomes 1 on
                    // this path too.
                    BleCountdownOverlay.history = parsedPrograms;
                    BleCountdownOverlay.pending = BleCountdownOverlay.counter;
                    final int restore = BleCountdownOverlay.state;
                    BleCountdownOverlay.state = 1;
                    Intent intent = new Intent(ctx, BluetoothProgrammableActivity.class);
                    // The uuid extra is added only when label is non-empty, while
                    // ble_program_apply_recorded is always set.
                    if (BleCountdownOverlay.label != null && !BleCountdownOverlay.label.isEmpty()) {
                        intent.putExtra("uuid", BleCountdownOverlay.label);
                    }
                    intent.putExtra("ble_program_apply_recorded", true);
                    ctx.startActivity(intent);
                }
        }
    }
}
