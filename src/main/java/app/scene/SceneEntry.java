package app.scene;

import app.model.AudioBinding;

/**
 * One scene slot of the audio device: slot 1 is the main unit, higher slots are accessories
 * bound by their six-digit code. A scene plays the audio material bound to it.
 */
public final class SceneEntry {
    public int index;
    public String name;
    /** "main" for slot 1, otherwise "accessory" or "audio". */
    public String type;
    public String accCode;
    /** Last non-empty accCode, restored when a device report carries none. */
    public String savedAccCode;
    public AudioBinding binding;
}
