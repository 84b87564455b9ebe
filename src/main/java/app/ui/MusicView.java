package app.ui;

import android.content.Context;

import org.json.JSONObject;

/** The "Music" control: the linkage music control under the older component name. */
public final class MusicView extends MusicLinkageView {
    public MusicView(Context context, JSONObject props) {
        super(context, props);
    }
}
