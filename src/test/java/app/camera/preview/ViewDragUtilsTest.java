package app.camera.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The audio device's packets: framing, the 8-bit sum, the block check and splitting replies. */
@RunWith(RobolectricTestRunner.class)
public class ViewDragUtilsTest {

    @Test
    public void wrapPacketFramesTypeAndPayloadWithLengthAndSum() {
        assertEquals("5A6BFF000436010000FF", hex(ViewDragUtils.wrapPacket(0x36, new byte[]{1, 0, 0})));
        assertEquals("5A6BFF000130F5", hex(ViewDragUtils.wrapPacket(0x30, new byte[]{})));
    }

    @Test
    public void audioBlockCarriesSequenceAndSixteenBitCheck() {
        byte[] out = new byte[12];
        int length = ViewDragUtils.writeAudioPacket(1, new byte[]{0x00, 0x11, 0x22}, 1, out, 2);
        assertEquals(12, length);
        assertEquals("5A6BFF000532000111220389", hex(out));
    }

    @Test
    public void findPacketByTypeSplitsJoinedReplies() {
        byte[] info = ViewDragUtils.wrapPacket(0x02, new byte[]{(byte) 185, 120, 1, 0, 0});
        byte[] block = new byte[12];
        ViewDragUtils.writeAudioPacket(1, new byte[]{0x11, 0x22}, 0, block, 2);
        byte[] track = ViewDragUtils.wrapPacket(0x37, new byte[]{0});
        byte[] joined = concat(new byte[]{0x00}, info, block, track);

        assertArrayEquals(track, ViewDragUtils.findPacketByType(0x37, joined));
        assertArrayEquals(block, ViewDragUtils.findPacketByType(0x32, joined));
        assertNull(ViewDragUtils.findPacketByType(0x41, joined));
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
