package app.ui.handlers;

import android.view.View;

/**
 * Adds no behaviour; it only passes the item view to the superclass.
 */
public final class ItemViewHolder extends U1.m0_2 {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
