/*
 * Array adapter for the wallet ledger screen that shows the names array. It highlights the one row
 * whose matching entry in values equals selectedValue, using orange bold text on a pale
 * background.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldevan.app.ui.WalletLedgerActivity;

public final class HighlightArrayAdapter extends ArrayAdapter {
   public final String[] values;
   public final String selectedValue;

    public HighlightArrayAdapter(WalletLedgerActivity activity, String[] names, String[] values, String selectedValue) {
        super(activity, 2131493052, 2131296961, names);
        this.values = values;
        this.selectedValue = selectedValue;
    }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      TextView textView = (TextView)view.findViewById(2131296961);
      // values is indexed by the same position as names, so it must be at least as long. A null
      // entry here would fail on equals.
      String valueAtPos = values[position];
      String selected = selectedValue;
      boolean isSelected = valueAtPos.equals(selected);
      String colorStr = "#333333";
      if (isSelected) {
         colorStr = "#FE7208";
      }
      int color = Color.parseColor(colorStr);
      textView.setTextColor(color);
      // Style 1 is Typeface.BOLD. Color, style and background are set on every call, so a recycled
      // row never keeps an earlier highlight.
      int style = 0;
      if (isSelected) {
         style = 1;
      }
      textView.setTypeface(null, style);
      int bgColor = 0;
      if (isSelected) {
         bgColor = Color.parseColor("#FFF6EF");
      }
      view.setBackgroundColor(bgColor);
      return view;
   }
}
