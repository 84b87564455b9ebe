/*
 * Holds the checkbox, title and subtitle views of one selectable list row, looked up once in the
 * constructor so binding does not search the view tree again.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public final class CheckableViewHolder extends RecyclerView.ViewHolder {

    public final CheckBox checkBox;

    public final TextView titleText;

    public final TextView subtitleText;

    public CheckableViewHolder(View itemView) {
        super(itemView);
        this.checkBox = itemView.findViewById(2131296921);
        this.titleText = itemView.findViewById(2131296922);
        this.subtitleText = itemView.findViewById(2131296923);
    }
}
