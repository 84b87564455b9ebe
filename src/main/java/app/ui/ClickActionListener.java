/*
 * Dialog button handler for two confirm-delete flows, chosen by which constructor built it. Mode 0
 * removes an audio scene slot by position and id. Mode 1 removes a mini program by its uuid and
 * drops its row from the host fragment's adapter. The target and data fields are typed Object and
 * are cast back according to mode.
 */
package app.ui;

import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.NearbyUsersAdapter;
import app.ui.handlers.SwipeDeleteCallback;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class ClickActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final int position;
    public final Object data;

    /**
     * Sets mode 0: slot removal on an AudioSceneView.
     */
    public ClickActionListener(int position, AudioSceneView target, String id) {
        this.mode = 0;
        this.target = target;
        this.position = position;
        this.data = id;
    }

    /**
     * Sets mode 1: mini program removal through the swipe callback's owner fragment.
     */
    public ClickActionListener(SwipeDeleteCallback target, JSONObject item, int position) {
        this.mode = 1;
        this.target = target;
        this.data = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                final AudioSceneView controller = (AudioSceneView) target;
                controller.removeSlot(position, (String) data);
                break;
            default:
                final MiniProgramHomeFragment hostFragment =
                        ((SwipeDeleteCallback) target).owner;
                final JSONObject item = (JSONObject) data;
                // A null item skips the uuid removal, but the row at position is still dropped.
                if (item != null) {
                    hostFragment.removeMiniProgram(item.optString("uuid", ""));
                }
                {
                    NearbyUsersAdapter adapter = hostFragment.adapter;
                    // The bounds check stops a stale position from throwing; for example, position
                    // 5 in a list that now holds 5 items is skipped.
                    // notifyItemRangeRemoved(position, 1) then refreshes only that row.
                    if (position >= 0 && position < adapter.items.size()) {
                        adapter.items.remove(position);
                        adapter.notifyItemRangeRemoved(position, 1);
                    }
                }
                break;
        }
    }
}
