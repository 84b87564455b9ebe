/*
 * A GradientDrawable subclass that declares no members of its own.
 */
package app.ui.handlers;

import android.graphics.drawable.GradientDrawable;

public final class RoundedGradientDrawable extends GradientDrawable {
}
