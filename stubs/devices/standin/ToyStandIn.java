/*
 * Stand-in toy (not the product's hardware) for runs and tests on Robolectric: service FFF0 with
 * write FFF2 and notify FFF1. The app sends frames 5A 6B + command + 8-bit sum; the toy keeps
 * them, answers the configured ask command and reports its battery with 0x01 frames
 * (5A 6B 01 00 05 .. .. .. lo hi sum, the value little-endian at bytes 8-9) and the road its
 * wheels feel with 0x04 frames (5A 6B 04 00 01 strength sum).
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ToyStandIn extends StandInDevice {
    public static final UUID WRITE = uuid("FFF2");
    public static final UUID NOTIFY = uuid("FFF1");

    public BluetoothGattCharacteristic notifyCharacteristic;
    /** The ask command (hex, unframed) the toy answers with a battery report; null answers none. */
    public volatile String askCommand;
    /** Battery reading the toy reports, in the units its 0x01 frame carries. */
    public volatile int batteryRaw = 1712;
    private final ByteArrayBuffer pending = new ByteArrayBuffer();
    public final List<byte[]> frames = new ArrayList<>();

    public ToyStandIn(Context context, String address, String name) {
        super(context, address, name);
    }

    /** The toy the launcher started. */
    public static volatile ToyStandIn running;

    /**
     * The launcher's entry (`call standin.ToyStandIn start ADDRESS NAME ASK_CMD`), on the launcher's
     * phone (Bluetooth on, permissions allowed): starts a toy that advertises and answers ASK_CMD.
     */
    public static String start(String address, String name, String askCommand) {
        Context context = RuntimeEnvironment.getApplication();
        running = new ToyStandIn(context, address, name);
        running.askCommand = askCommand;
        running.keepAdvertising(-50, 1000);
        return name + " at " + address;
    }

    /** The launcher's view of the toy's log (`call standin.ToyStandIn log`): the frames it received. */
    public static String log() {
        return running == null ? "no toy" : running.frameHex().toString();
    }

    @Override
    protected void buildServices() {
        BluetoothGattService service = addService("FFF0");
        addWrite(service, "FFF2");
        notifyCharacteristic = addNotify(service, "FFF1");
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) return;
        for (byte[] frame : pending.feed(value)) {
            synchronized (frames) {
                frames.add(frame);
            }
            String body = hex(Arrays.copyOfRange(frame, 2, frame.length - 1));
            if (askCommand != null && askCommand.equalsIgnoreCase(body)) sendBattery();
        }
    }

    /** Frames received so far, as hex. */
    public List<String> frameHex() {
        ArrayList<String> out = new ArrayList<>();
        synchronized (frames) {
            for (byte[] f : frames) out.add(hex(f));
        }
        return out;
    }

    public void sendBattery() {
        byte[] frame = {0x5A, 0x6B, 0x01, 0x00, 0x05, 0x00, 0x00, 0x00,
                (byte) (batteryRaw & 0xFF), (byte) ((batteryRaw >> 8) & 0xFF), 0};
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i] & 0xFF;
        frame[frame.length - 1] = (byte) sum;
        notify(notifyCharacteristic, frame);
    }

    /** A bump the wheels feel, of this strength (1-255), reported as a 0x04 frame (`call standin.ToyStandIn roadFeel 3`). */
    public void roadFeel(int strength) {
        notify(notifyCharacteristic, frame(String.format("040001%02X", strength & 0xFF)));
    }

    /** A frame with its checksum: 5A 6B + body + low byte of the sum of everything before it. */
    public static byte[] frame(String bodyHex) {
        byte[] body = bytes(bodyHex);
        byte[] frame = new byte[body.length + 3];
        frame[0] = 0x5A;
        frame[1] = 0x6B;
        System.arraycopy(body, 0, frame, 2, body.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i] & 0xFF;
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * Joins written chunks into frames: a write that starts with 5A 6B starts a frame, later
     * writes continue it, and the frame is complete when its last byte is the low byte of the sum
     * of the bytes before it.
     */
    static final class ByteArrayBuffer {
        private byte[] buf = new byte[0];

        List<byte[]> feed(byte[] chunk) {
            List<byte[]> out = new ArrayList<>();
            boolean header = chunk.length >= 2 && chunk[0] == 0x5A && chunk[1] == 0x6B;
            if (header) {
                buf = chunk.clone();
            } else if (buf.length > 0) {
                byte[] joined = Arrays.copyOf(buf, buf.length + chunk.length);
                System.arraycopy(chunk, 0, joined, buf.length, chunk.length);
                buf = joined;
            }
            if (buf.length >= 4) {
                int sum = 0;
                for (int i = 0; i < buf.length - 1; i++) sum += buf[i] & 0xFF;
                if ((sum & 0xFF) == (buf[buf.length - 1] & 0xFF)) {
                    out.add(buf);
                    buf = new byte[0];
                }
            }
            return out;
        }
    }
}
