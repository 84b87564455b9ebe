/*
 * Holds the views of one feed list row. The constructor looks each view up once, so binding code
 * can reuse the references instead of searching the row again. A view whose id is not in the
 * inflated layout gives a null field, because findViewById returns null for missing ids.
 */
package app.mall;


import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final View container;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView badgeView;
    public final TextView valueView;
    public final TextView statusView;
    public final TextView detailView;

    public ItemViewHolder(View view) {
        super(view);
        this.container = view.findViewById(R.id.feed_item_container);
        this.imageView = (ImageView) view.findViewById(R.id.feed_item_image);
        this.titleView = (TextView) view.findViewById(R.id.feed_item_title);
        this.subtitleView = (TextView) view.findViewById(R.id.feed_item_subtitle);
        this.badgeView = (TextView) view.findViewById(R.id.feed_item_badge);
        this.valueView = (TextView) view.findViewById(R.id.feed_item_value);
        this.statusView = (TextView) view.findViewById(R.id.feed_item_status);
        this.detailView = (TextView) view.findViewById(R.id.feed_item_detail);
    }
}
