/*
 * Removes a tip label from a container in two steps. A fade kind animates alpha to 0 and, as its
 * end action, schedules a new task of the matching remove kind, which detaches the label. Kind 0
 * fades over 180 ms and chains to kind 1, while kind 2 fades over 220 ms and chains to kind 3.
 * Every step first checks that the label's parent is still the container, so a label already moved
 * or removed is left alone.
 */
package app.mall;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public final class ViewFadeTask implements Runnable {
    public final int kind;
    public final TextView label;
    public final ViewGroup container;

    public ViewFadeTask(TextView textView, ViewGroup parent, int type) {
        this.kind = type;
        this.label = textView;
        this.container = parent;
    }

    @Override
    public final void run() {
        // Even kinds fade the label out, odd kinds remove it from its parent afterwards.
        switch (this.kind) {
        case 2: {
            TextView tip = this.label;
            ViewParent p = tip.getParent();
            ViewGroup group = this.container;
            if (p == group) {
                tip.animate()
                        .alpha(0.0f)
                        .setDuration(220L)
                        .withEndAction(new ViewFadeTask(tip, (ViewGroup) group, 3))
                        .start();
            }
            break;
        }
        case 1: {
            View tip = this.label;
            if (tip.getParent() == this.container) {
                ((ViewGroup) this.container).removeView(tip);
            }
            break;
        }
        case 0: {
            TextView tip = this.label;
            if (tip.getParent() == this.container) {
                tip.animate()
                        .alpha(0.0f)
                        .setDuration(180L)
                        .withEndAction(new ViewFadeTask(tip, (ViewGroup) this.container, 1))
                        .start();
            }
            break;
        }
        // Kind 3 and any unlisted value land here and remove the label, just as kind 1 does.
        default: {
            View tip = this.label;
            if (tip.getParent() == this.container) {
                ((ViewGroup) this.container).removeView(tip);
            }
            break;
        }
        }
    }
}
