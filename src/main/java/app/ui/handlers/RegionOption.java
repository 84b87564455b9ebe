/*
 * Immutable pair of a region name and its integer id.
 */
package app.ui.handlers;

public final class RegionOption {
    public final String regionName;
    public final int regionId;

    public RegionOption(String regionName, int regionId) {
        this.regionName = regionName;
        this.regionId = regionId;
    }
}
