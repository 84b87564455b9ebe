/*
 * Drives a Bluetooth LE accessory through a BleGattClient using a request/reply protocol. Each
 * command is written by a Job, and the caller blocks in sendAndWait until the single
 * pendingRequest slot is completed for the expected reply code or the timeout passes. connect
 * opens the link. initSession reads the version reply and negotiates MTU and transfer parameters.
 * ensureReady or reconnect re-selects the notification channel before pairing, track selection or
 * firmware upload. pair and playTrack retry once through reconnect(true). Progress goes to the
 * optional listener, and cancel lets another thread stop transfer loops or wake a blocked wait.
 */
package app.ble;

import mall.NoOpClickListener;
import app.camera.preview.ViewDragUtils;
import app.media.util.AppHelper;
import tasks.Listener;
import app.packet.PacketConfig;
import app.request.PendingRequest;
import codec.BitReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class DeviceController {
    public final BleGattClient connection;
    public BleListener listener;
    /**
     * Volatile so that a cancel() call from another thread is seen by the uploadFirmware and
     * writePairCodes loops, which test it before each block or code.
     */
    public volatile boolean cancelled;
    /**
     * Filled from byte 7 of the version reply in initSession; hardwareVersion comes from byte 6
     * and also caps the requested MTU.
     */
    public int firmwareVersion;
    public int hardwareVersion;
    /**
     * Built at the end of initSession; uploadFirmware refuses to run while it is null and takes
     * its chunkSize and bufferSize from it.
     */
    public PacketConfig transferParams;
    /**
     * The one outstanding request, read and replaced only while holding this object's lock; a
     * newer sendAndWait overwrites it.
     */
    public PendingRequest pendingRequest;
    /**
     * mtu keeps the raw value returned by requestMtu, while the client receives a clamped copy;
     * mode defaults to 1 until byte 8 of a version reply overwrites it.
     */
    public int mtu, mode = 1;
    public volatile long progressValue, stateValue;
    /**
     * Last percentage reported by uploadFirmware, used to skip reports that advance by less than 2
     * points.
     */
    public int lastProgress = -1;

    public DeviceController(BleGattClient connection) {
        this.connection = connection;
        // Stores a back-reference to this controller on the client.
        connection.session = this;
    }

    public final BitReader pair(String pairingCode) {
        try {
            if (!AppHelper.isHexColor(pairingCode)) throw new Exception("配件码须为 6 位十六进制");

            try {
                ensureReady();
                byte[] packet = ViewDragUtils.wrapPacket(0x40, AppHelper.parseConfigBytes(pairingCode));
                // Reply 0x41 must arrive within 10 s and be at least 17 bytes for parseReply; any
                // failure here falls into the single retry below.
                return parseReply(sendAndWait(0x41, 10000, new WriteTask(this, packet, 6)));
            } catch (Exception firstError) {
                firstError.getMessage();
                try {
                    // The retry forces the full initSession path whenever notifyFilter is set,
                    // instead of only re-enabling the serial channel.
                    reconnect(true);
                    byte[] packet = ViewDragUtils.wrapPacket(0x40, AppHelper.parseConfigBytes(pairingCode));
                    return parseReply(sendAndWait(0x41, 10000, new WriteTask(this, packet, 6)));
                } catch (Exception retryError) {
                    // Prefers the retry's message and falls back to the first error's message when
                    // the retry's is null, keeping the retry as the cause.
                    throw new Exception(retryError.getMessage() != null ? retryError.getMessage() : firstError.getMessage(), retryError);
                }
            }
        } catch (Throwable throwable) {
            // Throwing the result lets the compiler treat this path as ending; the checked
            // exception escapes undeclared.
            throw rethrow(throwable);
        }
    }

    public final void cancel() {
        cancelled = true;
        PendingRequest waiting;
        synchronized (this) {
            waiting = pendingRequest;
            pendingRequest = null;
        }
        // The latch is released outside the lock; the waiting sendAndWait then finds no stored
        // result and throws, unless a reply was already stored.
        if (waiting != null) ((CountDownLatch) waiting.latch).countDown();
    }

    public final void reconnect(boolean forceScan) throws Exception {
        BleGattClient bleGatt = connection;
        if (!bleGatt.connected) {
            throw new Exception("");
        }
        // If any of the three setup-channel filters is missing, the GATT is closed first.
        if (bleGatt.notifyFilter == null || bleGatt.notifyFilter.isEmpty()
                || bleGatt.characteristicFilter == null || bleGatt.characteristicFilter.isEmpty()
                || bleGatt.writeFilter == null || bleGatt.writeFilter.isEmpty()) {
            bleGatt.closeGatt();
        }
        boolean hasSerialFilters = bleGatt.serviceUuid != null && !bleGatt.serviceUuid.isEmpty()
                && bleGatt.characteristicUuid != null && !bleGatt.characteristicUuid.isEmpty()
                && bleGatt.readFilter != null && !bleGatt.readFilter.isEmpty();
        // A quick path that re-enables notifications on the serial channel
        // (serviceUuid/readFilter) and switches to writeType 2, with a 100 ms pause; forceScan
        // always skips it.
        if (!forceScan && hasSerialFilters) {
            bleGatt.enableNotificationAsync(bleGatt.serviceUuid, bleGatt.readFilter);
            bleGatt.writeType = 2;
            Thread.sleep(100);
            return;
        }
        if (bleGatt.notifyFilter != null && !bleGatt.notifyFilter.isEmpty()) {
            initSession();
            return;
        }
        // Neither the serial filters (when allowed) nor notifyFilter are usable, so there is no
        // way to reconnect.
        throw new Exception("");
    }

    public final void initSession() throws Exception {
        BleGattClient bleGatt = connection;
        if (!bleGatt.connected || bleGatt.notifyFilter == null || bleGatt.notifyFilter.isEmpty()) {
            throw new Exception("");
        }

        // The version exchange runs on the characteristicFilter/writeFilter channel with writeType
        // 1; the later steps move to the serial channel.
        bleGatt.enableNotificationAsync(bleGatt.characteristicFilter, bleGatt.writeFilter);
        bleGatt.writeType = 1;

        reportStep(1);
        byte[] versionReply = sendAndWait(0x02, 8000, new Listener(17, this));
        // Bytes 6 to 8 are read below, so 12 bytes is the minimum accepted length.
        if (versionReply.length < 12) {
            throw new Exception("");
        }
        hardwareVersion = versionReply[6] & 0xFF;
        firmwareVersion = versionReply[7] & 0xFF;
        mode = versionReply[8] & 0xFF;

        reportStep(3);
        // This first config is built with an MTU of 0 only to supply bufferSize and bufferCount
        // for the 0x04 exchange; transferParams is rebuilt after MTU negotiation.
        PacketConfig config = ViewDragUtils.createPacketConfig(hardwareVersion, firmwareVersion, 0);
        bleGatt.refreshGattCache();
        bleGatt.enableNotificationAsync(bleGatt.serviceUuid, bleGatt.readFilter);
        bleGatt.writeType = 2;
        Thread.sleep(150);

        sendAndWait(0x04, 5000, new NoOpClickListener(config.bufferSize, config.bufferCount, this));
        reportStep(4);

        // Example: hardwareVersion 200 and requestMtu returning 185 give packetMtu min(200, 185) =
        // 185, client mtu 185 and requestedMtu 185. A result below 23, such as 0, leaves packetMtu
        // at 200, sets the client mtu to 0 and requestedMtu to 200.
        int requestedMtu = Math.min(hardwareVersion, 247);
        mtu = bleGatt.requestMtu(requestedMtu, 5000);
        int packetMtu = mtu >= 23 ? Math.min(requestedMtu, Math.min(mtu, 247)) : requestedMtu;
        bleGatt.mtu = mtu >= 23 ? Math.min(mtu, 512) : 0;

        // Uses the raw negotiated mtu, not the value clamped to 512 or 247.
        transferParams = ViewDragUtils.createPacketConfig(hardwareVersion, firmwareVersion, mtu);
        bleGatt.requestedMtu = packetMtu > 0 ? Math.min(packetMtu, Math.min(hardwareVersion, 247)) : Math.min(hardwareVersion, 247);
    }

    public final void playTrack(int desiredTrack, byte[] genre) {
        try {
            if (desiredTrack < 1) throw new Exception("曲目索引无效");
            int track = desiredTrack - 1;
            // Accepted input is 1 to 170, matching the 170 three-byte slots read from the table.
            if (track < 0 || track > 169) throw new Exception("播放索引无效");

            if (genre != null && genre.length >= 512) {
                int chunk = track * 3;
                // Each slot is a 24-bit little-endian value at offset track*3; a table shorter
                // than 512 bytes skips this lookup entirely.
                int flags = (genre[chunk] & 0xFF) | ((genre[chunk + 1] & 0xFF) << 8) | ((genre[chunk + 2] & 0xFF) << 16);
                // Empty slot: treat the index as the n-th non-empty slot of the table
                if (flags == 0) {
                    ArrayList<Integer> fileIds = new ArrayList<>();
                    for (int fileIndex = 0; fileIndex <= 169; fileIndex++) {
                        int pos = fileIndex * 3;
                        if (pos + 2 >= 512) break;
                        int fileFlags = (genre[pos] & 0xFF) | ((genre[pos + 1] & 0xFF) << 8) | ((genre[pos + 2] & 0xFF) << 16);
                        if (fileFlags != 0) fileIds.add(fileIndex);
                    }
                    // Example: only slots 0 and 2 are non-zero and desiredTrack is 2, so track 1
                    // reads 0, fileIds is [0, 2], track becomes 2 and cardTrack 3.
                    if (desiredTrack > fileIds.size()) throw new Exception("找不到可播放的曲目");
                    track = fileIds.get(track);
                }
            }

            int cardTrack = track + 1;

            // With a table present, reconnect(false) may take the quick serial path, and there is
            // no retry on failure.
            if (genre != null) {
                reconnect(false);
                selectTrack(cardTrack);
                return;
            }

            try {
                ensureReady();
                selectTrack(cardTrack);
            } catch (Exception firstError) {
                firstError.getMessage();
                try {
                    reconnect(true);
                    selectTrack(cardTrack);
                } catch (Exception retryError) {
                    throw new Exception(retryError.getMessage() != null ? retryError.getMessage() : firstError.getMessage(), retryError);
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void connect(String serial) {
        try {
            Exception lastError = null;
            BleGattClient bleGatt = connection;
            bleGatt.serviceFilter = serial;
            // Up to three attempts; later ones first drop the link and wait 700 ms, then 1400 ms,
            // before connecting again.
            for (int attempt = 0; attempt < 3; attempt++) {
                if (attempt > 0) {
                    try {
                        bleGatt.disconnect();
                    } catch (Exception ignored) {
                    }
                    try {
                        Thread.sleep(700L * attempt);
                    } catch (Exception sleepFailure) {
                        // An interrupted wait skips that attempt's connect but is remembered as
                        // the error to throw.
                        lastError = sleepFailure;
                        continue;
                    }
                }
                try {
                    bleGatt.connectAsync(serial, true);
                    // A short settle delay after connectAsync before the GATT is closed and the
                    // cache refreshed; refresh and MTU failures below are ignored, so only connect
                    // or notification errors cause a retry.
                    Thread.sleep(attempt == 0 ? 350 : 500);
                    bleGatt.closeGatt();
                    try {
                        bleGatt.refreshGattCache();
                    } catch (Exception refreshFailure) {
                        refreshFailure.getMessage();
                    }
                    bleGatt.enableNotificationAsync(bleGatt.characteristicFilter, bleGatt.writeFilter);
                    bleGatt.writeType = 1;
                    try {
                        bleGatt.requestMtu(247, 3000);
                    } catch (Exception mtuFailure) {
                        mtuFailure.getMessage();
                    }
                    Thread.sleep(150);
                    return;
                } catch (Exception connectFailure) {
                    lastError = connectFailure;
                    connectFailure.getMessage();
                }
            }
            // lastError is null only if the loop never ran, so the fallback message covers that
            // case.
            throw lastError != null ? lastError : new Exception("蓝牙未就绪，请重新连接设备后再试");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void ensureReady() throws Exception {
        BleGattClient bleGatt = connection;
        if (!bleGatt.connected) throw new Exception("");
        if (bleGatt.notifyFilter == null || bleGatt.notifyFilter.isEmpty() || bleGatt.characteristicFilter == null || bleGatt.characteristicFilter.isEmpty()) {
            bleGatt.closeGatt();
        }
        // The cache is refreshed when any serial-channel identifier is missing, and
        // characteristicUuid is checked again afterwards.
        if (bleGatt.serviceUuid == null || bleGatt.serviceUuid.isEmpty() || bleGatt.characteristicUuid == null || bleGatt.characteristicUuid.isEmpty() || bleGatt.readFilter == null || bleGatt.readFilter.isEmpty()) {
            bleGatt.refreshGattCache();
        }
        if (bleGatt.characteristicUuid == null || bleGatt.characteristicUuid.isEmpty()) {
            throw new Exception("未找到播放通道，请先完成一次固件更新");
        }
        bleGatt.enableNotificationAsync(bleGatt.serviceUuid, bleGatt.readFilter);
        bleGatt.writeType = 2;
        // Gives the notification enable time to take effect before the caller's first write.
        Thread.sleep(200);
    }

    public final void reportStep(int step) {
        reportProgress(step, progressValue);
    }

    public final void reportProgress(int step, long progress) {
        // Negative progress is stored as 0, the step is clamped to 0–100, and stateValue is
        // clamped to at least 0.
        progressValue = Math.max(0L, progress);
        // The listener is read once into a local so that a concurrent change between the null
        // check and the call cannot cause a NullPointerException.
        BleListener l = listener;
        if (l != null) l.onStatus(Math.max(0, Math.min(100, step)), progressValue, Math.max(0L, stateValue));
    }

    public final void writePairCodes(List pairCodes) {
        try {
            BleGattClient bleGatt = connection;
            bleGatt.enableNotificationAsync(bleGatt.serviceUuid, bleGatt.readFilter);
            bleGatt.writeType = 2;
            ArrayList<PairingCode> pending = new ArrayList<>();
            for (Object pairObj : pairCodes) {
                PairingCode pair = (PairingCode) pairObj;
                // Only entries whose valid flag is false are sent; the rest are skipped.
                if (!pair.valid) pending.add(pair);
            }

            for (int index = 0, count = pending.size(); index < count; index++) {
                if (cancelled) throw new Exception("");
                // A null code becomes empty, so it fails the empty check instead of throwing a
                // NullPointerException.
                String code = (pending.get(index).code != null ? pending.get(index).code : "").trim();
                if (code.isEmpty()) throw new Exception("配件缺少配对码");
                byte[] configData;
                try {
                    configData = AppHelper.parseConfigBytes(code);
                } catch (IllegalArgumentException invalidCode) {
                    // Rewraps a parse failure as a checked Exception with the same message, or an
                    // empty one when there is none.
                    throw new Exception(invalidCode.getMessage() != null ? invalidCode.getMessage() : "");
                }
                byte[] packet = ViewDragUtils.wrapPacket(0x40, configData);
                // A non-zero code from the parsed 0x41 reply stops the loop, so later codes are
                // not sent.
                int status = parseReply(sendAndWait(0x41, 10000, new WriteTask(this, packet, 1))).code;
                if (status != 0) throw new Exception(AppHelper.getMessageForCode(status));
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void selectTrack(int trackIndex) throws Exception {
        // The track number goes in the first payload byte, so values up to 255 fit; 170 is sent as
        // 0xAA.
        byte[] frame = ViewDragUtils.wrapPacket(0x36, new byte[]{(byte) trackIndex, 0, 0});
        byte[] reply;
        try {
            // A timeout or send failure becomes an empty reply, and an empty reply yields status
            // 0, so a missing 0x37 reply counts as accepted.
            reply = sendAndWait(0x37, 400, new WriteTask(this, frame, 4));
        } catch (Exception e) {
            e.getMessage();
            reply = new byte[]{};
        }
        int status = reply.length >= 7 ? (reply[6] & 0xFF) : 0;
        // Only status 0 or 1 in reply byte 6 is accepted.
        if (status != 0 && status != 1) throw new Exception("");
    }

    public final void disconnectQuietly() {
        BleGattClient bleGatt = connection;
        if (bleGatt.connected) {
            try {
                ensureReady();
                // Sends 0x36 with an empty payload and waits up to 3 s for 0x37; every error is
                // swallowed.
                byte[] frame = ViewDragUtils.wrapPacket(0x36, new byte[]{});
                sendAndWait(0x37, 3000, new WriteTask(this, frame, 5));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public final void uploadFirmware(byte[] firmware, ArrayList audioFiles) throws Exception {
        if (transferParams == null) throw new Exception("");
        BleGattClient bleGatt = connection;
        bleGatt.enableNotificationAsync(bleGatt.serviceUuid, bleGatt.readFilter);
        bleGatt.writeType = 2;
        audioFiles.size();
        int len = firmware.length;
        int totalBlocks = (int) Math.ceil((double) firmware.length / transferParams.chunkSize);
        // CRC-32 (reflected, polynomial 0xEDB88320) of the image
        long crc = 0xFFFFFFFFL;
        for (byte value : firmware) {
            crc ^= (value & 0xFF);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc >>> 1) ^ ((crc & 1L) != 0 ? 0xEDB88320L : 0L);
            }
        }
        crc = (crc ^ 0xFFFFFFFFL) & 0xFFFFFFFFL;
        byte[] startFrame = ViewDragUtils.wrapPacket(0x30, new byte[]{});
        // checkReply rejects a 0x31 reply shorter than 7 bytes or with byte 6 equal to 0.
        checkReply(sendAndWait(0x31, 5000, new WriteTask(this, startFrame, 3)), "", 0x31);
        int chunkSize = transferParams.chunkSize;
        int blockCount = (int) Math.ceil((double) firmware.length / chunkSize);
        Math.min(hardwareVersion, 247);
        int payloadSize = transferParams.bufferSize;
        System.currentTimeMillis();
        byte[] fullPacket = new byte[chunkSize + 10];
        byte[] sharedPacket = null;
        int offset = 0;
        // offset counts blocks, not bytes; block numbers sent to writeAudioPacket start at 1.
        while (offset < blockCount) {
            if (cancelled) throw new Exception("");
            int payloadOffset = offset * chunkSize;
            int payloadLen = Math.min(chunkSize, firmware.length - payloadOffset);
            byte[] packet;
            if (payloadLen == chunkSize) {
                int totalLen = ViewDragUtils.writeAudioPacket(offset + 1, firmware, payloadOffset, fullPacket, payloadLen);
                // fullPacket is reused for every full block, but it is only rewritten after
                // sendAndWait has returned for the previous block.
                packet = totalLen != fullPacket.length ? Arrays.copyOf(fullPacket, totalLen) : fullPacket;
            } else {
                // Only the final short block lands here. Example: 1000 bytes with chunkSize 180
                // give 6 blocks, the last carrying 100 bytes in a 110-byte buffer.
                if (sharedPacket == null || sharedPacket.length < payloadLen + 10) sharedPacket = new byte[payloadLen + 10];
                int totalLen = ViewDragUtils.writeAudioPacket(offset + 1, firmware, payloadOffset, sharedPacket, payloadLen);
                packet = totalLen != sharedPacket.length ? Arrays.copyOf(sharedPacket, totalLen) : sharedPacket;
            }
            // Each block gets up to three tries with a 200 ms pause between them; the first block
            // waits longer (3.5 s) for its 0x33 reply.
            for (int retry = 0; retry < 3; retry++) {
                long timeout = offset == 0 ? 3500 : 2000;
                try {
                    sendAndWait(0x33, timeout, new WriteTask(this, packet, 0));
                    break;
                } catch (Exception writeError) {
                    if (retry + 1 >= 3) throw writeError;
                    Thread.sleep(200);
                }
            }
            int blockNo = offset + 1;
            // Maps blocks onto 6–98 percent. Example: with 50 blocks, block 1 gives 6 + 1.84,
            // which is 7, and block 50 gives 98.
            int progress = 6 + (int) (blockNo * 92 / (double) blockCount);
            // The last block may be short, so bytes sent are capped at the image length, for
            // example min(6*180, 1000) = 1000.
            long sent = Math.min((long) blockNo * chunkSize, firmware.length);
            // The first and last blocks are always reported; in between, a report is made only
            // after progress gains 2 points.
            if (offset == 0 || blockNo >= blockCount || progress - lastProgress >= 2) {
                lastProgress = progress;
                reportProgress(Math.min(progress, 98), sent);
            }
            offset = blockNo;
        }
        System.currentTimeMillis();
        byte[] endFrame = ViewDragUtils.wrapPacket(0x34, new byte[]{});
        // For 0x35, checkReply accepts a short reply, byte 6 equal to 1, or bytes 6–7 equal to
        // 0x0088.
        checkReply(sendAndWait(0x35, 5000, new WriteTask(this, endFrame, 2)), "", 0x35);
        reportProgress(100, firmware.length);
    }

    // Registers the pending request before sending so that an early reply is not missed
    public final byte[] sendAndWait(int responseCommand, long timeoutMillis, Job action) throws Exception {
        // The slot is completed elsewhere by filling request.result and counting down
        // request.latch; cancel() releases it without a result.
        PendingRequest request = new PendingRequest(responseCommand, 12);
        synchronized (this) {
            pendingRequest = request;
        }
        try {
            action.run();
            // A timeout throws with the expected reply code in hex.
            if (!((CountDownLatch) request.latch).await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new Exception("" + Integer.toHexString(responseCommand) + "");
            }
            byte[] response = (byte[]) ((AtomicReference) request.result).get();
            if (response == null) throw new Exception("");
            return response;
        } finally {
            synchronized (this) {
                // Only clears the slot if it still holds this request, so a newer request
                // registered meanwhile is not wiped.
                if (pendingRequest == request) pendingRequest = null;
            }
        }
    }

    public static BitReader parseReply(byte[] packet) throws Exception {
        if (packet.length < 17) throw new Exception("");
        // Needs 17 bytes: byte 6, the eight bytes 8–15, byte 7 and byte 16 are handed to BitReader
        // in that order.
        return new BitReader(packet[6] & 0xFF, Arrays.copyOfRange(packet, 8, 16), packet[7] & 0xFF, packet[16] & 0xFF);
    }

    public static void checkReply(byte[] packet, String failure, int command) throws Exception {
        if (packet.length < 7) {
            // For the end-of-transfer code 0x35, a missing or short reply is accepted as success.
            if (command == 0x35) return;
            throw new Exception(failure.concat(""));
        }
        if (command == 0x35) {
            int state = (packet[6] & 0xFF) << 8;
            if (packet.length >= 8) state |= (packet[7] & 0xFF);
            // Example: bytes 00 88 give state 0x0088 and pass before the byte-6-equals-0 rejection
            // below, so this test must stay first.
            if (state == 0x0088 || (packet[6] & 0xFF) == 1) return;
            if ((packet[6] & 0xFF) == 0) throw new Exception(failure);
            Integer.toHexString(packet[6] & 0xFF);
            throw new Exception(failure);
        }
        // For other commands, only a zero byte 6 counts as failure.
        if ((packet[6] & 0xFF) == 0) throw new Exception(failure);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass through;
        // the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
