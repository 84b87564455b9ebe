/*
 * Immutable value pairing a SurfaceEdge with its list of output configurations. Nulls are rejected
 * at construction, and equality, hashing and printing all use both fields.
 */
package camera.core;

import androidx.camera.core.processing.SurfaceEdge;

import java.util.List;

public final class SurfaceInputConfig {
    public final SurfaceEdge surfaceEdge;
    public final List outConfigs;

    public SurfaceInputConfig(SurfaceEdge surfaceEdge, List outConfigs) {
        // Rejecting nulls here lets equals, hashCode and toString use both fields without null
        // checks.
        if (surfaceEdge == null) {
            throw new NullPointerException("Null surfaceEdge");
        }
        this.surfaceEdge = surfaceEdge;
        if (outConfigs == null) {
            throw new NullPointerException("Null outConfigs");
        }
        this.outConfigs = outConfigs;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof SurfaceInputConfig) {
            SurfaceInputConfig other = (SurfaceInputConfig) object;
            SurfaceEdge activityRef = other.surfaceEdge;
            // Equality delegates to each field's equals, so distinct instances with an equal edge
            // and element-wise equal lists match.
            if (this.surfaceEdge.equals(activityRef) && this.outConfigs.equals(other.outConfigs)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Worked example: edge hash 0 gives 0 ^ 1000003 = 1000003; times 1000003 overflows int to
        // -721379959; XOR with list hash 1 gives -721379960.
        return (this.surfaceEdge.hashCode() ^ 1000003) * 1000003 ^ this.outConfigs.hashCode();
    }

    @Override
    public final String toString() {
        return "In{surfaceEdge=" + this.surfaceEdge + ", outConfigs=" + this.outConfigs + "}";
    }
}
