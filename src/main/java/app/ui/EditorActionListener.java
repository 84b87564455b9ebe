/*
 * Connects the IME Done action of an AudioSceneView text field to hideConfirmKeyboard in mode 0
 * and to confirmInput in any other mode.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// 输入法完成键：按 mode 交给宿主的对应处理。
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final AudioSceneView owner;

    public EditorActionListener(AudioSceneView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            case 0:
                // Returning true consumes Done, so default IME handling does not also run; other
                // actions return false and keep normal behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    owner.hideConfirmKeyboard();
                    return true;
                }
                return false;
            default:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    owner.confirmInput();
                    return true;
                }
                return false;
        }
    }
}
