/*
 * Holds a list row's title, subtitle and icon views, looked up once by resource id when the holder
 * is created so that binding does not search the view tree again.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;


public final class DetailViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final View iconView;

    public DetailViewHolder(View view) {
        super(view);
        titleView = view.findViewById(2131296459);
        subtitleView = view.findViewById(2131296458);
        iconView = view.findViewById(2131296457);
    }
}
