/*
 * Glide listener for one image view: when a load fails it posts the fallback task to the view's
 * message queue, and it leaves successful loads alone.
 */
package app.mall;

import android.widget.ImageView;

import app.ui.TaskRunnable3;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

/**
 * 头像请求监听器：加载失败时把兜底任务投递到视图上执行。
 */
public final class AvatarLoadListener implements RequestListener {
    public final ImageView view;
    public final TaskRunnable3 fallback;

    public AvatarLoadListener(ImageView view, TaskRunnable3 fallback) {
        this.view = view;
        this.fallback = fallback;
    }

    /**
     * Returning true marks the failure as handled, so Glide does not show its own error drawable
     * on the target. The fallback then runs later on the view's thread through post.
     */
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        if (e != null) e.getMessage();
        view.post(fallback);
        return true;
    }

    /**
     * Returning false lets Glide deliver the resource to the target as usual.
     */
    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target,
                       DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
