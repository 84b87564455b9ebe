/*
 * A RecyclerView row holder that looks up its icon and four text views once, when it is built.
 */
package app.ui.handlers;

import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public final android.widget.TextView valueText;
    public final ImageView icon;
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView labelText;

    /**
     * findViewById returns null for an id missing from the inflated layout, so any of these fields
     * can be null for another layout.
     */
    public ItemViewHolder2(android.view.View view) {
        super(view);
        this.icon = view.findViewById(2131296747);
        this.titleText = view.findViewById(2131296754);
        this.subtitleText = view.findViewById(2131296752);
        this.labelText = view.findViewById(2131296556);
        this.valueText = view.findViewById(2131296555);
    }
}
