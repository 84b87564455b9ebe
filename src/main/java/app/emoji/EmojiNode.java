/*
 * A trie node keyed by codepoint, which stores emoji metadata on the node reached by the emoji's
 * full codepoint sequence.
 */
package app.emoji;

import android.util.SparseArray;

public final class EmojiNode {
    public final SparseArray children;
    public EmojiMetadata metadata;

    public EmojiNode(int i) {
        this.children = new SparseArray(i);
    }

    /**
     * Walks indices i through end inclusive and creates missing children on the way. For example,
     * insert(m, 0, 1) puts m on the node two levels below this one.
     */
    public final void insert(EmojiMetadata emojiMetadata, int i, int end) {
        int codepoint = emojiMetadata.getCodepoint(i);
        SparseArray sparseArray = this.children;
        EmojiNode emojiNode = sparseArray == null ? null : (EmojiNode) sparseArray.get(codepoint);
        if (emojiNode == null) {
            emojiNode = new EmojiNode(1);
            sparseArray.put(emojiMetadata.getCodepoint(i), emojiNode);
        }
        if (end > i) {
            emojiNode.insert(emojiMetadata, i + 1, end);
        } else {
            emojiNode.metadata = emojiMetadata;
        }
    }
}
