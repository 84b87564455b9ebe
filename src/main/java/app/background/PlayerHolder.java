package app.background;

/**
 * Holds the TaskState it was given; target is never reassigned.
 */
public final class PlayerHolder {
    public final TaskState target;

    public PlayerHolder(TaskState taskState) {
        this.target = taskState;
    }
}
