/*
 * Holds one SharedDefault instance, created when the class is first initialized.
 */
package shape;

import d1.SharedDefault;

public abstract class ShapeDefaults {
   public static final SharedDefault defaultInstance = new SharedDefault();
}
