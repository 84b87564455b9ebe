package app.ui.handlers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Looks up all ten row views once, when the holder is created. A view missing from the inflated
 * layout leaves its field null.
 */
public final class AddressItemHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView priceText;
    public final TextView sourceText;
    public final TextView statusText;
    public final TextView infoText;
    public final CheckBox selectBox;
    public final TextView tagText;
    public final TextView dateText;
    public final TextView countText;

    public AddressItemHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.address_text);
        subtitleText = itemView.findViewById(R.id.address_subtext);
        priceText = itemView.findViewById(R.id.address_price);
        sourceText = itemView.findViewById(R.id.address_source);
        statusText = itemView.findViewById(R.id.address_status);
        infoText = itemView.findViewById(R.id.address_info);
        selectBox = itemView.findViewById(R.id.address_selected_checkbox);
        tagText = itemView.findViewById(R.id.address_count_tag);
        dateText = itemView.findViewById(R.id.address_item_date);
        countText = itemView.findViewById(R.id.address_item_count);
    }
}
