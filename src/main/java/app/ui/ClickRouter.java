package app.ui;

import android.view.View;


/**
 * Click listener that dispatches on a fixed action index. Each branch only read a static field
 * (a class-initialisation trigger that R8 left); reads of fields the classes no longer declare are dropped.
 */
public final class ClickRouter implements View.OnClickListener {

    /**
     * Fixed at construction. It selects the branch in onClick; values outside 0–6 take the default
     * branch.
     */
    public final int clickAction;

    public ClickRouter(int clickAction) {
        this.clickAction = clickAction;
    }

    private final void handleClick(View view) {}

    /** Entry point from View.OnClickListener */
    @Override
    public final void onClick(View v) {
        // Cases 4 and 5 break and the rest return; either way onClick ends when the switch does.
        switch (clickAction) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                int state = AudioSceneView.state;
                return;
            }
            case 3: {
                return;
            }
            case 4:
                break;
            case 5: {
                break;
            }
            case 6: {
                return;
            }
            default: {
                return;
            }
        }
    }

}
