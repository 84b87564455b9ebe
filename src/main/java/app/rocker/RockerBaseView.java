/*
 * Frame layout base for rocker controls. It keeps its JSON config and gives itself a 40 dp square
 * size and a rounded, tinted background.
 */
package app.rocker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.FrameLayout;

import org.json.JSONObject;

public abstract class RockerBaseView extends FrameLayout {

    public final JSONObject api_data;

    public RockerBaseView(Context context, JSONObject config) {
        super(context);
        // A null config becomes an empty JSONObject, so api_data is never null.
        JSONObject data = new JSONObject();
        if (config != null) {
            data = config;
        }
        this.api_data = data;
        // Unit 1 is dp, so the pixel size follows screen density.
        int size = (int) TypedValue.applyDimension(1, 40.0f, getContext().getResources().getDisplayMetrics());
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(855638016);
        gradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getContext().getResources().getDisplayMetrics()));
        setBackground(gradientDrawable);
    }
}
