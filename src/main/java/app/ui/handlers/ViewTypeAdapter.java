/*
 * Shows exactly two fixed rows and uses the position as the view type, so row 0 inflates
 * item_search_result_2 and row 1 inflates item_user. Binding does nothing, so each row shows its
 * layout just as it was inflated.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.R;

public final class ViewTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int i) {
        return i;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(context).inflate(i == 0 ? R.layout.item_search_result_2 : R.layout.item_user, viewGroup, false);
        return new RecyclerView.ViewHolder(inflate) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
    }
}
