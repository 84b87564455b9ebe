/*
 * Adds no behaviour of its own and passes construction straight to ColoredLinearLayout.
 */
package app.ui;

import android.content.Context;

import org.json.JSONObject;

public final class CameraWidget extends ColoredLinearLayout {
    public static final int defaultType = 0;

    public CameraWidget(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }
}
