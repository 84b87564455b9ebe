package codec;

/** A pairing reply (0x41): result code, the 8 data bytes and the two argument bytes. */
public final class BitReader {
    public final int code;
    public final byte[] data;
    public final int arg1;
    public final int arg2;

    public BitReader(int code, byte[] data, int arg1, int arg2) {
        this.code = code;
        this.data = data;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
