package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.EditAddressActivity;

/**
 * Clicks of the address list screen: kind 0 closes it, any other kind opens the form to add an
 * address.
 */
public final class AddressClickListener implements View.OnClickListener {
    public final AddressManagementActivity activity;
    public final int kind;

    public AddressClickListener(AddressManagementActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.finish();
        } else {
            activity.startActivity(new Intent(activity, EditAddressActivity.class).putExtra("mode", 2));
        }
    }
}
