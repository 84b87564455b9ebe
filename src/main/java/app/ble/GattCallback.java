/*
 * Routes GATT events to one of two owners chosen by kind. For kind 0 it updates a BleGattClient:
 * the connection flag and gatt, the connect and MTU latches, a status stored under the client's
 * lock with notifyAll for writes and descriptor writes, and notification delivery. For other kinds
 * it drives a BleManager: state codes, retries after a drop, picking write and notify
 * characteristics after discovery, write completion, and matching notification payloads to a
 * pending command. Service discovery and read logging act only for kind 1; other non-zero kinds
 * fall through to the base class there.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import app.util.InlineHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import ble.BleManager;
import tasks.Listener;
import app.camera.preview.ViewDragUtils;
import app.core.TaskRunner;

/** GATT 回调, 按 kind 分发: kind=0 → BleGattClient, 其它 → BleManager. */
public final class GattCallback extends BluetoothGattCallback {
    /**
     * Chooses the owner branch: target is cast to BleGattClient for 0 and to BleManager otherwise,
     * so a mismatched pair fails with ClassCastException on the first event.
     */
    public final int kind;
    public final Object target;

    public GattCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
      switch (kind) {

        case 0: {
            BleGattClient c = (BleGattClient) target;
            // 2 and 0 are the platform's BluetoothProfile connected and disconnected states;
            // intermediate states fall through both checks and are ignored.
            if (newState == 2) {
                c.connected = true;
                // The gatt handed to the callback replaces the client's reference, so later tasks
                // use the instance the stack reports.
                c.gatt = gatt;
                // Releasing connectLatch lets the thread blocked in the connect attempt continue.
                CountDownLatch cl = c.connectLatch;
                if (cl != null) cl.countDown();
            } else if (newState == 0) {
                c.connected = false;
                CountDownLatch cl = c.connectLatch;
                // A count above zero means a connect attempt is still waiting. The error is stored
                // before the countdown, so the waiter finds it and fails instead of waiting on.
                if (cl != null && cl.getCount() > 0) {
                    AtomicReference<Exception> ce = ((BleGattClient) target).connectError;
                    if (ce != null) {
                        ce.set(new Exception(InlineHelpers.concat(status,
                                "\u8fde\u63a5\u65ad\u5f00 status=")));
                    }
                    cl.countDown();
                }
                // 断开时唤醒等待中的会话
                Listener l = ((BleGattClient) target).listener;
                if (l != null) {
                    // A missing or wrong-typed owner is swallowed. The session's link-lost flag is set before
                    // notifyAll, so a woken session sees it.
                    try { WelcomeSession s = (WelcomeSession) l.owner; s.connected = true;
                          synchronized (s.lock) { s.lock.notifyAll(); } } catch (Exception ignored) { }
                }
            }
            break;
        }
        default: {
            BleManager m = (BleManager) target;
            // Any state answer ends the pending connect timeout, whether the link came up or
            // dropped.
            m.mainHandler.removeCallbacks(m.connectTimeoutTask);
            if (newState == 2) {
                // Resetting the counter on success gives a later drop a fresh budget of three
                // retries.
                m.retryAttempts = 0;
                m.setConnectionState(3);
                m.setConnectionState(4);
                // Discovery results arrive in onServicesDiscovered, which picks the
                // characteristics.
                gatt.discoverServices();
            } else if (newState == 0) {
                // The GATT is closed before the state is reported as 1.
                m.closeGatt();
                m.setConnectionState(1);
                // 自动重连最多 3 次, 每次延迟 3 秒
                if (m.autoReconnect && m.targetAddress != null) {
                    int attempts = m.retryAttempts;
                    // A counter of 0, 1 or 2 schedules one retry 3000 ms out and counts up. At 3
                    // nothing is scheduled until a successful connect resets the counter.
                    if (attempts < 3) {
                        m.retryAttempts = attempts + 1;
                        TaskRunner retry = m.timeoutTask = new TaskRunner(10, this);
                        m.mainHandler.postDelayed(retry, 3000L);
                    }
                }
            }
            break;
        }
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        switch (kind) {

            case 1: {
                BleManager m = (BleManager) target;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> services = gatt.getServices();
                    for (BluetoothGattService s : services) {
                        Objects.toString(s.getUuid());
                        for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                            Objects.toString(ch.getUuid());
                            int props = ch.getProperties();
                            StringBuilder builder = new StringBuilder();
                            if ((props & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                builder.append("READ ");
                            }
                            if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                                builder.append("WRITE ");
                            }
                            if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                builder.append("WRITE_NO_RESP ");
                            }
                            if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                builder.append("NOTIFY ");
                            }
                            if ((props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                builder.append("INDICATE ");
                            }
                            builder.toString().getClass();
                        }
                    }
                    // The fixed service is looked up before caching, so the branch below can tell
                    // whether it exists.
                    BluetoothGattService svc = gatt.getService(BleManager.SERVICE_UUID);
                    try {
                        // If caching the command-path characteristics fails, all related fields
                        // and flags are reset, so nothing uses a half-filled set.
                        BleManager.cacheCharacteristics(m, gatt);
                    } catch (Exception e) {
                        e.getMessage();
                        m.commandCharacteristic = null;
                        m.notifyCharacteristic = null;
                        m.notifyEnabled = false;
                        m.writeInProgress = false;
                        m.servicesDiscovered = false;
                        m.resetCommandState();
                    }
                    // With the fixed service present, the write and notify characteristics come
                    // only from it, by fixed UUID; altCharacteristic serves as the notify
                    // characteristic.
                    if (svc != null) {
                        m.writeCharacteristic = svc.getCharacteristic(BleManager.WRITE_UUID);
                        m.altCharacteristic = svc.getCharacteristic(BleManager.NOTIFY_UUID);

                        if (m.writeCharacteristic != null) {
                            Objects.toString(BleManager.WRITE_UUID);
                        } else {
                            Objects.toString(BleManager.WRITE_UUID);
                        }

                        BluetoothGattCharacteristic notifyCh = m.altCharacteristic;
                        if (notifyCh != null) {
                            m.enableNotifications(gatt, notifyCh);
                        } else {
                            Objects.toString(BleManager.NOTIFY_UUID);
                            // Without a notify characteristic the state becomes 5 and the manager
                            // retries notification setup.
                            m.setConnectionState(5);
                            m.retryNotifyEnable();
                        }
                    } else {
                        // 未找到目标服务时在其它厂商服务中寻找可写 / 可通知的特征值
                        Objects.toString(BleManager.SERVICE_UUID);

                        // Fallback scan over the remaining services. Each field is only filled
                        // while null, so the first writable characteristic (WRITE or
                        // WRITE_NO_RESPONSE) and the first NOTIFY one, in service order, win.
                        for (BluetoothGattService s : gatt.getServices()) {
                            // Upper-casing with Locale.US makes the prefix and substring checks
                            // independent of case and device locale. 00001800 and 00001801 are the
                            // standard Generic Access and Generic Attribute services.
                            String svcUuid = s.getUuid().toString().toUpperCase(Locale.US);
                            // 跳过 GAP / GATT 服务以及 FF07 / FF17 服务
                            if (svcUuid.startsWith("00001800")
                                    || svcUuid.startsWith("00001801")
                                    || svcUuid.contains("FF07")
                                    || svcUuid.contains("FF17")) continue;

                            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                                int props = ch.getProperties();
                                if (m.writeCharacteristic == null
                                        && ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                                            || (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)) {
                                    m.writeCharacteristic = ch;
                                    Objects.toString(ch.getUuid());
                                }
                                if (m.altCharacteristic == null
                                        && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                    m.altCharacteristic = ch;
                                    Objects.toString(ch.getUuid());
                                }
                            }
                        }

                        BluetoothGattCharacteristic notifyCh = m.altCharacteristic;
                        if (notifyCh != null) {
                            m.enableNotifications(gatt, notifyCh);
                        } else {
                            m.setConnectionState(5);
                            m.retryNotifyEnable();
                        }
                    }
                } else {
                    // A non-success status skips all characteristic setup.
                    m.reportError("服务发现失败");
                }
                break;
            }
            default:
                super.onServicesDiscovered(gatt, status);
                break;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
        switch (kind) {

            case 1:
                // Only successful reads that carry a value are logged as hex.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (value != null) {
                        BleManager.logHex(value);
                    }
                }
                break;
            default:
                super.onCharacteristicRead(gatt, ch, value, status);
                break;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        switch (kind) {

            case 1:
                // The API level check leaves releases from 33 on to the value-carrying overload
                // above, which gets the value as a parameter instead of from getValue.
                if (Build.VERSION.SDK_INT < 33 && status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] data = ch.getValue();
                    if (data != null) {
                        BleManager.logHex(data);
                    }
                }
                break;
            default:
                super.onCharacteristicRead(gatt, ch, status);
                break;
        }
    }

    // kind=0: 记录写状态并唤醒等待方; 其它: 命令特征值写完成时释放 writeDoneLatch,
    // 否则在写成功时缓存当前分片, 然后回调 onWriteComplete.
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
      switch (kind) {

        case 0: {
            BleGattClient c = (BleGattClient) target;
            // Writes and descriptor writes share descriptorStatus and lock, so a waiter takes the
            // status of whichever completion arrives next.
            synchronized (c.lock) { c.descriptorStatus = status; c.lock.notifyAll(); }
            break;
        }
        default: {
            BleManager m = (BleManager) target;
            if (ch != null) {
                // Completing a command-characteristic write only records the status and releases
                // writeDoneLatch. It breaks out before chunk caching and onWriteComplete.
                if (m.commandCharacteristic != null
                        && ch.getUuid().equals(m.commandCharacteristic.getUuid())) {
                    m.writeStatus = status;
                    m.writeInProgress = false;
                    CountDownLatch latch = m.writeDoneLatch;
                    if (latch != null) latch.countDown();
                    break;
                }
            }
            // Only successful writes touch the cache, under queueLock. An identical non-empty
            // chunk leaves it as is, any other non-empty chunk is copied in, and a null or empty
            // chunk changes nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] frag = m.currentChunk;
                synchronized (m.queueLock) {
                    if (frag != null && frag.length > 0
                            && m.cachedBytes != null && m.cachedBytes.length == frag.length
                            && Arrays.equals(m.cachedBytes, frag)) {
                        // 内容未变, 不更新缓存
                    } else if (frag != null && frag.length > 0) {
                        // A copy is stored, so later changes to the currentChunk array do not
                        // alter the cache.
                        m.cachedBytes = Arrays.copyOf(frag, frag.length);
                    }
                }
            }
            // Called for every non-command write, successful or not, after the cache step.
            m.onWriteComplete(status);
            break;
        }
      }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
      switch (kind) {

        case 0: BleGattClient.deliverNotification((BleGattClient) target, ch, value); break;
        default: {
            BleManager m = (BleManager) target;
            // Notifications on the notify characteristic answer commands; notifications on any
            // other characteristic go to onDataReceived.
            if (m.isNotifyCharacteristic(ch)) {
                // 等待命令应答时解析出负载并唤醒等待方
                int command = m.pendingCommand;
                CountDownLatch latch = m.responseLatch;
                // A negative pendingCommand means no command is waiting. Empty values, and values
                // with no packet of that type, are dropped without waking anyone.
                if (command >= 0 && latch != null && value != null && value.length != 0) {
                    byte[] payload = ViewDragUtils.findPacketByType(command, value);
                    if (payload != null) {
                        // The payload is stored before countDown, and the latch makes it visible
                        // to the thread returning from await.
                        m.responseBytes = payload;
                        latch.countDown();
                    }
                }
            } else {
                BleManager.onDataReceived(m, value);
            }
            break;
        }
      }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
      switch (kind) {

        case 0: {
            byte[] value = ch.getValue();
            BleGattClient.deliverNotification((BleGattClient) target, ch, value);
            break;
        }
        default:
            // Kind 0 is handled here at every API level, but manager notifications only below 33;
            // from 33 on they go through the byte-array overload.
            if (Build.VERSION.SDK_INT < 33) {
                BleManager m = (BleManager) target;
                if (m.isNotifyCharacteristic(ch)) {
                    byte[] value = ch.getValue();
                    int command = m.pendingCommand;
                    CountDownLatch latch = m.responseLatch;
                    if (command >= 0 && latch != null && value != null && value.length != 0) {
                        byte[] payload = ViewDragUtils.findPacketByType(command, value);
                        if (payload != null) {
                            m.responseBytes = payload;
                            latch.countDown();
                        }
                    }
                } else {
                    BleManager.onDataReceived(m, ch.getValue());
                }
            }
            break;
      }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      switch (kind) {

        case 0: {
            BleGattClient c = (BleGattClient) target;
            synchronized (c.lock) { c.descriptorStatus = status; c.lock.notifyAll(); }
            break;
        }
        default: {
            BleManager m = (BleManager) target;
            BluetoothGattCharacteristic ch2 = descriptor != null ? descriptor.getCharacteristic() : null;
            // writeInProgress is cleared whatever the status, so a failed descriptor write does
            // not hold up the next write.
            m.writeInProgress = false;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Objects.toString(ch2 != null ? ch2.getUuid() : "?");
                // For the notify characteristic the flag simply follows the status. A descriptor
                // of any other characteristic counts as failed setup, giving state 5 and another
                // notification attempt, even on success.
                if (m.isNotifyCharacteristic(ch2)) {
                    m.notifyEnabled = true;
                } else {
                    m.setConnectionState(5);
                    m.retryNotifyEnable();
                }
            } else {
                if (m.isNotifyCharacteristic(ch2)) {
                    m.notifyEnabled = false;
                } else {
                    m.setConnectionState(5);
                    m.retryNotifyEnable();
                }
            }
            break;
        }
      }
    }

    @Override public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      switch (kind) {

        case 0: {
            BleGattClient c = (BleGattClient) target;
            // 23 is the minimum ATT MTU, so smaller or failed results keep the previous mtu. The
            // latch is released either way, so a waiting thread also resumes on failure.
            if (status == BluetoothGatt.GATT_SUCCESS && mtu >= 23) c.mtu = mtu;
            CountDownLatch l = c.mtuLatch;
            if (l != null) l.countDown();
            break;
        }
        default: break;
      }
    }

    @SuppressWarnings("unused")
    private void ignoreEvent(BluetoothGatt gatt, int status, int newState) {}
}
