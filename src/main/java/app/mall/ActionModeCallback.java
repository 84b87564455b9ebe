/*
 * Serves as an animator listener over an ActionBarContextView. The start callback calls
 * ActionBarContextView.a and clears active, and a cancel sets it. The end callback then skips its
 * work, so only an uncancelled run nulls f_4 and calls ActionBarContextView.b with count. The
 * other two constructors reuse the fields to hold a flag, a JSON array or object, and an int.
 */
package app.mall;

import androidx.appcompat.widget.ActionBarContextView;

import app.view.AnimatorListener;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionModeCallback implements AnimatorListener {
    public boolean active;
    public final Object target;
    public int count;

    public ActionModeCallback(ActionBarContextView view) {
        this.target = view;
        this.active = false;
    }

    @Override
    public void onAnimationCancel() {
        this.active = true;
    }

    @Override
    public void onAnimationStart() {
        ActionBarContextView.a((ActionBarContextView) this.target);
        this.active = false;
    }

    @Override
    public void onAnimationEnd() {
        if (this.active) return;

        ActionBarContextView acx = (ActionBarContextView) this.target;
        acx.f_4 = null;
        ActionBarContextView.b(acx, this.count);
    }

    public ActionModeCallback(boolean valid, JSONArray items, int arrLen) {
        this.active = valid;
        this.target = items;
        this.count = arrLen;
    }

    public ActionModeCallback(boolean valid, int id, JSONObject data) {
        this.active = valid;
        this.count = id;
        this.target = data;
    }
}
