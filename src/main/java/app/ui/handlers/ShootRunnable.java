/*
 * Finishes the shoot screen with a result built from the stored code, url and title, passing the
 * url as both the second and fourth argument. The last constructor argument becomes the mode that
 * picks a branch, and both branches skip the call once the activity is finishing.
 */
package app.ui.handlers;

import com.raldevan.app.ui.MallShootActivity;

public final class ShootRunnable implements Runnable {

    public final int mode;
    public final MallShootActivity activity;
    public final String url;
    public final String title;
    public final int code;

    public ShootRunnable(MallShootActivity activity, String url, String path, int generation, int priority) {
        this.mode = priority;
        this.activity = activity;
        this.url = url;
        this.title = path;
        this.code = generation;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (!activity.isFinishing()) {
                    activity.finishWithResult(code, url, title, url);
                }
                break;
            default:
                if (!activity.isFinishing()) {
                    activity.finishWithResult(code, url, title, url);
                }
                break;
        }
    }
}
