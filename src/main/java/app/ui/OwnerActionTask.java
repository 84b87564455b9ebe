package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Deferred actions on a GyroControlView; ids above 2 switch to MODE2 and start.
 */
public final class OwnerActionTask implements Runnable {
    public final int actionId;
    public final GyroControlView owner;

    public OwnerActionTask(GyroControlView owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0: {
                PlayerState instance = PlayerState.getInstance();
                // Resumes a stream left at end of stream while the control is inactive and the
                // mode is not INIT.
                if (instance.endOfStream && !owner.active && instance.stream != GyroscopeMode.INIT) {
                    owner.setMode((GyroscopeMode) instance.stream);
                    owner.start();
                    return;
                }
                if (owner.active && owner.active) {
                    Context context = owner.context;
                    if (context instanceof Activity) {
                        ViewGroup decor = ((Activity) context).findViewById(android.R.id.content);
                        if (decor != null) {
                            // The overlay is created on first use and re-added when detached from
                            // the content view, then made visible.
                            if (owner.overlayLayout == null) {
                                owner.overlayLayout = owner.addOverlay();
                            } else if (owner.overlayLayout.getParent() == null) {
                                decor.addView(owner.overlayLayout);
                            }
                            View view = owner.overlayLayout;
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                            }
                            // Rockers appear only in MODE2, before the overlay is refreshed.
                            if (owner.mode == GyroscopeMode.MODE2) {
                                owner.showRockers();
                            }
                            owner.refreshOverlay();
                        }
                    }
                }
                return;
            }
            case 1:
                owner.refreshOverlay();
                return;
            case 2:
                owner.showGuide();
                return;
            default:
                owner.setModeAndStart(GyroscopeMode.MODE2);
        }
    }
}
