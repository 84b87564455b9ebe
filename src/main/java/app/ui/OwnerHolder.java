/*
 * Immutable holder whose only state is the final BatteryView reference set at construction.
 */
package app.ui;

/**
 * 持有 BatteryView 实例的引用。
 */
public final class OwnerHolder {
    public final BatteryView owner;

    public OwnerHolder(BatteryView owner) {
        this.owner = owner;
    }
}
