/*
 * Text view that, after a text appearance is applied, reads a line height from the same style
 * resource and applies it, unless the theme attribute turns this off (it is on by default).
 * resolveDimension reads a style dimension and follows a theme-attribute reference to its resolved
 * pixel size.
 */
package ui.textstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.account.DialogUtil;

import widget.ProfileUtils;

import styles.BlockType;

public final class LineHeightTextView extends ProfileUtils {
    @Override // widget.ProfileUtils
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (DialogUtil.resolveBoolean(context, com.raldevan.app.R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, BlockType.textAppearanceAttrs);
            // Tries index 1 and then index 2 of BlockType.textAppearanceAttrs.
            int resolveDimension = resolveDimension(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            // -1 means neither index gave a dimension, so the line height is left as it was.
            if (resolveDimension >= 0) {
                setLineHeight(resolveDimension);
            }
        }
    }

    // Returns the first dimension found at the given indices, following theme attribute references; -1 if none.
    public static int resolveDimension(Context context, TypedArray typedArray, int... indices) {
        // The loop stops at the first non-negative size; with no indices the result is -1.
        int result = -1;
        for (int position = 0; position < indices.length && result < 0; position++) {
            int index = indices[position];
            TypedValue typedValue = new TypedValue();
            // type 2 is TypedValue.TYPE_ATTRIBUTE: the value points to a theme attribute
            if (typedArray.getValue(index, typedValue) && typedValue.type == 2) {
                // The referenced attribute is resolved in the current theme; if it is not a
                // dimension the result stays -1 and the next index is tried.
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                result = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            } else {
                result = typedArray.getDimensionPixelSize(index, -1);
            }
        }
        return result;
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
