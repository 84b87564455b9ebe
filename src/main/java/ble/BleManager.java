/*
 * Manages one Bluetooth LE link: scanning, connecting over GATT, sending hex-framed packets in
 * 20-byte chunks, running blocking request/response commands on a second channel, and turning
 * notifications back into frames for UI listeners. Queued writes go through enqueueWrite, which
 * feeds writeNextChunk; each completion reaches onWriteComplete, which schedules the next chunk
 * after a short delay. Blocking commands go through sendCommand, which serialises callers on
 * commandLock and waits on latches that writeAndAwait arms. Incoming bytes go from onDataReceived
 * into assembleFrame and then to dispatchFrame. Auto-send ties these paths together: a flagged
 * chunk that succeeds sets waitingForFirstReply, the next notification sets firstReplyReceived,
 * and from then on sendHex switches its write type.
 */
package ble;

import app.mall.TaskRunner;

import app.ui.handlers.BleScanCallback;
import app.ui.handlers.ActionBroadcastReceiver;

import tasks.ActivityTask;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AppUtils;
import app.core.ResultUiTask;

import app.ble.GattCallback;
import app.ble.ScanResultRunnable;

import app.bridge.ActionWrapper;

import app.camera.preview.ViewDragUtils;

import app.util.ConfigStore;

import app.image.CornerTransform;

import app.api.ApiClient;

import app.compat.ReceiverCompat;

public final class BleManager {

    public static final UUID SERVICE_UUID =
            UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_UUID =
            UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_UUID =
            UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    public static final UUID CCC_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Two-byte prefix that buildFrame puts on outgoing frames and that assembleFrame looks for to
     * start a new incoming frame.
     */
    public static final byte[] HEADER = new byte[]{(byte)0x5A, (byte)0x6B};

    // Write types of a queued chunk
    private static final int TYPE_LEGACY = 1;
    /**
     * TYPE_RN_DEFAULT chunks are written with a response, and only the last chunk of each queued
     * payload gets the ack flag set.
     */
    private static final int TYPE_RN_DEFAULT = 2;
    /**
     * TYPE_RN_125K chunks are written with a response and get retried on failure; see
     * onWriteComplete.
     */
    private static final int TYPE_RN_125K = 3;

    // Priorities of a queued chunk; rocker chunks replace older rocker chunks
    private static final int PRIORITY_NORMAL = 1;
    /**
     * Queuing a PRIORITY_ROCKER payload first removes every rocker chunk still waiting, so only
     * the newest rocker input gets sent.
     */
    private static final int PRIORITY_ROCKER = 2;

    // Connection states
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    /**
     * isConnected also counts states 3 and 4 as connected, but only STATE_READY allows queued
     * writes and triggers auto-send.
     */
    private static final int STATE_READY = 5;
    private static final int STATE_DISCONNECTING = 6;

    private static final int SCAN_DURATION_MS = 10000;
    private static final int CONNECTION_TIMEOUT_MS = 15000;

    private static final int MAX_COMMAND_RETRY = 3;

    private static final long WRITE_LOCK_TIMEOUT_MS = 2000L;
    private static final long RESPONSE_WAIT_MS = 300L;
    private static final long NOTIFY_ENABLE_WAIT_MS = 2500L;
    private static final long BASE_COMMAND_WAIT_MS = 800L;

    /**
     * Raw range that dispatchFrame maps linearly onto 0..100 percent, clamping values outside it.
     */
    static final int RSSI_MIN = 1424;
    static final int RSSI_MAX = 2001;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile BleManager instance;

    public final Context appContext;
    public final Handler mainHandler;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner leScanner;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic altCharacteristic;
    public BluetoothGattCharacteristic commandCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Shared with the GATT callback thread and with blocking callers of sendCommand, hence
     * volatile.
     */
    public volatile boolean notifyEnabled = false;
    public volatile boolean writeInProgress = false;
    public volatile boolean servicesDiscovered = false;

    /**
     * Held for the whole retry loop of sendCommand, so only one command is in flight at a time.
     */
    public final Object commandLock = new Object();
    public CountDownLatch writeDoneLatch;
    public CountDownLatch responseLatch;
    /**
     * writeStatus stays at -1 until a write result is recorded; writeAndAwait treats anything
     * other than GATT_SUCCESS as a failure.
     */
    public volatile int writeStatus = -1;
    public volatile int pendingCommand = -1;
    public volatile byte[] responseBytes;

    public String targetAddress;
    public String deviceName;
    public boolean scanning = false;
    public GattListener scanListener;
    public int retryAttempts = 0;
    public app.core.TaskRunner timeoutTask;
    public boolean autoReconnect = true;

    public int currentWriteMode = 0;
    public int currentMode = PRIORITY_NORMAL;
    public byte[] currentChunk;
    public int retryCount;
    public boolean currentAckRequired;
    public boolean currentFlagged;

    /**
     * Pending 20-byte chunks, guarded by its own monitor; writing is true while one chunk is on
     * the air.
     */
    public final LinkedList<WriteRequest> writeQueue = new LinkedList<>();
    public boolean writing = false;
    // Chunks still queued of the rocker frame that has started sending, and chunk count of the newest rocker frame
    private int rockerChunksLeft = 0;
    private int rockerFrameChunks = 0;

    public final Object queueLock = new Object();
    /**
     * Last frame accepted by sendHex, compared against so an identical frame is not queued twice
     * in a row.
     */
    public byte[] lastPayload;
    public byte[] cachedBytes;
    public volatile String lastWriteLog;

    public volatile boolean autoSendEnabled = false;
    public String autoSendPayload = "";
    public boolean waitingForFirstReply = false;
    public boolean firstReplyReceived = false;

    /**
     * Partial incoming frame plus the payload length read from its header; both go back to null
     * once a frame is dispatched or parsing fails.
     */
    public byte[] rxBuffer;
    public Integer expectedFrameLength;

    public CornerTransform rssiListener;
    public ActionWrapper touchHandler;

    public ConnectionListener stateListener;

    public final ArrayList<String> scanResults = new ArrayList<>();
    public final HashMap<String, String> scanDevices = new HashMap<>();

    public BleScanCallback leScanCallback;
    public int connectionState = STATE_DISCONNECTED;

    public final ConnectionTask scanTimeoutTask = new ConnectionTask(this, 3);

    public final ConnectionTask connectTimeoutTask = new ConnectionTask(this, 4);

    public final GattCallback gattCallback;

    /**
     * Uses the application context, so the singleton never holds on to an activity; receiver
     * registration errors are swallowed, and the manager still works without adapter-state
     * broadcasts.
     */
    public BleManager(@NonNull Context context) {
        ActionBroadcastReceiver bleReceiver = new ActionBroadcastReceiver(6, this);
        this.gattCallback = new GattCallback(1, this);
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
            if (bluetoothAdapter != null) leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        try {
            IntentFilter bleFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 registration goes through ReceiverCompat.register instead of
                // calling the context directly.
                ReceiverCompat.register(appContext, bleReceiver, bleFilter);
            } else {
                appContext.registerReceiver(bleReceiver, bleFilter);
            }
        } catch (Exception ignored) { }
        isBluetoothEnabled();
    }

    /**
     * Double-checked locking: the unsynchronised read is the fast path, and the second check
     * inside the lock stops two threads from each building an instance.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) instance = new BleManager(context);
            }
        }
        return instance;
    }

    public final boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * The listener is stored before any checks, so it is replaced even when the scan does not
     * start. Starting is skipped while ScanGate is blocked, Bluetooth is off, no scanner exists or
     * a scan is already running. Result collections are cleared at the start of each scan, and
     * scanTimeoutTask is posted to run SCAN_DURATION_MS (10 s) later.
     */
    public final void startScan(GattListener listener) {
        this.scanListener = listener;
        if (ScanGuard.enabled.get()) return;
        if (!isBluetoothEnabled()) return;
        if (leScanner == null) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (leScanner == null) return;
        }
        if (scanning) return;

        scanResults.clear();
        scanDevices.clear();
        scanning = true;
        leScanCallback = new BleScanCallback(2, this);

        ScanSettings settings = com.bumptech.glide.c_2.lowLatencyScanSettings();
        leScanner.startScan(null, settings, leScanCallback);
        mainHandler.postDelayed(scanTimeoutTask, SCAN_DURATION_MS);
    }

    /**
     * Removing scanTimeoutTask first stops a scan that was stopped by hand from being handled a
     * second time by the timer. The listener is told through a task posted to the main thread.
     */
    public final void stopScan() {
        mainHandler.removeCallbacks(scanTimeoutTask);
        if (leScanner != null && scanning && leScanCallback != null) {
            try { leScanner.stopScan(leScanCallback); } catch (Exception ignored) { }
            scanResults.size();
        }
        scanning = false;
        if (scanListener != null) mainHandler.post(new ConnectionTask(this, 5));
    }

    /**
     * A name that is blank or equals "Unknown" (ignoring case) is stored as null, so later naming
     * falls back to the device or saved settings. Any running scan is stopped and any old GATT is
     * closed first, so only one connection exists.
     */
    public final void connect(@NonNull String address, @Nullable String preferredName) {
        if (!isBluetoothEnabled()) { reportError("蓝牙未开启"); return; }
        if (address == null || address.isEmpty()) {
            reportError("设备地址为空");
            return;
        }
        if (scanning) stopScan();
        if (gatt != null) closeGatt();

        targetAddress = address;
        if (preferredName == null) this.deviceName = null;
        else {
            String t = preferredName.trim();
            this.deviceName = t.isEmpty() || "Unknown".equalsIgnoreCase(t) ? null : t;
        }
        retryAttempts = 0;
        connectGatt(address);
    }

    /**
     * The state becomes CONNECTING before the device lookup, so a failed lookup moves it back to
     * DISCONNECTED. The 15 s connectTimeoutTask is posted before connectGatt, and
     * autoConnect=false with TRANSPORT_LE asks for a direct LE connection.
     */
    public final void connectGatt(@NonNull String address) {
        setConnectionState(STATE_CONNECTING);
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) { reportError("无法获取远程设备"); setConnectionState(STATE_DISCONNECTED); return; }
        mainHandler.postDelayed(connectTimeoutTask, CONNECTION_TIMEOUT_MS);
        gatt = device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * autoReconnect is cleared first, so whatever handles the coming disconnect does not
     * reconnect. With a GATT the state only moves to DISCONNECTING here; without one it goes
     * straight to DISCONNECTED.
     */
    public final void disconnect() {
        autoReconnect = false;
        cancelTimeout();
        mainHandler.removeCallbacks(connectTimeoutTask);
        if (gatt != null) {
            setConnectionState(STATE_DISCONNECTING);
            gatt.disconnect();
        } else setConnectionState(STATE_DISCONNECTED);
    }

    public final void stopAutoReconnect() { autoReconnect = false; cancelTimeout(); }

    /**
     * The hex is stripped of separators and upper-cased. Turning auto-send off stores an empty
     * payload, and every call resets the first-reply handshake. When already ready with a
     * non-empty payload, ConnectionTask mode 6 is posted at once instead of waiting for the next
     * READY transition.
     */
    public final void setAutoSend(@Nullable String hex, boolean enabled) {
        String normalized = "";
        if (hex != null && !hex.isEmpty()) normalized = hex.replaceAll("[\\s-:,]", "").toUpperCase(Locale.US);
        autoSendEnabled = enabled;
        autoSendPayload = enabled ? normalized : "";
        waitingForFirstReply = false;
        firstReplyReceived = false;
        if (isReady() && autoSendEnabled && !autoSendPayload.isEmpty()) mainHandler.post(new ConnectionTask(this, 6));
    }

    /**
     * Malformed hex returns quietly. The frame is checked and queued under queueLock, so two
     * callers cannot both pass the duplicate check with the same frame.
     */
    public final void sendHex(@NonNull String hex, boolean forceResponse, boolean allowDedup) {
        if (hex == null || hex.isEmpty()) return;
        byte[] data = hexToBytes(hex);
        if (data == null || data.length == 0) { "HEX 格式错误: ".concat(hex); return; }
        byte[] frame = buildFrame(data);
        if (frame.length == 0) return;
        synchronized (queueLock) {
            // Unless forceResponse is set, a frame byte-for-byte equal to the last accepted one is
            // dropped; the length check is a quick reject before Arrays.equals.
            if (!forceResponse && lastPayload != null && lastPayload.length == frame.length) {
                if (Arrays.equals(lastPayload, frame)) return;
            }
            if (!isReady() || writeCharacteristic == null) return;
            String frameHex = bytesToHex(frame);
            // Writes without response (TYPE_LEGACY) until auto-send has seen its first reply, then
            // with response and retries (TYPE_RN_125K).
            int writeMode = (autoSendEnabled && firstReplyReceived) ? TYPE_RN_125K : TYPE_LEGACY;
            enqueueWrite(frame, writeMode, allowDedup ? PRIORITY_ROCKER : PRIORITY_NORMAL, false, false);
            // Updated only after a successful enqueue, so frames rejected because the link was not
            // ready do not block a later identical send.
            lastPayload = Arrays.copyOf(frame, frame.length);
        }
    }

    // Splits data into 20-byte chunks and queues them at the front or the back of the write queue
    public final void enqueueWrite(byte[] data, int mode, int writeAs, boolean front, boolean ackRequired) {
        if (data == null || data.length == 0) return;
        // Holding the writeQueue monitor during rocker removal and insertion keeps the queue
        // consistent with writeNextChunk, which polls under the same monitor.
        synchronized (writeQueue) {
            if (writeAs == PRIORITY_ROCKER) {
                int keep = rockerChunksLeft;
                Iterator<WriteRequest> it = writeQueue.iterator();
                while (it.hasNext()) if (it.next().count == PRIORITY_ROCKER) { if (keep > 0) keep--; else it.remove(); }
                rockerFrameChunks = (data.length + 19) / 20;
            }
            // Chunks are collected first and then pushed with addFirst in reverse order, so they
            // sit at the head in their original order. Example: 45 bytes gives chunks of 20, 20
            // and 5, added as 5, then 20, then 20, leaving 20, 20, 5 at the front.
            if (front) {
                ArrayList<byte[]> chunks = new ArrayList<>();
                int idx = 0;
                while (idx < data.length) {
                    int next = Math.min(idx + 20, data.length);
                    chunks.add(Arrays.copyOfRange(data, idx, next));
                    idx = next;
                }
                int total = chunks.size();
                for (int i = total - 1; i >= 0; i--) {
                    boolean ackFlag = (mode == TYPE_RN_DEFAULT && i == total - 1);
                    writeQueue.addFirst(new WriteRequest(chunks.get(i), mode, writeAs, ackFlag, ackRequired));
                }
            } else {
                // Ceiling division: 45 bytes gives (45+19)/20 = 3 chunks, so chunk index 2 is the
                // one flagged for TYPE_RN_DEFAULT.
                int total = (data.length + 19) / 20;
                int chunk = 0;
                int idx = 0;
                while (idx < data.length) {
                    int next = Math.min(idx + 20, data.length);
                    boolean ackFlag = (mode == TYPE_RN_DEFAULT && chunk == total - 1);
                    writeQueue.addLast(new WriteRequest(Arrays.copyOfRange(data, idx, next), mode, writeAs, ackFlag, ackRequired));
                    chunk++; idx = next;
                }
            }
        }
        // Called after every enqueue; it returns at once if a chunk is already being written, so
        // the queue drains one chunk per completion.
        writeNextChunk();
    }

    @SuppressLint("MissingPermission")
    public final void writeNextChunk() {
        // The writing flag makes this a one-at-a-time pump; it is cleared in onWriteComplete or
        // when no GATT or characteristic is available.
        if (writing) return;
        WriteRequest req;
        // An empty queue clears the per-chunk state so stale values do not affect the next delay
        // calculation.
        synchronized (writeQueue) {
            req = writeQueue.poll();
            if (req != null && req.count == PRIORITY_ROCKER) rockerChunksLeft = rockerChunksLeft > 0 ? rockerChunksLeft - 1 : Math.max(0, rockerFrameChunks - 1);
        }
        if (req == null) { clearWriteState(); return; }
        currentChunk = req.data;
        currentWriteMode = req.type;
        currentMode = req.count;
        currentAckRequired = req.withResponse;
        currentFlagged = req.reliable && req.withResponse;
        // TYPE_RN_125K starts with a count of 3, which onWriteComplete lowers on each failure: the
        // first write plus up to two repeats.
        retryCount = (req.type == TYPE_RN_125K) ? 3 : 0;
        writing = true;
        // Returns without completing the chunk when the link is gone; the polled chunk is not put
        // back.
        if (writeCharacteristic == null || gatt == null || currentChunk == null) { writing = false; return; }
        int writeType = (req.type == 1) ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        boolean submitted = writeCharacteristicData(writeType, currentChunk);
        String hex = bytesToHex(currentChunk);
        String logMsg = "writeChunk " + (submitted ? "submitted" : "failed") + " (" +
            (req.type == 1 ? "LEGACY_NO_RESPONSE" : req.type == 2 ? "RN_DEFAULT_WITH_RESPONSE" : req.type == 3 ? "RN_125K_WITH_RESPONSE" : "null") + "/" +
            (req.count == 1 ? "NORMAL" : req.count == 2 ? "ROCKER" : "null") +
            ", type=" + writeType + "): " + hex;
        if (!logMsg.equals(lastWriteLog)) lastWriteLog = logMsg;
        // Status 257 is passed for a write the stack refused, so the normal completion path runs,
        // retry included.
        if (!submitted) onWriteComplete(257);
    }

    @SuppressLint("MissingPermission")
    public final boolean writeCharacteristicData(int writeType, byte[] value) {
        if (gatt == null || writeCharacteristic == null || value == null) return false;
        if (Build.VERSION.SDK_INT >= 33) {
            return gatt.writeCharacteristic(writeCharacteristic, value, writeType) == BluetoothGatt.GATT_SUCCESS;
        }
        writeCharacteristic.setValue(value);
        writeCharacteristic.setWriteType(writeType);
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Called with a GATT status, where 0 is success. It decides whether to retry the current
     * chunk, clears the per-chunk state and posts ConnectionTask mode 2 after a delay chosen from
     * the finished chunk.
     */
    public final void onWriteComplete(int status) {
        boolean success = (status == 0);
        int writeMode = currentWriteMode;
        boolean flagged = currentFlagged;
        boolean ceGuard = (writeMode == TYPE_RN_DEFAULT && currentAckRequired);
        // A failed TYPE_RN_125K chunk keeps writing=true, so writeNextChunk cannot start another
        // chunk while the 50 ms repeat is pending. Example: retryCount 3, then 2 (repeat), then 1
        // (repeat), then 0 (give up).
        if (!success && writeMode == TYPE_RN_125K && currentChunk != null) {
            retryCount--;
            if (retryCount > 0) { writing = true; mainHandler.postDelayed(new ConnectionTask(this, 1), 50L); return; }
        }
        currentChunk = null; currentWriteMode = 0;
        retryCount = 0; currentAckRequired = false; currentFlagged = false; writing = false;
        // This is where the auto-send handshake starts; onDataReceived completes it on the next
        // notification.
        if (success && flagged && autoSendEnabled && !autoSendPayload.isEmpty()) waitingForFirstReply = true;
        long delayMs = 50L;
        // currentMode is not cleared above, so it still holds the finished chunk's priority.
        // Ack-flagged default chunks go on at once, rocker chunks wait 1–2 ms, and other chunks
        // use a delay from AppUtils.ordinalOf (result 2 gives 2 ms, 1 gives 1 ms, anything else 50
        // ms).
        if (ceGuard) delayMs = 0L;
        else if (currentMode == PRIORITY_ROCKER) delayMs = (writeMode == TYPE_RN_125K) ? 2L : 1L;
        else if (writeMode != 0) {
            int wt = AppUtils.ordinalOf(writeMode);
            delayMs = (wt == 2) ? 2L : (wt == 1) ? 1L : 50L;
        }
        mainHandler.postDelayed(new ConnectionTask(this, 2), delayMs);
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread: writeAndAwait waits for a
     * task it posts to the main looper. It first waits up to 2.5 s, polling every 30 ms, for
     * notifications, but goes on even if they never come on.
     */
    public final byte[] sendCommand(@NonNull byte[] command, long timeoutMs) {
        try {
            if (!isChannelReady()) throw new Exception("FF17 播控通道未就绪");
            if (!notifyEnabled) {
                requestNotifications();
                long end = System.currentTimeMillis() + NOTIFY_ENABLE_WAIT_MS;
                while (!notifyEnabled && System.currentTimeMillis() < end) {
                    try { Thread.sleep(30L); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); throw new Exception("已取消"); }
                }
            }
            // Each wait lasts at least 800 ms whatever the caller asks for.
            long waitMs = Math.max(BASE_COMMAND_WAIT_MS, timeoutMs);
            synchronized (commandLock) {
                Exception lastError = null;
                // Up to three attempts with linear backoff of 120, 240 and 360 ms. Command state
                // is reset between attempts so late callbacks cannot fill the next attempt's
                // latches. An interrupt restores the thread's flag and aborts.
                for (int attempt = 1; attempt <= MAX_COMMAND_RETRY; attempt++) {
                    try {
                        awaitIdle();
                        return writeAndAwait(command, waitMs);
                    } catch (InterruptedException ie) {
                        resetCommandState(); writeInProgress = false;
                        Thread.currentThread().interrupt(); throw new Exception("已取消");
                    } catch (Exception e) {
                        lastError = e;
                        e.getMessage();
                        resetCommandState(); writeInProgress = false;
                        long backoff = (long)attempt * 120L;
                        try { Thread.sleep(backoff); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); throw new Exception("已取消"); }
                    }
                }
                throw lastError != null ? lastError : new Exception("FF17 写入失败");
            }
        } catch (Throwable t) {
            // Rethrows checked and unchecked errors unchanged, so callers get the original
            // exception without a wrapper.
            throw sneakyThrow(t);
        }
    }

    /**
     * The latches and pendingCommand are set before the write is posted, so a callback that
     * arrives early still finds them ready. The timeout applies to scheduling and to write
     * completion separately, so the worst case is about twice timeoutMs plus 300 ms.
     */
    public final byte[] writeAndAwait(byte[] command, long timeoutMs) throws Exception {
        pendingCommand = 0x37;
        responseBytes = null;
        responseLatch = new CountDownLatch(1);
        writeDoneLatch = new CountDownLatch(1);
        writeStatus = -1;
        servicesDiscovered = false;
        byte[] copy = Arrays.copyOf(command, command.length);
        CountDownLatch postLatch = new CountDownLatch(1);
        boolean[] slot = new boolean[]{false};
        // The write is done on the main thread by TaskRunner; the caller only learns it was
        // scheduled once postLatch is counted down.
        mainHandler.post(new TaskRunner(this, slot, copy, postLatch, 23));
        if (!postLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) { writeInProgress = false; throw new Exception("FF17 写入调度超时"); }
        try {
            if (!writeDoneLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) { writeInProgress = false; throw new Exception("FF17 写入超时"); }
            if (writeStatus != BluetoothGatt.GATT_SUCCESS) { writeInProgress = false; throw new Exception("FF17 写入失败"); }
            // A successful write with no reply within 300 ms is not an error; the caller gets the
            // fixed 8-byte frame below.
            boolean gotResponse = responseLatch.await(RESPONSE_WAIT_MS, TimeUnit.MILLISECONDS);
            byte[] resp = responseBytes;
            if (!gotResponse || resp == null || resp.length == 0) {
                Integer.toHexString(0x37);
                // No reply arrived: answer with a synthetic acknowledgement frame
                byte[] mock = new byte[8];
                mock[0] = (byte)0x5A; mock[1] = (byte)0x6B; mock[2] = (byte)0xFF; mock[3] = (byte)0x00; mock[4] = (byte)0x01; mock[5] = (byte)0x37; mock[6] = (byte)0x00; mock[7] = (byte)0x00;
                return mock;
            }
            return Arrays.copyOf(resp, resp.length);
        } finally {
            // Always clears the latches and pending command, so a late notification cannot fill in
            // a reply for a command that has finished.
            resetCommandState();
        }
    }

    /**
     * Polls every 20 ms for up to 2 s until neither the chunk queue nor a descriptor or command
     * write is busy, then throws a "busy" error.
     */
    public final void awaitIdle() throws Exception {
        long end = System.currentTimeMillis() + Math.max(200L, WRITE_LOCK_TIMEOUT_MS);
        while (System.currentTimeMillis() < end) {
            if (!writing && !writeInProgress) return;
            try { Thread.sleep(20L); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); throw new Exception("已取消"); }
        }
        if (writing || writeInProgress) throw new Exception("蓝牙忙，请稍后重试");
    }

    @SuppressLint("MissingPermission")
    public final void enableNotifications(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        gatt.setCharacteristicNotification(characteristic, true);
        boolean isNotifyChar = isNotifyCharacteristic(characteristic);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
        // With no descriptor, the notify characteristic is treated as enabled anyway. Any other
        // characteristic marks the link READY and schedules another try for the notify one.
        if (descriptor == null) {
            writeInProgress = false;
            if (isNotifyChar) { notifyEnabled = true; }
            else { setConnectionState(STATE_READY); retryNotifyEnable(); }
            return;
        }
        writeInProgress = true;
        boolean ok;
        if (Build.VERSION.SDK_INT >= 33) {
            int res = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            ok = res == BluetoothGatt.GATT_SUCCESS;
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            ok = gatt.writeDescriptor(descriptor);
        }
        if (!ok) {
            writeInProgress = false;
            if (isNotifyChar) { notifyEnabled = false; }
            else { setConnectionState(STATE_READY); retryNotifyEnable(); }
        }
    }

    /**
     * Posts ConnectionTask mode 7 after 80 ms, only while the notify characteristic exists and is
     * not yet enabled.
     */
    public final void retryNotifyEnable() {
        if (notifyCharacteristic != null && !notifyEnabled) {
            mainHandler.postDelayed(new ConnectionTask(this, 7), 80L);
        }
    }

    /**
     * Runs the enabling task inline on the main thread and posts it otherwise, so GATT calls are
     * always made from the main looper.
     */
    public final void requestNotifications() {
        if (notifyCharacteristic == null || gatt == null || notifyEnabled) return;
        ActivityTask task = new ActivityTask(this, gatt, notifyCharacteristic, 9);
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else mainHandler.post(task);
    }

    // Reassembles notification chunks into whole frames (payload length + 6 bytes)
    public final void assembleFrame(@NonNull byte[] incoming) {
        // A chunk of 5 or more bytes that starts with HEADER starts a new frame and throws away
        // any partial one. Bytes 3–4 give the payload length, big-endian. Other chunks are added
        // only when a frame is already open and are dropped otherwise.
        if (incoming == null || incoming.length == 0) return;
        try {
            boolean isHeaderStart = incoming.length >= 5 && incoming[0] == HEADER[0] && incoming[1] == HEADER[1];
            if (isHeaderStart) {
                expectedFrameLength = ((incoming[3] & 0xFF) << 8) | (incoming[4] & 0xFF);
                rxBuffer = Arrays.copyOf(incoming, incoming.length);
            } else {
                if (rxBuffer == null) return;
                byte[] merged = new byte[rxBuffer.length + incoming.length];
                System.arraycopy(rxBuffer, 0, merged, 0, rxBuffer.length);
                System.arraycopy(incoming, 0, merged, rxBuffer.length, incoming.length);
                rxBuffer = merged;
            }
            if (rxBuffer == null || expectedFrameLength == null) return;
            // Example: length bytes 00 10 give 16, so 22 bytes are needed. A 20-byte chunk
            // followed by a 4-byte chunk makes 24 bytes, so the first 22 are dispatched.
            int totalLen = expectedFrameLength + 6;
            if (rxBuffer.length >= totalLen) {
                byte[] frame = Arrays.copyOfRange(rxBuffer, 0, totalLen);
                dispatchFrame(expectedFrameLength, frame);
                if (rxBuffer.length > totalLen) {
                    byte[] rest = Arrays.copyOfRange(rxBuffer, totalLen, rxBuffer.length);
                    // The buffer is cleared before the recursive call, so leftover bytes survive
                    // only if they themselves start with a header of 5 or more bytes. In the
                    // example the 2 extra bytes are dropped.
                    rxBuffer = null;
                    expectedFrameLength = null;
                    assembleFrame(rest);
                } else {
                    rxBuffer = null;
                    expectedFrameLength = null;
                }
            }
        } catch (Exception e) {
            rxBuffer = null;
            expectedFrameLength = null;
        }
    }

    public final void dispatchFrame(int length, byte[] buffer) {
        if (buffer == null || buffer.length < 6) return;
        // Byte 2 selects the handler; other values are ignored.
        int cmd = buffer[2] & 0xFF;
        if (cmd == 1) {
            if (length >= 5 && 9 < buffer.length) {
                // Little-endian value at bytes 8–9. Example: 1712 gives
                // (1712−1424)/(2001−1424)·100 = 49.9, which rounds to 50 percent.
                int value = ((buffer[8] & 0xFF) | ((buffer[9] & 0xFF) << 8));
                int percent = Math.round((float)(value - RSSI_MIN) / (float)(RSSI_MAX - RSSI_MIN) * 100.0f);
                if (percent < 0) percent = 0;
                if (percent > 100) percent = 100;
                if (rssiListener != null) mainHandler.post(new ScanResultRunnable(percent, 1, rssiListener));
            }
        } else if (cmd == 4 && length > 0) {
            try {
                int start = 5;
                // The payload starts at byte 5 and never includes the final byte. Example: length
                // 3 in a 9-byte frame gives end = min(8, 8), so bytes 5–7.
                int end = Math.min(buffer.length - 1, start + length);
                if (end > start) {
                    byte[] player = Arrays.copyOfRange(buffer, start, end);
                    if (touchHandler != null) mainHandler.post(new ResultUiTask(touchHandler, 7, player));
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Every change is stored in ConfigStore and reported to stateListener on the main thread.
     * States 3, 4 and READY count as connected, and "ble_ever_connected" is only ever set to true
     * here.
     */
    public final void setConnectionState(int newState) {
        connectionState = newState;
        ConfigStore settings = ConfigStore.getInstance();
        boolean connected = (newState == 3 || newState == 4 || newState == STATE_READY);
        settings.put(connected, "is_connected");
        if (connected) settings.put(Boolean.TRUE, "ble_ever_connected");
        // Disconnecting clears the remembered name and address, so getDeviceName and the stored
        // settings do not report a device that is gone.
        if (newState == STATE_DISCONNECTED) {
            this.deviceName = null;
            settings.put("", "device_name");
            settings.put("", "device_address");
        } else {
            try { if (deviceName != null && !deviceName.trim().isEmpty()) settings.put(deviceName.trim(), "device_name"); } catch (Exception ignored) { }
        }
        // On READY the real address is stored. The name the device itself reports wins over the
        // caller's name and fills deviceName if that was empty.
        if (newState == STATE_READY && gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                settings.put(device.getAddress(), "device_address");
                String gattName = device.getName();
                if (gattName != null && !gattName.trim().isEmpty()) {
                    String nm = gattName.trim();
                    settings.put(nm, "device_name");
                    if (this.deviceName == null) this.deviceName = nm;
                } else if (deviceName != null && !deviceName.isEmpty()) {
                    settings.put(deviceName, "device_name");
                }
            }
        }
        // Auto-send fires on every transition into READY, so the payload is sent again after each
        // reconnect.
        if (newState == STATE_READY && autoSendEnabled && !autoSendPayload.isEmpty()) {
            mainHandler.post(new ConnectionTask(this, 6));
        }
        if (stateListener != null) mainHandler.post(new ScanResultRunnable(newState, 2, stateListener));
    }

    /**
     * Resets everything tied to one connection: characteristics, flags, pending command latches,
     * queued chunks, the duplicate filter and the auto-send handshake. A new connection starts
     * from scratch.
     */
    public final void closeGatt() {
        if (gatt != null) { try { gatt.close(); } catch (Exception ignored) { }
            gatt = null;
        }
        writeCharacteristic = null; altCharacteristic = null; commandCharacteristic = null;
        notifyCharacteristic = null; notifyEnabled = false; writeInProgress = false;
        servicesDiscovered = false; resetCommandState();
        synchronized (writeQueue) { writeQueue.clear(); rockerChunksLeft = 0; } writing = false;
        clearWriteState();
        waitingForFirstReply = false; firstReplyReceived = false;
        synchronized (queueLock) { lastPayload = null; cachedBytes = null; lastWriteLog = null; }
    }

    public final void cancelTimeout() { if (timeoutTask != null) { try { mainHandler.removeCallbacks(timeoutTask); } catch (Exception ignored) { } timeoutTask = null; } }
    public final void reportError(String message) { if (stateListener != null) mainHandler.post(new app.core.TaskRunner(stateListener, message)); }

    private void clearWriteState() { currentChunk = null; currentWriteMode = 0; retryCount = 0; currentAckRequired = false; currentFlagged = false; }
    public final void resetCommandState() { pendingCommand = -1; responseBytes = null; writeDoneLatch = null; responseLatch = null; writeStatus = -1; }

    public final boolean isConnected() { return connectionState == 3 || connectionState == 4 || connectionState == STATE_READY; }
    public final boolean isReady() { return connectionState == STATE_READY; }
    /**
     * Blocking commands need the separate command and notify characteristics that
     * cacheCharacteristics finds, not just a live link.
     */
    public final boolean isChannelReady() { return isConnected() && gatt != null && commandCharacteristic != null && notifyCharacteristic != null; }

    public final boolean isNotifyCharacteristic(@Nullable BluetoothGattCharacteristic characteristic) {
        if (characteristic == null || notifyCharacteristic == null) return false;
        return characteristic.getUuid().equals(notifyCharacteristic.getUuid());
    }

    /**
     * Fallback order: the stored deviceName, then the saved "device_name" setting, then the GATT
     * device's name, then the adapter's device at targetAddress. Returns null when not connected.
     */
    public final String getDeviceName() {
        if (!isConnected()) return null;
        if (deviceName != null && !deviceName.isEmpty()) return deviceName;
        try { String saved = ConfigStore.getInstance().getString("device_name"); if (!saved.trim().isEmpty()) return saved.trim(); } catch (Exception ignored) { }
        try {
            if (gatt != null) {
                @SuppressLint("MissingPermission")
                BluetoothDevice device = gatt.getDevice();
                if (device != null) { String gattName = device.getName(); if (gattName != null && !gattName.trim().isEmpty()) return gattName.trim(); }
            }
            if (targetAddress != null && bluetoothAdapter != null) {
                BluetoothDevice byAddr = bluetoothAdapter.getRemoteDevice(targetAddress);
                if (byAddr != null) { String addrName = byAddr.getName(); if (addrName != null && !addrName.trim().isEmpty()) return addrName.trim(); }
            }
        } catch (Exception ignored) { }
        return null;
    }

    public static byte[] hexToBytes(@Nullable String hex) {
        if (hex == null || hex.isEmpty()) return null;
        // Separators matched by the pattern are removed. An odd digit count drops the final digit,
        // so "ABC" becomes the single byte 0xAB. Any non-hex pair makes the whole result null.
        String clean = hex.replaceAll("[\\s-:,]", "").toUpperCase();
        if (clean.isEmpty()) return null;
        int len = clean.length();
        if (len % 2 != 0) len -= 1;
        if (len <= 0) return null;
        try { byte[] bytes = new byte[len / 2]; for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16); } return bytes; }
        catch (NumberFormatException e) { return null; }
    }

    // Prefixes the 5A 6B header and appends an additive checksum; an already framed packet only gets its checksum repaired
    public static byte[] buildFrame(byte[] data) {
        // Input that already starts with HEADER is treated as a full frame whose last byte is the
        // checksum; a wrong checksum is replaced, not rejected.
        if (data.length == 0) return data;
        if (data.length >= 2 && data[0] == HEADER[0] && data[1] == HEADER[1]) {
            if (data.length >= 3 && data[0] == HEADER[0] && data[1] == HEADER[1]) {
                int last = data.length - 1;
                byte[] body = Arrays.copyOf(data, last);
                byte expected = data[last];
                int sum = 0;
                for (int i = 0; i < body.length; i++) sum += (body[i] & 0xFF);
                byte calc = (byte)(sum & 0xFF);
                if (expected != calc) {
                    String.format("校验和不匹配，现有: 0x%02X, 计算: 0x%02X，已自动修正",
                            expected & 0xFF, calc & 0xFF);
                    byte[] fixed = Arrays.copyOf(body, body.length + 1); fixed[fixed.length - 1] = calc; return fixed;
                }
                return data;
            }
            return data;
        }
        // Example: data 01 02 becomes 5A 6B 01 02 C8, since 0x5A+0x6B+0x01+0x02 = 200 = 0xC8 (only
        // the low 8 bits of the sum are kept).
        int total = HEADER.length + data.length + 1;
        byte[] frame = new byte[total];
        System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
        System.arraycopy(data, 0, frame, HEADER.length, data.length);
        int sum = 0; int frameLen = HEADER.length + data.length;
        for (int i = 0; i < frameLen; i++) sum += (frame[i] & 0xFF); frame[total - 1] = (byte)(sum & 0xFF);
        return frame;
    }

    /**
     * Puts the auto-send frame at the front of the queue as TYPE_RN_DEFAULT with ack required. Its
     * last chunk becomes the flagged write whose success starts the first-reply handshake.
     */
    public static void sendAutoPayload(@NonNull BleManager manager) {
        if (manager.autoSendEnabled && !manager.autoSendPayload.isEmpty() && manager.isReady()) {
            byte[] payload = hexToBytes(manager.autoSendPayload);
            if (payload != null && payload.length != 0) {
                byte[] frame = buildFrame(payload); logHex(frame);
                manager.enqueueWrite(frame, TYPE_RN_DEFAULT, PRIORITY_NORMAL, true, true);
            }
        }
    }

    /**
     * Forgets the old command channel first, so a missing service or characteristic leaves
     * isChannelReady false. The service is picked by a UUID containing "FF17"; a writable
     * characteristic containing "2001" and a notify or indicate one containing "2002" are picked
     * inside it. Both must be found before either is stored.
     */
    public static void cacheCharacteristics(@NonNull BleManager manager, @NonNull BluetoothGatt gattConnection) {
        manager.commandCharacteristic = null; manager.notifyCharacteristic = null;
        manager.notifyEnabled = false; manager.writeInProgress = false; manager.servicesDiscovered = false;
        manager.resetCommandState();
        BluetoothGattService service = null;
        for (BluetoothGattService svc : gattConnection.getServices()) {
            if (svc.getUuid().toString().toUpperCase(Locale.US).contains("FF17")) { service = svc; break; }
        }
        if (service == null) return;
        BluetoothGattCharacteristic cmd = null; BluetoothGattCharacteristic notify = null;
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            String uuidStr = c.getUuid().toString().toUpperCase(Locale.US); int props = c.getProperties();
            if (uuidStr.contains("2001") && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) cmd = c;
            if (uuidStr.contains("2002") && (props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) notify = c;
        }
        if (cmd == null || notify == null) return;
        manager.commandCharacteristic = cmd; manager.notifyCharacteristic = notify;
        cmd.getUuid(); notify.getUuid();
        // Saving the found UUIDs is best effort; a failure here does not undo the stored
        // characteristics.
        try { ApiClient.saveChannelConfig(manager.appContext, service.getUuid().toString(), cmd.getUuid().toString(), notify.getUuid().toString()); }
        catch (Exception e) { e.getMessage(); }
    }

    public static void onDataReceived(@NonNull BleManager manager, byte[] value) {
        if (value == null || value.length == 0) return;
        logHex(value);
        // The first notification after a flagged auto-send write completes the handshake, which
        // moves sendHex to TYPE_RN_125K.
        if (manager.autoSendEnabled && manager.waitingForFirstReply) { manager.waitingForFirstReply = false; manager.firstReplyReceived = true; }
        manager.assembleFrame(value);
    }

    public static void logHex(byte[] data) {
        if (data == null || data.length == 0) return;
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X ", b)); sb.toString();
    }

    /**
     * Upper-case hex with no separators, and an empty string for null or empty input; used to
     * build write log lines.
     */
    public static @NonNull String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02X", b)); return sb.toString();
    }

    /**
     * Sends with duplicate filtering and rocker priority, so a newer frame replaces rocker chunks
     * still waiting in the queue.
     */
    public final void sendHexFrame(@NonNull String hex) { sendHex(hex, false, true); }
    /**
     * Blocking: sendCommand waits on the main thread, so this must be called from a background
     * thread. Errors are swallowed, and the reply is discarded.
     */
    public final void sendQuery() {
        try { if (isChannelReady()) sendCommand(ViewDragUtils.wrapPacket(0x36, new byte[]{0,0,0}), 2000L); }
        catch (Exception e) { e.getMessage(); }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
