package app.ui;

/** Layout level the control page was built for; 0 is the default layout. */
public final class UiConfig {
    public static int level;

    private UiConfig() {
    }
}
