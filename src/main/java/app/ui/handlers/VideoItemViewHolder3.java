/*
 * Serves as a RecyclerView view holder that looks up seven views from its row layout once, at
 * construction. Binding code can then reuse them across recycled rows without repeating the
 * lookups.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;


public final class VideoItemViewHolder3 extends RecyclerView.ViewHolder {
    public final ImageView avatarView;
    public final TextView nameView;

    public final TextView descView;
    public final TextView timeView;
    public final TextView countView;
    public final TextView statusView;
    public final TextView actionView;

    /**
     * findViewById returns null for any id the inflated layout lacks, so a layout without one of
     * these ids leaves that field null.
     */
    public VideoItemViewHolder3(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        timeView = itemView.findViewById(R.id.tv_time);
        countView = itemView.findViewById(R.id.tv_count);
        statusView = itemView.findViewById(R.id.tv_status);
        actionView = itemView.findViewById(R.id.btn_action);
    }
}
