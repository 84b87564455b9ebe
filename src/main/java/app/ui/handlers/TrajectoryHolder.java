/*
 * Holds a final TrajectoryActivity reference that is set once in the constructor.
 */
package app.ui.handlers;

import com.raldevan.app.ui.TrajectoryActivity;

public final class TrajectoryHolder {
    public final TrajectoryActivity activity;

    public TrajectoryHolder(TrajectoryActivity trajectoryActivity) {
        this.activity = trajectoryActivity;
    }
}
