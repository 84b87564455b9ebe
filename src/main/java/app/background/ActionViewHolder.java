/*
 * Holds the views of one action row and its editable duration, which starts at 2.5 s. Each step is
 * shown in the row's text and written into this row's action object. Through the owning
 * PlayerHolder it is also written into the panel's action list, which is then saved.
 */
package app.background;


import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;

public final class ActionViewHolder extends RecyclerView.ViewHolder {
    /**
     * The list whose entry at this row's position gets the new duration; the panel's own list is
     * updated separately below.
     */
    public final ArrayList actions;
    public double duration;
    public final FrameLayout minusArea;
    public final FrameLayout plusArea;
    public final PlayerHolder owner;
    public final TextView durationText;
    public final TextView titleText;

    public ActionViewHolder(LinearLayout itemView, TextView titleText, TextView durationText, FrameLayout minusArea, FrameLayout plusArea, PlayerHolder owner, ArrayList actions) {
        super(itemView);
        this.duration = 2.5d;
        this.titleText = titleText;
        this.durationText = durationText;
        this.minusArea = minusArea;
        this.plusArea = plusArea;
        this.owner = owner;
        this.actions = actions;
    }

    // Steps the duration by 0.1s, kept within 0.1s..5.0s, and stores it in the action.
    public final void adjustDuration(int step) {
        // Rounding to tenths removes float drift: from 0.2, adding 0.1 gives 0.30000000000000004,
        // times 10 rounds to 3, so the result is 0.3.
        double rounded = Math.round((this.duration + (step * 0.1d)) * 10.0d) / 10.0d;
        // Only the bound in the step's direction is applied: stepping down from 0.1 clamps back to
        // 0.1, and stepping up from 5.0 clamps back to 5.0.
        double min = step > 0 ? Math.min(rounded, 5.0d) : Math.max(rounded, 0.1d);
        this.duration = min;
        this.durationText.setText(String.format(Locale.US, "%.1fs", Double.valueOf(min)));
        // The text changes even when the row has no valid position; only the stored value is
        // skipped then.
        int position = getPosition();
        if (position < 0) {
            return;
        }
        ArrayList actionList = this.actions;
        if (position >= actionList.size()) {
            return;
        }
        try {
            ((JSONObject) actionList.get(position)).put("duration", this.duration);
            PlayerHolder playerHolder = this.owner;
            if (playerHolder != null) {
                ProgrammingPanel programmingPanel = playerHolder.target;
                double value = this.duration;
                // The panel's list is bounds-checked on its own, and only a write there leads to
                // savePrograms; any JSON error is dropped.
                if (position >= 0 && position < programmingPanel.actions.size()) {
                    ((JSONObject) programmingPanel.actions.get(position)).put("duration", value);
                    programmingPanel.savePrograms();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
