/*
 * Sends one hex command through BleManager when run. The play button posts it with a delay so a
 * program's commands go out in sequence. Both modes make the same send and drop any exception, so
 * a failed write skips only that command.
 */
package app.background;

import ble.BleManager;

public final class CommandRunnable implements Runnable {
    /**
     * 0 is used for action commands and 1 for the trailing stop; run treats both alike.
     */
    public final int mode;
    public final BleManager player;
    public final String command;

    public CommandRunnable(BleManager bleManager, String command, int mode) {
        this.mode = mode;
        this.player = bleManager;
        this.command = command;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        BleManager bleManager = this.player;
        String command = this.command;
        switch (mode) {
            case 0:
                try {
                    bleManager.sendHex(command, false, false);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                try {
                    bleManager.sendHex(command, false, false);
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
