/*
 * Holds the four text views and two line views of one list row. They are looked up once, when the
 * holder is created, so binding a row can reuse them instead of searching the view tree again.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;


public final class RecordViewHolder extends RecyclerView.ViewHolder {
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;
    public final View firstView;
    public final View secondView;

    /**
     * findViewById returns null for an id that the row layout lacks, so any of these fields is
     * null for such a layout.
     */
    public RecordViewHolder(View view) {
        super(view);
        this.firstText = (TextView) view.findViewById(R.id.textview_Text_4z3ql5w4);
        this.secondText = (TextView) view.findViewById(R.id.textview_Text_z4mhudv2);
        this.thirdText = (TextView) view.findViewById(R.id.textview_Text_mbggvj7y);
        this.fourthText = (TextView) view.findViewById(R.id.textview_Text_a39i4ew7);
        this.firstView = view.findViewById(R.id.line1);
        this.secondView = view.findViewById(R.id.line2);
    }
}
