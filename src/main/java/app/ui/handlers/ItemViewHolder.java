/*
 * Holds references to the views of one RecyclerView row so they can be reused across binds. The
 * constructor only passes the root view to the base class. Every field starts null and has to be
 * assigned by the code that builds the row, so any view a row lacks stays null.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.UpdateCornerRibbonView;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public View badgeView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView durationView;
    public View menuView;
    public ImageView statusIconView;
    public View divider;
    public CircularProgressView progressView;
    public View selectionView;
    public View contentView;
    public View overlayView;
    public UpdateCornerRibbonView ribbonView;
    public ImageView thumbnailView;
    public LinearLayout actionRow;
    public ImageView playIconView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
