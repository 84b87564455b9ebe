package app.io;

import com.bumptech.glide.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Reads a whole stream into one byte array. Data is collected in a queue of growing buffers and
 * joined once at the end.
 */
public abstract class StreamUtils {
    /**
     * This is the largest array length requested here. It stays a few bytes under
     * Integer.MAX_VALUE, because some JVMs reserve array header words. totalLength never exceeds
     * it.
     */
    private static final int MAX_ARRAY_LEN = Integer.MAX_VALUE - 8;

    static {
        com.google.common.io.ByteStreams.nullOutputStream();
    }

    /**
     * Returns a byte array that contains the first {@code totalLength} bytes of {@code bufs} (which
     * is assumed to contain at least that many bytes total).
     */
    public static byte[] joinBuffers(ArrayDeque<byte[]> bufs, int totalLength) {
        if (bufs.isEmpty()) {
            return new byte[0];
        }
        byte[] result = bufs.remove();
        // A single buffer that exactly fills totalLength is handed back without copying.
        if (result.length == totalLength) {
            return result; // Don't need to make a copy
        }
        int startPos = result.length;
        // The first buffer is grown to totalLength and the later buffers fill it from startPos.
        // The queue must hold at least totalLength bytes, or remove() throws
        // NoSuchElementException.
        result = Arrays.copyOf(result, totalLength);
        while (startPos < totalLength) {
            byte[] buf = bufs.remove();
            int copyLength = Math.min(totalLength - startPos, buf.length);
            System.arraycopy(buf, 0, result, startPos, copyLength);
            startPos += copyLength;
        }
        return result;
    }

    public static byte[] readStream(InputStream in) throws IOException {
        in.getClass(); // throws NullPointerException for a null stream
        ArrayDeque<byte[]> bufs = new ArrayDeque<>(20);
        int totalLength = 0;
        // highestOneBit(0) is 0, so the first buffer is always max(128, 0) = 128 bytes.
        int nextBufSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        while (totalLength < MAX_ARRAY_LEN) {
            // The last buffer is trimmed so that totalLength cannot pass MAX_ARRAY_LEN.
            int bufSize = Math.min(nextBufSize, MAX_ARRAY_LEN - totalLength);
            byte[] buf = new byte[bufSize];
            bufs.add(buf);
            int off = 0;
            while (off < bufSize) {
                int r = in.read(buf, off, bufSize - off);
                if (r == -1) {
                    // At end of stream the current buffer may be only partly filled. joinBuffers
                    // copies just totalLength bytes.
                    return joinBuffers(bufs, totalLength);
                }
                off += r;
                totalLength += r;
            }
            // The buffer is full; give the next buffer more room
            nextBufSize = c_2.A((long) nextBufSize * (nextBufSize < 4096 ? 4 : 2));
        }
        // Fail only if the stream still has data beyond the maximum array size
        if (in.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinBuffers(bufs, totalLength);
    }
}
