/*
 * Concrete rocker view that relies only on the base view's setup from its config.
 */
package app.rocker;

import android.content.Context;

import org.json.JSONObject;

public final class DefaultRockerView extends RockerBaseView {

    public DefaultRockerView(Context context, JSONObject config) {
        super(context, config);
    }
}
