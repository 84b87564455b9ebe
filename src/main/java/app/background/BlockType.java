package app.background;

import android.app.Dialog;
import android.view.View;

/** Click listeners of the background pickers, picked by kind: 0 closes the dialog tapped outside. */
public final class BlockType implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public BlockType(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) target).dismiss();
    }
}
