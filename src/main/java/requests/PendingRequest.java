package requests;

/** One button of a ControlPanelView: its command, icon and optional device-name pattern. */
public final class PendingRequest {
    public final Object command;
    public final int iconRes;
    public final Object pattern;

    public PendingRequest(String command, int iconRes, String pattern) {
        this.command = command;
        this.iconRes = iconRes;
        this.pattern = pattern;
    }
}
