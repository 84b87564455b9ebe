package app.ui.handlers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.mall.ActionClickListener3;
import U1.L_2;
import U1.m0_2;
import Z0.g_2;
import s0.b_2;

/**
 * Lists RegionOption rows and highlights the one whose name equals selectedName. a() returns the
 * row count.
 */
public final class RegionAdapter extends L_2 {
    public final ArrayList items = new ArrayList();
    public ScanData listener;
    public String selectedName;

    @Override // U1.L_2
    public final int a() {
        return this.items.size();
    }

    @Override // U1.L_2
    public final void g(m0_2 holder, int position) {
        DoubleTextViewHolder doubleTextViewHolder = (DoubleTextViewHolder) holder;
        RegionOption regionOption = (RegionOption) this.items.get(position);
        doubleTextViewHolder.titleView.setText(regionOption.regionName);
        String selectedName = this.selectedName;
        // A null selectedName leaves every row unselected. Matching is by name, so options sharing
        // a name highlight together.
        boolean selected = selectedName != null && selectedName.equals(regionOption.regionName);
        Context context = doubleTextViewHolder.a.getContext();
        int selectedColor = b_2.a(context, 2131100648);
        int normalColor = b_2.a(context, 2131099727);
        TextView textView = doubleTextViewHolder.titleView;
        textView.setTextColor(selected ? selectedColor : normalColor);
        // A selected row gets a bold title and a visible subtitle; others get normal weight with
        // the subtitle gone (8).
        textView.setTypeface(null, selected ? 1 : 0);
        doubleTextViewHolder.subtitleView.setVisibility(selected ? 0 : 8);
        doubleTextViewHolder.a.setOnClickListener(new ActionClickListener3(this, 28, regionOption));
    }

    @Override // U1.L_2
    public final m0_2 i(ViewGroup viewGroup, int viewType) {
        return new DoubleTextViewHolder(g_2.g(viewGroup, 2131493046, viewGroup, false));
    }
}
