/*
 * Click listener that runs its stored Runnable on each click. With action 0, any Exception from
 * the task is caught and ignored; every other action runs the task directly, so its exceptions
 * propagate into click handling.
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int action;
    public final Runnable task;

    public RunnableClickListener(int action, Runnable task) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        Runnable task = this.task;
        switch (action) {
            case 0 -> {
                try {
                    task.run();
                } catch (Exception ignored) {
                }
            }
            case 1 -> {
                task.run();
            }
            case 2 -> {
                task.run();
            }
            default -> {
                task.run();
            }
        }
    }
}
