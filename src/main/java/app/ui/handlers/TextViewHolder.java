/*
 * Caches a list item's TextView, found once by id, for reuse when binding.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;


public final class TextViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public TextViewHolder(View view) {
        super(view);
        // textView is null when no child view has this id.
        this.textView = (TextView) view.findViewById(2131298137);
    }
}
