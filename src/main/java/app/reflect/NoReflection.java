/*
 * Describes the VideoCompressor class without Kotlin reflection; hashCode follows that class, so
 * it agrees with equals, and toString notes that reflection is unavailable.
 */
package app.reflect;

import app.video.VideoCompressor;

public final class NoReflection implements BlockType {
    @Override
    public final Class getJavaClass() {
        return VideoCompressor.class;
    }

    public final boolean equals(Object obj) {
        // Every instance describes the same class.
        return obj instanceof NoReflection;
    }

    public final int hashCode() {
        return VideoCompressor.class.hashCode();
    }

    public final String toString() {
        return VideoCompressor.class.toString() + " (Kotlin reflection is not available)";
    }
}
