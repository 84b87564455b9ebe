/*
 * RecyclerView adapter that lists RegionOption entries and highlights the one whose name equals
 * selectedName. Each bound row gets an ActionClickListener3 of kind 28 that carries the row's
 * option.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.mall.ActionClickListener3;
import core.HttpClient;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

public final class RegionAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose entries must be RegionOption objects, since onBindViewHolder casts each one.
     */
    public final ArrayList items = new ArrayList();
    public ScanData listener;
    public String selectedName;

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoubleTextViewHolder doubleTextViewHolder = (DoubleTextViewHolder) holder;
        RegionOption regionOption = (RegionOption) this.items.get(position);
        doubleTextViewHolder.titleView.setText(regionOption.regionName);
        String selectedName = this.selectedName;
        // Matching is by exact name, so options that share a name are all highlighted; a null
        // selectedName highlights none.
        boolean selected = selectedName != null && selectedName.equals(regionOption.regionName);
        Context context = doubleTextViewHolder.itemView.getContext();
        int selectedColor = ContextCompat.getColor(context, 2131100648);
        int normalColor = ContextCompat.getColor(context, 2131099727);
        TextView textView = doubleTextViewHolder.titleView;
        textView.setTextColor(selected ? selectedColor : normalColor);
        // A selected row gets the highlight color, bold text and a visible subtitle; other rows
        // get the normal style back, which matters because holders are recycled.
        textView.setTypeface(null, selected ? 1 : 0);
        doubleTextViewHolder.subtitleView.setVisibility(selected ? 0 : 8);
        doubleTextViewHolder.itemView.setOnClickListener(new ActionClickListener3(this, 28, regionOption));
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DoubleTextViewHolder(HttpClient.inflate(viewGroup, 2131493046, viewGroup, false));
    }
}
