package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of the video drafts list: cover, title, saved time and the two draft actions.
 */
public final class DraftViewHolder extends RecyclerView.ViewHolder {
    public final ImageView coverView;
    public final TextView titleView;
    public final TextView timeView;
    public final View primaryAction;
    public final View secondaryAction;

    public DraftViewHolder(View itemView) {
        super(itemView);
        this.coverView = itemView.findViewById(R.id.draft_cover);
        this.titleView = itemView.findViewById(R.id.draft_title);
        this.timeView = itemView.findViewById(R.id.draft_time);
        this.primaryAction = itemView.findViewById(R.id.draft_primary_action);
        this.secondaryAction = itemView.findViewById(R.id.draft_secondary_action);
    }
}
