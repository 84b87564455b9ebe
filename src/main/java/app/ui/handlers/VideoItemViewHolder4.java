/*
 * Looks up the row views of a video list item once, when the holder is built, by id in the item
 * view, and keeps them in final fields for as long as the holder lives. If an id is missing from
 * the layout, that field holds null and there is no error.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;


/**
 * ViewHolder with a thumbnail and four text views.
 */
public final class VideoItemViewHolder4 extends RecyclerView.ViewHolder {

    public final ImageView thumbnailView;
    public final TextView titleView;
    public final TextView actionView;
    public final TextView countView;
    public final TextView statusView;

    public VideoItemViewHolder4(View itemView) {
        super(itemView);
        this.thumbnailView = (ImageView) itemView.findViewById(2131297044);
        this.titleView = (TextView) itemView.findViewById(2131297047);
        this.actionView = (TextView) itemView.findViewById(2131297045);
        this.countView = (TextView) itemView.findViewById(2131297046);
        this.statusView = (TextView) itemView.findViewById(2131297048);
    }
}
