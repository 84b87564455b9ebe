/*
 * Shakes a check box in two chained 50 ms steps: mode 0 slides it 12 pixels left and, when that
 * animation ends, runs a new mode 1 task that slides it back to its resting offset of zero.
 */
package app.ui.handlers;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.raldevan.app.ui.AudioLoginActivity;

public final class CheckBoxShakeTask implements Runnable {
    public final int mode;
    public final MaterialCheckBox checkBox;

    public CheckBoxShakeTask(MaterialCheckBox materialCheckBox, int i) {
        this.mode = i;
        this.checkBox = materialCheckBox;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MaterialCheckBox materialCheckBox = this.checkBox;
        switch (this.mode) {
            case 0:
                int i = AudioLoginActivity.ZERO_VALUE;
                materialCheckBox.animate().translationX(-12.0f).setDuration(50L).withEndAction(new CheckBoxShakeTask(materialCheckBox, 1)).start();
                break;
            // Any mode other than 0 only returns the box to zero, with no further step.
            default:
                int i2 = AudioLoginActivity.ZERO_VALUE;
                materialCheckBox.animate().translationX(0.0f).setDuration(50L).start();
                break;
        }
    }
}
