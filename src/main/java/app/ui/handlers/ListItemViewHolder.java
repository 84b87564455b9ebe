package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One selectable product row: check mark and its touch area, cover, title, price, status and an
 * optional tag (null when the layout has none).
 */
public final class ListItemViewHolder extends RecyclerView.ViewHolder {
    public final View checkArea;
    public final TextView checkView;
    public final ImageView coverView;
    public final TextView titleView;
    public final TextView priceView;
    public final TextView statusView;
    public final TextView tagView;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        this.checkArea = itemView.findViewById(R.id.select_check_area);
        this.checkView = itemView.findViewById(R.id.select_check);
        this.coverView = itemView.findViewById(R.id.select_cover);
        this.titleView = itemView.findViewById(R.id.select_title);
        this.priceView = itemView.findViewById(R.id.select_price);
        this.statusView = itemView.findViewById(R.id.select_status);
        this.tagView = itemView.findViewById(R.id.select_tag);
    }
}
