/*
 * Lets the user reorder the selected program's actions by dragging rows in the panel's list;
 * swiping does nothing.
 */
package app.background;


import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public final class ActionMoveCallback extends ItemTouchHelper.SimpleCallback {
    public final ProgrammingPanel panel;

    public ActionMoveCallback(ProgrammingPanel programmingPanel) {
        super(3, 0);
        this.panel = programmingPanel;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getPosition();
        int to = target.getPosition();
        // A negative position, such as a row not yet bound, or one past the list end rejects the
        // move.
        if (from < 0 || to < 0) {
            return false;
        }
        ProgrammingPanel programmingPanel = this.panel;
        if (from >= programmingPanel.actions.size() || to >= programmingPanel.actions.size()) {
            return false;
        }
        // Removing and then inserting shifts the rows in between, so moving 0 to 2 in [A,B,C]
        // gives [B,C,A]. The adapter is told at once and the new order is saved.
        programmingPanel.actions.add(to, (JSONObject) programmingPanel.actions.remove(from));
        programmingPanel.adapter.notifyItemMoved(from, to);
        programmingPanel.savePrograms();
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
