/*
 * Holds the two text views of a list row, found once by id when the holder is created, so binding
 * code can set them without searching the view tree again.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;


public final class DoubleTextViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public DoubleTextViewHolder(View root) {
        super(root);
        this.titleView = (TextView) root.findViewById(2131297688);
        this.subtitleView = (TextView) root.findViewById(2131297687);
    }
}
