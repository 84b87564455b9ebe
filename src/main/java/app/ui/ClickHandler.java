/*
 * Click listener bound to a NavigationView: every click calls openTrajectoryPage on it. The kind
 * value is stored, but the kind-0 branch and the default branch make the same call, so any kind
 * gives the same result.
 */
package app.ui;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;

    public final NavigationView handler;

    public ClickHandler(NavigationView handler, int kind) {
        super();
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        Object obj = this.handler;
        switch (kind) {
            case 0: {
                NavigationView rootView = (NavigationView) obj;
                rootView.openTrajectoryPage();
                break;
            }
            default: {
                NavigationView rootView = (NavigationView) obj;
                rootView.openTrajectoryPage();
                break;
            }
        }
    }
}
