/*
 * Immutable wrapper around one AnimatedBadgeView. The badge adds and later removes this same
 * instance, so removal finds exactly what was registered.
 */
package app.ui;

// {@link AnimatedBadgeView#onAttachedToWindow} 注册到能量存储的监听器。
public final class WebViewHolder {
    public final AnimatedBadgeView view;

    public WebViewHolder(AnimatedBadgeView view) {
        this.view = view;
    }
}
