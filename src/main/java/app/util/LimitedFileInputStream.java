/*
 * Wraps a FileInputStream so that reads stop after a fixed byte count and return -1 once it is
 * spent, even if the file goes on. Closing the wrapper closes the wrapped stream.
 */
package app.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedFileInputStream extends InputStream {

    public final FileInputStream stream;
    public long remaining;

    public LimitedFileInputStream(FileInputStream stream, long count) {
        this.stream = stream;
        this.remaining = count;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) return -1;
        int value = stream.read();
        if (value >= 0) remaining--;
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining <= 0) return -1;
        // Caps each bulk read at the bytes still allowed. The cast cannot overflow because the
        // minimum is never larger than length, which is an int.
        int wanted = (int) Math.min(length, remaining);
        int read = stream.read(buffer, offset, wanted);
        if (read > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
