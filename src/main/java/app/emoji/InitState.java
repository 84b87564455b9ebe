/*
 * Holds load results written on the loader thread; the fields are volatile so other threads see
 * them.
 */
package app.emoji;

import app.bridge.CallbackBridge;
import app.prefs.AppPrefs;

public final class InitState {
    public volatile CallbackBridge metadata;
    public final Program owner;
    public volatile AppPrefs requestHandler;

    public InitState(Program program) {
        this.owner = program;
    }
}
