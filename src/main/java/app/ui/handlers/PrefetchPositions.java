package app.ui.handlers;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Collects prefetch requests as a flat int array of (layout position, pixel distance) pairs. count
 * is the number of pairs stored. The RecyclerView prefetch code that the minified build merged here
 * runs from the library itself.
 */
public final class PrefetchPositions {

    // Holds either a String or the pairs of layout position and pixel distance.
    public Serializable positions;
    public int count;
    public int dx;
    public int dy;

    public PrefetchPositions(String subjectId, int id, int mode, int hasRange) {
        this.positions = subjectId;
        this.dx = id;
        this.dy = mode;
        this.count = hasRange;
    }

    /**
     * Both values must be non-negative. positions must be null or an int[] here, because a String
     * stored by the constructor makes the cast throw ClassCastException.
     */
    public void addPosition(int layoutPos, int pixelDistance) {
        if (layoutPos < 0) {
            throw new IllegalArgumentException("Layout positions must be non-negative");
        } else if (pixelDistance < 0) {
            throw new IllegalArgumentException("Pixel distance must be non-negative");
        } else {
            // Pair n starts at index 2n. With 2 pairs stored in 4 slots, the next pair starts at
            // index 4, which forces growth.
            int storagePosition = this.count * 2;
            if (this.positions == null) {
                // The first allocation holds two pairs, with unused slots set to -1.
                int[] newPositions = new int[4];
                this.positions = newPositions;
                Arrays.fill(newPositions, -1);
            } else if (storagePosition >= ((int[]) this.positions).length) {
                int[] oldPositions = (int[]) this.positions;
                // Growth doubles the capacity: count * 4 ints is twice the 2 * count already in
                // use. For example, 4 slots become 8.
                this.positions = new int[this.count * 4];
                System.arraycopy(oldPositions, 0, this.positions, 0, oldPositions.length);
            }

            int[] currentPositions = (int[]) this.positions;
            currentPositions[storagePosition] = layoutPos;
            currentPositions[storagePosition + 1] = pixelDistance;
            this.count++;
        }
    }

    public PrefetchPositions() {}
}
