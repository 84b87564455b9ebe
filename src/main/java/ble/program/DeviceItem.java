package ble.program;

import java.util.ArrayList;

/** A saved block program: its id, name, last change time, timeline layout and steps. */
public final class DeviceItem {
    public final String id;
    public final String name;
    public final long time;
    public final boolean verticalTimeline;
    public final ArrayList<BleProgramStep> steps;

    public DeviceItem(String id, String name, long time, boolean verticalTimeline, ArrayList<BleProgramStep> steps) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.verticalTimeline = verticalTimeline;
        this.steps = steps;
    }
}
