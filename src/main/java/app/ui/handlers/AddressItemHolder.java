/*
 * Looks up once the views of one address row, so binding code and AddressItemClickListener can
 * reach them through fields.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

public final class AddressItemHolder extends RecyclerView.ViewHolder {
    public final TextView nameText;
    public final TextView phoneText;
    public final TextView addressText;
    public final TextView tagView;
    public final TextView badgeView;
    public final TextView markerView;
    public final CheckBox defaultCheckBox;
    public final TextView editButton;
    public final TextView deleteButton;
    public final TextView copyButton;

    public AddressItemHolder(View itemView) {
        super(itemView);
        // The resource ids do not follow the field roles: the name comes from address_text, the
        // address from address_price and the edit button from address_count_tag. When the layout
        // changes, go by the field, not the id.
        nameText = itemView.findViewById(R.id.address_text);
        phoneText = itemView.findViewById(R.id.address_subtext);
        addressText = itemView.findViewById(R.id.address_price);
        tagView = itemView.findViewById(R.id.address_source);
        badgeView = itemView.findViewById(R.id.address_status);
        markerView = itemView.findViewById(R.id.address_info);
        // findViewById is generic here, so the views in the layout must have these types or the
        // assignment fails with a ClassCastException.
        defaultCheckBox = itemView.findViewById(R.id.address_selected_checkbox);
        editButton = itemView.findViewById(R.id.address_count_tag);
        deleteButton = itemView.findViewById(R.id.address_item_date);
        copyButton = itemView.findViewById(R.id.address_item_count);
    }
}
