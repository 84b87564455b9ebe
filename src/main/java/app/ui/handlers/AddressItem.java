package app.ui.handlers;

/**
 * One row of the address list, as the server's address/list gives it.
 */
public final class AddressItem {
    public final long id;
    public final String name;
    public final String phone;
    public final String region;
    public final String street;
    public final boolean isDefault;
    /** Shows the "default" tag on the row. */
    public final boolean hasTag;

    public AddressItem(long id, String name, String phone, String region, String street, boolean isDefault, boolean hasTag) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.region = region;
        this.street = street;
        this.isDefault = isDefault;
        this.hasTag = hasTag;
    }

    /** The region and the detail address, e.g. "广东省 深圳市 南山区 科技园路1号". */
    public String fullAddress() {
        return ((region != null ? region.trim() : "") + " " + (street != null ? street.trim() : "")).trim();
    }
}
