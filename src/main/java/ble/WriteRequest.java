/*
 * Immutable description of one characteristic write: payload, type, count, and response and
 * reliability flags.
 */
package ble;

public final class WriteRequest {
    public final byte[] data;
    public final int type;
    public final int count;
    public final boolean withResponse;
    public final boolean reliable;

    public WriteRequest(final byte[] data, final int type, final int count,
                 final boolean withResponse, final boolean reliable) {
        this.data = data;
        this.type = type;
        // A count of 0 is stored as 1; negative values are kept as given.
        this.count = count == 0 ? 1 : count;
        this.withResponse = withResponse;
        this.reliable = reliable;
    }
}
