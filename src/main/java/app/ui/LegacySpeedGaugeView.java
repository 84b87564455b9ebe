/*
 * Adds nothing to MusicLinkageView; its constructor passes context and JSON straight up.
 */
package app.ui;

import android.content.Context;

import org.json.JSONObject;

public final class LegacySpeedGaugeView extends MusicLinkageView {
    public LegacySpeedGaugeView(Context context, JSONObject json) {
        super(context, json);
    }
}
