/*
 * Feeds codepoints one at a time through the EmojiNode trie to find emoji sequences. process
 * returns 1 when no match is in progress and 2 when the codepoint extended or continued a match.
 * It returns 3 when a completed emoji ended just before this codepoint; that emoji's node is left
 * in pendingNode. reset goes back to the root.
 */
package app.emoji;

import flatbuffer.FlatTable;

import android.util.SparseArray;

import java.nio.ByteBuffer;

public final class EmojiProcessor {
    public int depth;
    public final EmojiNode rootNode;
    public EmojiNode currentNode;
    public int lastCodepoint;
    public EmojiNode pendingNode;
    /**
     * State 1 means waiting at the root and state 2 means inside a match. depth counts the trie
     * levels walked so far.
     */
    public int state = 1;

    public EmojiProcessor(EmojiNode emojiNode) {
        this.rootNode = emojiNode;
        this.currentNode = emojiNode;
    }

    public final int process(int codepoint) {
        SparseArray sparseArray = this.currentNode.children;
        EmojiNode emojiNode = sparseArray == null ? null : (EmojiNode) sparseArray.get(codepoint);
        int action = 1;
        if (this.state != 2) {
            if (emojiNode == null) {
                reset();
            } else {
                this.state = 2;
                this.currentNode = emojiNode;
                this.depth = 1;
                action = 2;
            }
        } else if (emojiNode != null) {
            this.currentNode = emojiNode;
            this.depth++;
            action = 2;
        } else if (codepoint == 65038) {
            // text variation selector (U+FE0E)
            reset();
        } else if (codepoint != 65039) {
            // No child matches here. A node with metadata completes an emoji, but a
            // single-codepoint emoji completes only if it has the presentation flag or followed
            // U+FE0F. Example: if X carries metadata and has no U+FE0F child, then X, U+FE0F,
            // space returns 2, 2, then 3 with pendingNode at X.
            EmojiNode emojiNode2 = this.currentNode;
            if (emojiNode2.metadata == null) {
                reset();
            } else if (this.depth == 1) {
                if (!hasEmojiPresentationSelector()) {
                    reset();
                } else {
                    this.pendingNode = this.currentNode;
                    reset();
                    action = 3;
                }
            } else {
                this.pendingNode = emojiNode2;
                reset();
                action = 3;
            }
        } else {
            // emoji variation selector (U+FE0F)
            action = 2;
        }
        this.lastCodepoint = codepoint;
        return action;
    }

    public final void reset() {
        this.state = 1;
        this.currentNode = this.rootNode;
        this.depth = 0;
    }

    public final boolean hasEmojiPresentationSelector() {
        FlatTable metadataLookup = this.currentNode.metadata.getMetadataLookup();
        int offset = metadataLookup.fieldOffset(6);
        // Byte field 6 of the entry acts as the presentation flag. Callers check that metadata is
        // set before calling this.
        return offset != 0 && ((ByteBuffer) metadataLookup.buffer).get(offset + metadataLookup.position) != 0 ? true : this.lastCodepoint == 65039;
    }
}
