package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import U1.m0_2;

public final class TextViewHolder extends m0_2 {
    public final TextView textView;

    /**
     * textView is looked up once here. It is null if the layout lacks that id.
     */
    public TextViewHolder(View view) {
        super(view);
        this.textView = (TextView) view.findViewById(2131298137);
    }
}
