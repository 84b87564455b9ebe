/*
 * Handles a click by copying values[index] into the first slot of a shared one-element result
 * array and then running the task, so the task reads the chosen value from result[0].
 */
package app.mall;

import android.view.View;

public final class IndexSelectListener implements View.OnClickListener {
    public final int[] result;
    public final int[] values;
    public final int index;
    public final ActionRunnable task;

    public IndexSelectListener(int[] result, int[] values, int index, ActionRunnable task) {
        this.result = result;
        this.values = values;
        this.index = index;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        this.result[0] = this.values[this.index];
        this.task.run();
    }
}
