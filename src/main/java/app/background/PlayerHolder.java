package app.background;


/**
 * Holds the ProgrammingPanel it was given; target is never reassigned.
 */
public final class PlayerHolder {
    public final ProgrammingPanel target;

    public PlayerHolder(ProgrammingPanel taskState) {
        this.target = taskState;
    }
}
