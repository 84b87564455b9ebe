/*
 * Holds the image, name and detail views of one list row together with the MultiTypeAdapter passed
 * in, so row code can reach both through one object.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

public final class ThumbnailItemHolder extends RecyclerView.ViewHolder {
    public final MultiTypeAdapter adapter;
    public final ImageView imageView;
    public final TextView nameText;
    public final TextView detailText;

    public ThumbnailItemHolder(MultiTypeAdapter productList, View itemView) {
        super(itemView);
        this.adapter = productList;
        // findViewById returns null when the layout lacks an id, so the row layout must contain
        // all three views.
        this.imageView = itemView.findViewById(R.id.list_item_image);
        this.nameText = itemView.findViewById(R.id.list_item_name);
        this.detailText = itemView.findViewById(R.id.list_item_detail);
    }
}
