/*
 * Holds two constant arrays of integer attribute ids as public static fields; the abstract class
 * cannot be instantiated directly.
 */
package app.attrs;

public abstract class Attrs {
    public static final int[] attrIdsPrimary = {2130969187, 2130969609};
    public static final int[] attrIdsSecondary = {
            16842931,
            2130969199,
            2130969200,
            2130969201,
            2130969250,
            2130969260,
            2130969261
    };
}
