/*
 * Row holder for the likes detail list. It finds its header, count, likers and detail views once
 * in the constructor, so binding reads fields instead of searching the view tree. The adapter's
 * data is cast to ProfileLikesDetailActivity to convert 7 dp to pixels, and the container is
 * clipped to a RoundRectOutlineProvider outline.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.ui.ProfileLikesDetailActivity;
import androidx.recyclerview.widget.RecyclerView;


public final class LikeItemViewHolder extends RecyclerView.ViewHolder {
    public final MultiTypeAdapter adapter;
    public final View container;
    public final ImageView headerImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView countText;
    public final View likersRow;
    public final TextView likersText;
    public final View detailRow;
    public final ImageView detailImage;
    public final TextView detailTitle;
    public final TextView detailSubtitle;
    public final TextView detailCount;
    /**
     * Set from ProfileLikesDetailActivity.dpToPx for 7 dp. It is assigned before the outline
     * provider receives this holder, so it already has its value then.
     */
    public final int dpSize;

    public LikeItemViewHolder(MultiTypeAdapter likeAdapter, View view) {
        super(view);
        this.adapter = likeAdapter;
        this.container = view.findViewById(2131296651);
        this.headerImage = (ImageView) view.findViewById(2131296650);
        this.titleText = (TextView) view.findViewById(2131296653);
        this.subtitleText = (TextView) view.findViewById(2131296660);
        this.countText = (TextView) view.findViewById(2131296652);
        this.likersRow = view.findViewById(2131296648);
        this.likersText = (TextView) view.findViewById(2131296649);
        this.detailRow = view.findViewById(2131296655);
        this.detailImage = (ImageView) view.findViewById(2131296657);
        this.detailTitle = (TextView) view.findViewById(2131296659);
        this.detailSubtitle = (TextView) view.findViewById(2131296656);
        this.detailCount = (TextView) view.findViewById(2131296658);
        this.dpSize = ProfileLikesDetailActivity.dpToPx((ProfileLikesDetailActivity) likeAdapter.data, 7);
        this.container.setOutlineProvider(new RoundRectOutlineProvider(0, this));
        // Without setClipToOutline, the outline would only shape the shadow, and the container's
        // content would still draw past the rounded edge.
        this.container.setClipToOutline(true);
    }
}
