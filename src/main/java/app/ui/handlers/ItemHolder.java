/*
 * Holds the four child views of one list row, looked up once when the holder is built so binding
 * code can reuse them.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;


public final class ItemHolder extends RecyclerView.ViewHolder {

    public final ViewGroup containerView;
    public final View iconView;
    public final View arrowView;
    public final TextView labelView;

    /**
     * Any id missing from the row layout leaves its field null.
     */
    public ItemHolder(View view) {
        super(view);
        this.iconView = view.findViewById(2131297149);
        this.arrowView = view.findViewById(2131297150);
        this.labelView = (TextView) view.findViewById(2131297152);
        this.containerView = (ViewGroup) view.findViewById(2131297151);
    }
}
