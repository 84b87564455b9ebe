/*
 * Holds the views of one card in the profile likes list: avatar, title, subtitle, time, badge and
 * four thumbnail images, all looked up once in the constructor. It also converts 8 dp to pixels
 * through the detail activity held in the adapter's data. Finally it clips the card to the outline
 * from a RoundRectOutlineProvider built with this holder.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.ui.ProfileLikesDetailActivity;
import androidx.recyclerview.widget.RecyclerView;

public final class ProfileLikesViewHolder extends RecyclerView.ViewHolder {
    public final MultiTypeAdapter adapter;
    public final View cardView;
    public final ImageView avatarView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final View badgeView;
    /**
     * Always four entries, in the order of the four ids below.
     */
    public final ImageView[] thumbnails;
    /**
     * Set from dpToPx for 8 dp, computed once in the constructor.
     */
    public final int thumbCount;

    public ProfileLikesViewHolder(MultiTypeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        cardView = itemView.findViewById(2131297173);
        avatarView = itemView.findViewById(2131297172);
        titleView = itemView.findViewById(2131297189);
        subtitleView = itemView.findViewById(2131297188);
        timeView = itemView.findViewById(2131297180);
        badgeView = itemView.findViewById(2131297170);
        thumbnails = new ImageView[]{
                itemView.findViewById(2131297166),
                itemView.findViewById(2131297167),
                itemView.findViewById(2131297168),
                itemView.findViewById(2131297169)
        };
        // adapter.data must be a ProfileLikesDetailActivity here, or the cast throws.
        thumbCount = ProfileLikesDetailActivity.dpToPx((ProfileLikesDetailActivity) adapter.data, 8);
        // With setClipToOutline, the card's contents are clipped to the outline this provider
        // supplies.
        cardView.setOutlineProvider(new RoundRectOutlineProvider(1, this));
        cardView.setClipToOutline(true);
    }
}
