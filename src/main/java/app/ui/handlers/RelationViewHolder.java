package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of {@link MultiTypeAdapter}: keeps a reference to the owning
 * adapter, one image view and three text views.
 */
public final class RelationViewHolder extends RecyclerView.ViewHolder {

    public final MultiTypeAdapter adapter;
    public final ImageView        icon;
    public final TextView         title;
    public final TextView         subtitle;
    public final TextView         amount;

    public RelationViewHolder(MultiTypeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // Views are resolved once per holder. An id absent from the row layout leaves its field
        // null.
        this.icon    = itemView.findViewById(R.id.imageView8);
        this.title   = itemView.findViewById(R.id.textView80);
        this.subtitle = itemView.findViewById(R.id.textView86);
        this.amount  = itemView.findViewById(R.id.textView78);
    }
}
