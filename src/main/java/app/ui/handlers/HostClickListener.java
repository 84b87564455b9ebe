/*
 * Routes a click to a WorksTabController: kind 0 calls onCancel, and any other kind calls reset on
 * the host's fragment cast to MediaControlCallback.
 */
package app.ui.handlers;

import android.view.View;

public final class HostClickListener implements View.OnClickListener {
    public final int kind;
    public final WorksTabController host;

    public HostClickListener(WorksTabController host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0:
            host.onCancel();
            return;
        default:
            ((MediaControlCallback) host.fragment).reset();
            return;
        }
    }
}
