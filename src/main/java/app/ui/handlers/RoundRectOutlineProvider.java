/*
 * Supplies the outline that clips a view and shapes its shadow. Modes 0 and 1 give a rounded
 * rectangle over the whole view, with the radius read from the owning holder. Any other mode
 * copies the outline of the owner chip's drawable.
 */
package app.ui.handlers;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
    public final int mode;
    public final Object owner;

    public RoundRectOutlineProvider(int mode, Object owner) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.mode) {
            case 0:
                // Covers the view's full current size, so the outline follows later size changes
                // whenever it is recomputed.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ((LikeItemViewHolder) this.owner).dpSize);
                return;
            case 1:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ((ProfileLikesViewHolder) this.owner).thumbCount);
                return;
            default:
                ChipDrawable chipDrawable = (ChipDrawable) ((Chip) this.owner).getChipDrawable();
                if (chipDrawable != null) {
                    chipDrawable.getOutline(outline);
                    return;
                } else {
                    // With no chip drawable, alpha 0 leaves the outline casting no visible shadow.
                    outline.setAlpha(0.0f);
                    return;
                }
        }
    }
}
