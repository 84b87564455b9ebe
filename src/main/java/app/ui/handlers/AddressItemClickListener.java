/*
 * Handles a tap on one address row, and the action code fixed at construction picks what the tap
 * does. Code 0 asks for confirmation before the row becomes the default address, code 1 copies the
 * row to the clipboard and shows a toast, and any other value opens EditAddressActivity filled
 * with the row's fields. Each branch reads the holder's adapter position at tap time and uses it
 * to index feedAdapter.data, so that list must still match what the adapter shows.
 */
package app.ui.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.EditAddressActivity;

import app.account.DialogUtil;
import app.ui.ConfirmClickListener;
import app.util.ToastHelper;

import java.util.ArrayList;
import androidx.recyclerview.widget.RecyclerView;

public final class AddressItemClickListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch; only 0 and 1 have their own cases, and every other value falls
     * to the edit branch.
     */
    public final int action;
    public final AddressItemHolder holder;
    public final AddressManagementActivity activity;
    public final FeedAdapter addressSource;

    public AddressItemClickListener(AddressItemHolder holder, AddressManagementActivity addressManagementActivity, FeedAdapter feedAdapter, int action) {
        this.action = action;
        this.holder = holder;
        this.activity = addressManagementActivity;
        this.addressSource = feedAdapter;
    }

    @Override
    public final void onClick(View view) {
        AddressManagementActivity addressManagementActivity = this.activity;
        FeedAdapter feedAdapter = this.addressSource;
        RecyclerView.ViewHolder baseViewHolder = this.holder;
        switch (this.action) {
            case 0:
                // getAdapterPosition returns -1 while the row has no valid position, for example
                // during removal; the tap is then dropped instead of indexing the list with -1.
                int adapterPosition = baseViewHolder.getAdapterPosition();
                if (adapterPosition != -1) {
                    AddressItem item = ((ArrayList<AddressItem>) feedAdapter.data).get(adapterPosition);
                    com.google.android.material.dialog.MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(addressManagementActivity);
                    builder.setMessage(R.string.address_set_default_confirm_message);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // The item goes to ConfirmClickListener with code 2, so nothing changes unless
                    // the positive button is pressed; cancel passes a null listener and only
                    // closes the dialog.
                    builder.setPositiveButton(R.string.address_set_default_confirm_ok, new ConfirmClickListener(addressManagementActivity, 2, item));
                    DialogUtil.showDialog(builder);
                    return;
                }
                return;
            case 1:
                int adapterPosition2 = baseViewHolder.getAdapterPosition();
                if (adapterPosition2 != -1) {
                    AddressItem item2 = ((ArrayList<AddressItem>) feedAdapter.data).get(adapterPosition2);
                    // The name and phone share one line and the full address goes on the next; for
                    // example name "A", phone "1" and address "X" give "A 1" then "X".
                    String text = item2.name + " " + item2.phone + "\n" + item2.fullAddress();
                    ClipboardManager clipboardManager = (ClipboardManager) addressManagementActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getSystemService may return null; the copy is then skipped but the toast
                    // below still shows.
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("address", text));
                    }
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(addressManagementActivity, addressManagementActivity.getString(R.string.address_copied), 0);
                    return;
                }
                return;
            default:
                int adapterPosition3 = baseViewHolder.getAdapterPosition();
                if (adapterPosition3 != -1) {
                    AddressItem itemAt = ((ArrayList<AddressItem>) feedAdapter.data).get(adapterPosition3);
                    Intent intent = new Intent(addressManagementActivity, EditAddressActivity.class);
                    // These extra keys must match the ones EditAddressActivity reads; mode 1 is
                    // sent together with the row's id and all of its editable fields.
                    intent.putExtra("mode", 1);
                    intent.putExtra("id", itemAt.id);
                    intent.putExtra("name", itemAt.name);
                    intent.putExtra("phone", itemAt.phone);
                    intent.putExtra("region", itemAt.region);
                    intent.putExtra("street", itemAt.street);
                    intent.putExtra("default", itemAt.isDefault);
                    addressManagementActivity.startActivity(intent);
                    return;
                }
                return;
        }
    }
}
