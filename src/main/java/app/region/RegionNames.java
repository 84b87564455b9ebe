package app.region;

import app.util.AudioAppUtils;

/**
 * The names along one path of the region tree: province, city, district and street, each "" when
 * the tree has no such level.
 */
public final class RegionNames {
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    public RegionNames(String province, String city, String district, String street) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    /** The names joined by spaces, without the empty ones and the placeholders ("市辖区"). */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[]{province, city, district, street}) {
            if (name != null && !name.isEmpty() && !AudioAppUtils.isPlaceholderName(name)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }
}
