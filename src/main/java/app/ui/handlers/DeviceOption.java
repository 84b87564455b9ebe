package app.ui.handlers;

/**
 * Immutable record of three strings and a flag; {@link #of} creates one with
 * {@link #enabled} set to false.
 */
public final class DeviceOption {
    public final boolean enabled;
    public final String label;
    public final String value;
    public final String detail;

    public DeviceOption(String label, String value, String detail, boolean enabled) {
        this.enabled = enabled;
        this.label = label;
        this.value = value;
        this.detail = detail;
    }

    /**
     * This creates an option with enabled false. Use the constructor when the flag must be set.
     */
    public static DeviceOption of(String label, String value, String detail) {
        return new DeviceOption(label, value, detail, false);
    }
}
