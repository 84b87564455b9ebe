package app.packet;

/** Transfer sizes for the audio device, built by ViewDragUtils.createPacketConfig. */
public final class PacketConfig {
    public int mtu;
    public int chunkSize;
    public int minChunk;
    public int bufferSize;
    public int bufferCount;
}
