/*
 * Implements DefaultLifecycleObserver but overrides no callback, so only the empty default methods
 * apply. The initializer argument is not stored.
 */
package app.emoji;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;

public final class LifecycleBinder implements DefaultLifecycleObserver {
    public final Lifecycle lifecycle;

    public LifecycleBinder(EmojiCompatInitializer emojiCompatInitializer, Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
