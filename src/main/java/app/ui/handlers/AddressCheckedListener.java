/*
 * Reacts to the default-address checkbox on one address row: it relabels the box, then hands the
 * change to the activity's executor. Clearing the box runs one task, and ticking it runs a load
 * task that carries the row's address.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

import com.raldevan.app.R;
import com.raldevan.app.ui.AddressManagementActivity;

import app.runner.UiTaskRunnable;

import java.util.ArrayList;

public final class AddressCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final AddressItemHolder viewHolder;
    public final AddressManagementActivity activity;
    public final FeedAdapter dataSource;

    public AddressCheckedListener(AddressItemHolder viewHolder, AddressManagementActivity activity, FeedAdapter dataSource) {
        this.viewHolder = viewHolder;
        this.activity = activity;
        this.dataSource = dataSource;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AddressItemHolder holder = this.viewHolder;
        int position = holder.getAdapterPosition();
        // Position -1 is RecyclerView.NO_POSITION, which is reported while the row is detached or
        // being rebound. Indexing the list with it would throw, so the change is dropped before
        // anything is relabelled.
        if (position == -1) {
            return;
        }
        android.content.Context ctx = holder.itemView.getContext();
        String text = isChecked ? ctx.getString(R.string.address_default) : ctx.getString(R.string.address_set_default);
        holder.defaultCheckBox.setText(text);
        // The row's data is read from the adapter's list at the same adapter position, so that
        // list must match what the adapter currently shows.
        AddressItem item = (AddressItem) ((ArrayList<?>) this.dataSource.data).get(position);
        AddressManagementActivity context = this.activity;
        if (!isChecked) {
            context.executor.execute(new UiTaskRunnable(2, context));
        } else {
            context.executor.execute(new AddressLoadTask(context, item, 0));
        }
    }
}
