package app.mall;

import android.widget.ImageView;

import app.ui.TaskRunnable3;

/**
 * 头像请求监听器：加载失败时把兜底任务投递到视图上执行。
 */
public final class AvatarLoadListener implements P2.f_2 {
    public final ImageView view;
    public final TaskRunnable3 fallback;

    public AvatarLoadListener(ImageView view, TaskRunnable3 fallback) {
        this.view = view;
        this.fallback = fallback;
    }

    @Override
    public final boolean h(z2.r_2 e, Object model, Q2.e_2 target, boolean isFirstResource) {
        if (e != null) e.getMessage();
        view.post(fallback);
        return true;
    }

    @Override
    public final boolean e(Object resource, Object model, Q2.e_2 target,
                       int dataSource, boolean isFirstResource) {
        return false;
    }
}
