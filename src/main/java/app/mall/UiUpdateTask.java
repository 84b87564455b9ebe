/*
 * Wraps one UI change to an ImageView, chosen by the action code, as a Runnable to post to a view
 * or handler. Codes 0 to 4 show a default avatar, make the view visible, hide and clear it (2 and
 * 4 alike), or apply a blur. Any other code zooms the image slightly.
 */
package app.mall;

import android.view.View;
import android.widget.ImageView;

/**
 * 按 action 对一个 ImageView 执行一次界面更新的 Runnable。
 */
public final class UiUpdateTask implements Runnable {
    public final int action;
    public final ImageView target;

    public UiUpdateTask(ImageView iv, int action) {
        this.action = action;
        this.target = iv;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                AvatarUtils.showDefaultAvatar(target);
                break;
            case 1:
                target.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Only actions 2 and 4 tolerate a null target; the other branches dereference it
                // directly.
                if (target != null) {
                    target.setVisibility(View.GONE);
                    target.setImageDrawable(null);
                }
                break;
            case 3:
                try {
                    // setRenderEffect exists only on newer Android releases; any exception is
                    // swallowed, so the image simply stays unblurred.
                    target.setRenderEffect(effects.BlurEffects.createBlur());
                } catch (Exception ignored) {}
                break;
            case 4:
                if (target != null) {
                    target.setVisibility(View.GONE);
                    target.setImageDrawable(null);
                }
                break;
            default:
                ImageView iv = target;
                // Only a view that is attached and already measured is scaled. A 200×100 view gets
                // pivot (100, 50) and grows 7% about its centre; a zero size is skipped.
                if (iv.isAttachedToWindow()) {
                    int width = iv.getWidth();
                    int height = iv.getHeight();
                    if (width > 0 && height > 0) {
                        // 以中心为轴略微放大
                        iv.setPivotX(width * 0.5f);
                        iv.setPivotY(height * 0.5f);
                        iv.setScaleX(1.07f);
                        iv.setScaleY(1.07f);
                    }
                }
                break;
        }
    }
}
