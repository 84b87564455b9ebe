/*
 * Stand-in audio device (not the product's hardware) for runs and tests on Robolectric. Service
 * FF07 (write 1001, notify 1002) carries the info request; service FF17 (write 2001, notify 2002)
 * carries everything else. Packets are 5A 6B FF, a big-endian length, the type, the payload and
 * an 8-bit sum; firmware blocks (type 0x32) carry a sequence number and end with the 16-bit check
 * the app computes. It answers info 0x02, buffers 0x04, pairing 0x40 with 0x41, the update
 * 0x30/0x32/0x34 with 0x31/0x33/0x35 and track play/stop 0x36 with 0x37, and keeps what it got.
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class AudioStandIn extends StandInDevice {
    public static final UUID STAGE1_WRITE = uuid("1001");
    public static final UUID STAGE2_WRITE = uuid("2001");

    public BluetoothGattCharacteristic stage1Notify;
    public BluetoothGattCharacteristic stage2Notify;

    /** The pairing code an accessory must present (six hex digits). */
    public volatile String accessoryCode = "1A2B3C";
    /** Largest packet the device takes, reported as the info reply's first byte. */
    public volatile int maxPacket = 185;
    public volatile int suggestedChunk = 120;

    /** Every packet received, by type, in order. */
    public final List<byte[]> packets = new ArrayList<>();
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    public volatile boolean updating;
    public volatile int nextSequence = 1;
    public volatile int badBlocks;
    public volatile boolean updateFinished;
    public volatile int playingTrack;

    public AudioStandIn(Context context, String address, String name) {
        super(context, address, name);
    }

    /** The audio device the launcher started. */
    public static volatile AudioStandIn running;

    /**
     * The launcher's entry (`call standin.AudioStandIn start ADDRESS NAME`), on the launcher's phone
     * (Bluetooth on, permissions allowed): an audio device that advertises.
     */
    public static String start(String address, String name) {
        Context context = RuntimeEnvironment.getApplication();
        running = new AudioStandIn(context, address, name);
        running.keepAdvertising(-50, 1000);
        return name + " at " + address;
    }

    /** The launcher's view of the device (`call standin.AudioStandIn log`). */
    public static String log() {
        AudioStandIn d = running;
        return d == null ? "no audio device" : "types " + d.types() + ", track " + d.playingTrack
                + ", update finished " + d.updateFinished + ", image " + d.image.size() + " bytes";
    }

    @Override
    protected void buildServices() {
        BluetoothGattService stage1 = addService("FF07");
        addWrite(stage1, "1001");
        stage1Notify = addNotify(stage1, "1002");
        BluetoothGattService stage2 = addService("FF17");
        addWrite(stage2, "2001");
        stage2Notify = addNotify(stage2, "2002");
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] p) {
        BluetoothGattCharacteristic reply = STAGE1_WRITE.equals(characteristic) ? stage1Notify
                : STAGE2_WRITE.equals(characteristic) ? stage2Notify : null;
        if (reply == null || p.length < 7 || p[0] != 0x5A || p[1] != 0x6B || p[2] != (byte) 0xFF) return;
        int type = p[5] & 0xFF;
        synchronized (packets) {
            packets.add(p.clone());
        }
        if (type == 0x32) {
            onBlock(p, reply);
            return;
        }
        int length = ((p[3] & 0xFF) << 8) | (p[4] & 0xFF);
        if (p.length != length + 6 || (sum(p, p.length - 1) & 0xFF) != (p[p.length - 1] & 0xFF)) return;
        byte[] payload = Arrays.copyOfRange(p, 6, p.length - 1);
        switch (type) {
            case 0x02:
                notify(reply, packet(0x02, new byte[]{(byte) maxPacket, (byte) suggestedChunk, 1, 0, 0}));
                break;
            case 0x04:
                notify(reply, packet(0x04, new byte[]{1}));
                break;
            case 0x40: {
                String code = payload.length == 3 ? hex(payload) : "";
                int status = code.equalsIgnoreCase(accessoryCode) ? 0 : 2;
                byte[] data = new byte[11];
                data[0] = (byte) status;
                data[1] = 1;
                for (int i = 0; i < 3 && i < payload.length; i++) data[2 + i] = payload[i];
                data[10] = 0;
                notify(reply, packet(0x41, data));
                break;
            }
            case 0x30:
                image.reset();
                nextSequence = 1;
                badBlocks = 0;
                updating = true;
                updateFinished = false;
                notify(reply, packet(0x31, new byte[]{1}));
                break;
            case 0x34: {
                boolean ok = updating && badBlocks == 0 && image.size() > 0;
                updating = false;
                updateFinished = ok;
                notify(reply, packet(0x35, new byte[]{(byte) (ok ? 1 : 0), 0}));
                break;
            }
            case 0x36:
                playingTrack = payload.length > 0 ? payload[0] & 0xFF : 0;
                notify(reply, packet(0x37, new byte[]{0}));
                break;
            default:
                break;
        }
    }

    private void onBlock(byte[] p, BluetoothGattCharacteristic reply) {
        int frameLength = ((p[3] & 0xFF) << 8) | (p[4] & 0xFF);
        int payloadLength = frameLength - 3;
        int sequence = ((p[6] & 0xFF) << 8) | (p[7] & 0xFF);
        boolean ok = updating && payloadLength >= 0 && p.length == payloadLength + 10
                && check(p, 8 + payloadLength) == (((p[8 + payloadLength] & 0xFF) << 8) | (p[9 + payloadLength] & 0xFF))
                && sequence == nextSequence;
        if (ok) {
            image.write(p, 8, payloadLength);
            nextSequence = sequence + 1;
        } else {
            badBlocks++;
        }
        notify(reply, packet(0x33, new byte[]{(byte) (ok ? 1 : 0), p[6], p[7]}));
    }

    /** The block check: starts at FFFF, each byte goes in at the high end, then eight shifts. */
    public static int check(byte[] data, int end) {
        int crc = 0xFFFF;
        for (int i = 0; i < end; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) crc = ((crc & 1) != 0 ? 0x1021 : 0) ^ (crc >>> 1);
        }
        return crc & 0xFFFF;
    }

    private static int sum(byte[] data, int end) {
        int s = 0;
        for (int i = 0; i < end; i++) s += data[i] & 0xFF;
        return s;
    }

    /** 5A 6B FF, length of type + payload, type, payload, 8-bit sum. */
    public static byte[] packet(int type, byte[] payload) {
        int length = payload.length + 1;
        byte[] out = new byte[payload.length + 7];
        out[0] = 0x5A;
        out[1] = 0x6B;
        out[2] = (byte) 0xFF;
        out[3] = (byte) (length >> 8);
        out[4] = (byte) length;
        out[5] = (byte) type;
        System.arraycopy(payload, 0, out, 6, payload.length);
        out[out.length - 1] = (byte) sum(out, out.length - 1);
        return out;
    }

    /** Types of the packets received so far. */
    public List<Integer> types() {
        ArrayList<Integer> out = new ArrayList<>();
        synchronized (packets) {
            for (byte[] p : packets) out.add(p[5] & 0xFF);
        }
        return out;
    }
}
