/*
 * Fades out the splash logo of a mini-program screen, then runs a TaskRunnable (kind 9) built from
 * the activity, container, logo holder, content container and config. When the holder has no
 * content view, the task runs at once. Otherwise it runs as the end action of a linear fade to
 * zero alpha lasting duration milliseconds.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.mall.TaskRunnable;
import app.ui.SplashLogoView;
import app.bridge.Action;

import com.raldevan.app.ui.MiniProgramActivity;

import org.json.JSONObject;

public final class MiniProgramFadeOutTask implements Runnable {
    public final MiniProgramActivity activity;
    public final SplashLogoView holder;
    public final long duration;
    public final ViewGroup container;
    public final ViewGroup contentContainer;
    public final JSONObject config;

    public MiniProgramFadeOutTask(MiniProgramActivity activity, SplashLogoView holder, long duration, ViewGroup container, ViewGroup contentContainer, JSONObject config) {
        this.activity = activity;
        this.holder = holder;
        this.duration = duration;
        this.container = container;
        this.contentContainer = contentContainer;
        this.config = config;
    }

    @Override
    public final void run() {
        int mode = MiniProgramActivity.DEFAULT_MODE;
        MiniProgramActivity activity = this.activity;
        SplashLogoView holder = this.holder;
        ViewGroup contentContainer = this.contentContainer;
        JSONObject config = this.config;
        ViewGroup container = this.container;
        TaskRunnable task = new TaskRunnable(activity, container, holder, contentContainer, config, 9);
        View content = (ImageView) holder.content;
        if (content == null) {
            task.run();
            return;
        }
        // Cancelling first stops any animation already running on the view, so this fade starts
        // from the current alpha.
        content.animate().cancel();
        content.animate()
            .alpha(0.0f)
            .setDuration(duration)
            .setInterpolator(new LinearInterpolator())
            .withEndAction(new Action(9, task))
            .start();
    }
}
