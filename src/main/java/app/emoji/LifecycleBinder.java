package app.emoji;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.o_2;
import androidx.lifecycle.s_2;

public final class LifecycleBinder implements s_2 {
    public final o_2 lifecycle;

    /**
     * Only the lifecycle is kept; the initializer argument is not stored.
     */
    public LifecycleBinder(EmojiCompatInitializer emojiCompatInitializer, o_2 lifecycle) {
        this.lifecycle = lifecycle;
    }
}
