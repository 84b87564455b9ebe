/*
 * Vertical LinearLayout that fills its parent, with a background color taken from an optional
 * style JSON.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class ColoredLinearLayout extends LinearLayout {
    public ColoredLinearLayout(Context context, JSONObject style) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ));
        // Transparent is applied first, so a missing, empty or unparsable backgroundColor leaves
        // the layout transparent.
        setBackgroundColor(Color.TRANSPARENT);
        if (style != null) {
            String bg = style.optString("backgroundColor", "");
            if (!bg.isEmpty()) {
                // Color.parseColor throws IllegalArgumentException for an unknown color string; it
                // is swallowed so the transparent default stays.
                try {
                    setBackgroundColor(Color.parseColor(bg));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }
}
