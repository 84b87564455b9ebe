/*
 * Handles the panel's three buttons, picking the action by the mode given at construction: 0 plays
 * the selected program, 1 opens the command picker, and any other value asks before deleting.
 * Playing posts one CommandRunnable per action on the panel's main-thread Handler. Each delay is
 * the sum of the earlier durations, so the commands go out in order, each held for its clamped
 * time, and a stop command follows the last one.
 */
package app.background;

import app.account.DialogUtil;
import app.mall.ClickListener;
import app.ui.ActionDialogClickListener;
import app.util.ToastHelper;

import ble.BleManager;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import org.json.JSONObject;

public final class ProgrammingClickListener implements View.OnClickListener {
    /**
     * The panel passes 0 for the play button, 1 for the selector text and 2 for the delete button.
     */
    public final int mode;
    public final ProgrammingPanel panel;

    public ProgrammingClickListener(ProgrammingPanel panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        ProgrammingPanel programmingPanel = this.panel;
        switch (mode) {
            case 0:
                // Play: queue every action's command by its duration, then send the stop command
                if (programmingPanel.actions.isEmpty()) {
                    Context context = programmingPanel.getContext();
                    ToastHelper.showToast(context, context.getString(2131887827), 0);
                    return;
                }
                try {
                    BleManager bleManager = BleManager.getInstance(programmingPanel.getContext());
                    // With no connected device nothing is scheduled, and any playback already
                    // queued on the handler keeps running, because clearing happens only after
                    // this check.
                    if (bleManager == null || !bleManager.isConnected()) {
                        Context context = programmingPanel.getContext();
                        ToastHelper.showToast(context, context.getString(2131886431), 0);
                        return;
                    }
                    Handler handler = programmingPanel.handler;
                    // Clears any earlier playback still waiting, so pressing play again restarts
                    // from the first action instead of mixing two runs; null removes every
                    // callback and message.
                    handler.removeCallbacksAndMessages(null);
                    long delay = 0;
                    boolean queued = false;
                    for (JSONObject action : programmingPanel.actions) {
                        String cmd = action.optString("cmd", null);
                        // A missing duration falls back to 2.5 s, the same value ActionViewHolder
                        // starts with.
                        double duration = action.optDouble("duration", 2.5d);
                        // Actions with a missing or empty cmd are skipped and add no time to the
                        // schedule.
                        if (cmd != null && !cmd.isEmpty()) {
                            handler.postDelayed(new CommandRunnable(bleManager, cmd, 0), delay);
                            queued = true;
                            // Example: durations 1.2 s and 9 s post at 0 ms and 1200 ms, and the
                            // stop posts at 1200 + 5000 = 6200 ms, because 9 is clamped to 5.0.
                            delay += (long) (Math.max(0.1d, Math.min(5.0d, duration)) * 1000.0d);
                        }
                    }
                    // The stop goes out only if at least one command was queued and the action
                    // list holds a stop entry.
                    if (queued) {
                        String stopCommand = programmingPanel.findStopCommand();
                        if (stopCommand != null && !stopCommand.isEmpty()) {
                            handler.postDelayed(new CommandRunnable(bleManager, stopCommand, 1), delay);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                ProgrammingPanel.showCommandPicker(programmingPanel);
                return;
            default:
                // Ask for confirmation before deleting
                Context context = programmingPanel.getContext();
                // Builds the dialog from four string resources; its button clicks go to
                // ClickListener(1) and to ActionDialogClickListener with code 10 and this panel.
                DialogUtil.showConfirmDialog(context, context.getString(2131886502), context.getString(2131886501), context.getString(2131886500), context.getString(2131886504), new ClickListener(1), new ActionDialogClickListener(10, programmingPanel));
                return;
        }
    }
}
