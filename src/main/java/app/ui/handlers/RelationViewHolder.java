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
    public final ImageView        avatarView;
    public final TextView         nameView;
    public final TextView         descView;
    public final TextView         actionButton;

    public RelationViewHolder(MultiTypeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // Views are resolved once per holder. An id absent from the row layout leaves its field
        // null.
        this.avatarView    = itemView.findViewById(R.id.imageView8);
        this.nameView   = itemView.findViewById(R.id.textView80);
        this.descView = itemView.findViewById(R.id.textView86);
        this.actionButton  = itemView.findViewById(R.id.textView78);
    }
}
