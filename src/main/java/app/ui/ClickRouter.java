package app.ui;

import android.view.View;

import app.concurrent.AppExecutors;
import app.shoot.ShootResult;

import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import java.util.concurrent.ExecutorService;

/**
 * Click listener that dispatches on a fixed action index.
 */
public final class ClickRouter implements View.OnClickListener {

    /**
     * Fixed at construction. It selects the branch in onClick; values outside 0–6 take the default
     * branch.
     */
    public final int clickAction;

    public ClickRouter(int clickAction) {
        this.clickAction = clickAction;
    }

    private final void handleClick(View view) {}

    /** Entry point from View.OnClickListener */
    @Override
    public final void onClick(View v) {
        // Cases 4 and 5 break and the rest return; either way onClick ends when the switch does.
        switch (clickAction) {
            case 0: {
                int state = BluetoothStatusView.state;
                return;
            }
            case 1: {
                int state = GyroControlView.state;
                return;
            }
            case 2: {
                int state = AudioSceneView.state;
                return;
            }
            case 3: {
                int state = WifiFloatingButton.state;
                return;
            }
            case 4:
                break;
            case 5: {
                ShootResult shootLog = MallShootActivity.shootResult;
                break;
            }
            case 6: {
                int state = MiniProgramActivity.state;
                return;
            }
            default: {
                ExecutorService executor = AppExecutors.executor;
                return;
            }
        }
    }

}
