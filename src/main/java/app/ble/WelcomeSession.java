package app.ble;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import app.api.ApiClient;

import com.bumptech.glide.d_2;

import app.camera.preview.ViewDragUtils;

import ble.BleManager;

/**
 * State shared between the worker running ConnectTask and the main thread. The flags are volatile,
 * and waits go through lock.
 */
public final class WelcomeSession {
	public final Activity activity;
	public final ResultListener listener;
	public final int attempts;
	public final long timeoutMillis;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Object lock = new Object();
	public final CountDownLatch finished = new CountDownLatch(1);
	public BleGattClient connection;
	public DeviceController attempt;
	public volatile boolean cancelled;
	public volatile boolean connected;

	public WelcomeSession(Activity activity, int attempts, long timeoutMillis, ResultListener listener) {
		this.activity = activity;
		this.attempts = attempts;
		// Zero or negative means 5000 ms. Other values are clamped to 800..600000, e.g. 300
		// becomes 800 and 900000 becomes 600000.
		this.timeoutMillis = timeoutMillis <= 0 ? 5000 : Math.max(800, Math.min(600000, timeoutMillis));
		this.listener = listener;
	}

	public final void startOnReadyChannel(BleManager bleManager, String deviceId, String deviceName) throws Exception {
		boolean idlePlaybackStopped = false;
		try {
			if (cancelled) {
				postResult(d_2.l(2131886586), deviceId, deviceName, false, true);
				return;
			}

			// Command 54 carries attempts as one byte, keeping only its low 8 bits, e.g. 300 is
			// sent as 0x2C.
			byte[] response = bleManager.sendCommand(
					ViewDragUtils.wrapPacket(54,
							new byte[]{(byte) attempts, 0x00, 0x00}),
					8000
			);

			// Status is the seventh byte. A reply shorter than 7 bytes counts as 0x00 and is
			// accepted.
			int status = response.length >= 7 ? (response[6] & 0xFF) : 0x00;
			boolean accepted = status == 0x00 || status == 0x01;

			if (!accepted) {
				throw new Exception(d_2.l(2131886316));
			}

			// From here on, a failure after cancel or link loss must send the query.
			idlePlaybackStopped = true;

			mainHandler.post(new ConnectTask(this, deviceId, deviceName));
			waitForConnection();

			boolean wasCancelled = cancelled;
			boolean wasDisconnected = connected || !bleManager.isConnected();
			if (wasCancelled || wasDisconnected) {
				bleManager.sendQuery();
			}

			String failureMessage = wasCancelled
					? d_2.l(2131887429)
					: (wasDisconnected ? d_2.l(2131886362) : null);
			boolean finalCancelled = wasCancelled || wasDisconnected;
			postResult(failureMessage, deviceId, deviceName, true, finalCancelled);
		} catch (Exception error) {
			if (idlePlaybackStopped && (cancelled || connected)) {
				bleManager.sendQuery();
			}
			throw error;
		}
	}

	/**
	 * Returns on cancel, link loss, interrupt or after timeoutMillis. Sleeps at most 400 ms per
	 * pass so a dropped client is seen without a notify, e.g. 1000 ms waits 400, 400, 200.
	 */
	public final void waitForConnection() {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		synchronized (lock) {
			while (!cancelled && !connected) {
				// A client that is no longer connected is recorded in connected, which ends the
				// wait.
				if (connection != null && !connection.connected) {
					connected = true;
					break;
				}
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0) {
					break;
				}
				try {
					lock.wait(Math.min(400, remaining));
				} catch (InterruptedException error) {
					// Restores the interrupt flag and treats the interrupt as a cancel.
					Thread.currentThread().interrupt();
					cancelled = true;
					break;
				}
			}
		}
	}

	/**
	 * Argument order differs from ResultNotifier: accepted becomes success, and restore becomes
	 * done.
	 */
	public final void postResult(String failureMessage, String deviceId, String deviceName, boolean accepted, boolean restore) {
		mainHandler.post(new ResultNotifier(this, accepted, failureMessage, deviceId, deviceName, restore));
	}

	/**
	 * The flag is set before notifyAll so the woken waiter sees it. notifyAll must be called while
	 * holding lock.
	 */
	public final void markCancelled() {
		cancelled = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public final void forgetDevice(String deviceId) {
		// Only disconnects when BleManager's link goes to this same address, compared ignoring
		// case.
		if (!deviceId.isEmpty()) {
			BleManager bleManager = BleManager.getInstance(activity);
			if (bleManager.isConnected()
					&& bleManager.targetAddress != null
					&& bleManager.targetAddress.equalsIgnoreCase(deviceId)) {
				bleManager.stopAutoReconnect();
				bleManager.disconnect();
			}
		}
	}

	/**
	 * Does nothing without a connection. Each stage's ids apply only when its service id is
	 * non-empty, and missing characteristic ids become "".
	 */
	public final void loadStageParams() {
		if (this.connection != null) {
			Activity activity = this.activity;
			String stage1ServiceId = ApiClient.getPrefs(activity).getString("welcomer_stage1_serviceId", null);
			String stage1WriteCharId = ApiClient.getPrefs(activity).getString("welcomer_stage1_writeCharId", null);
			String stage1NotifyCharId = ApiClient.getPrefs(activity).getString("welcomer_stage1_notifyCharId", null);
			if (stage1ServiceId != null && !stage1ServiceId.isEmpty()) {
				BleGattClient connection = this.connection;
				connection.characteristicFilter = stage1ServiceId;
				connection.notifyFilter = stage1WriteCharId == null ? "" : stage1WriteCharId;
				connection.writeFilter = stage1NotifyCharId == null ? "" : stage1NotifyCharId;
			}
			String stage2ServiceId = ApiClient.getPrefs(activity).getString("welcomer_stage2_serviceId", null);
			String stage2CmdCharId = ApiClient.getPrefs(activity).getString("welcomer_stage2_cmdCharId", null);
			String stage2AskCharId = ApiClient.getPrefs(activity).getString("welcomer_stage2_askCharId", null);
			if (stage2ServiceId != null && !stage2ServiceId.isEmpty()) {
				BleGattClient connection = this.connection;
				connection.serviceUuid = stage2ServiceId;
				connection.characteristicUuid = stage2CmdCharId == null ? "" : stage2CmdCharId;
				connection.readFilter = stage2AskCharId != null ? stage2AskCharId : "";
			}
		}
	}

	public final String resolveName(String fallbackName) {
		BleManager bleManager = BleManager.getInstance(activity);
		if (bleManager.isConnected()) {
			String name = bleManager.getDeviceName();
			if (name != null && !name.isEmpty()) {
				return name;
			}
		}

		JSONObject user = ApiClient.loadUserInfo(activity);
		if (user != null) {
			String name = user.optString("name", "");
			if (!name.isEmpty()) {
				return name;
			}
		}

		return fallbackName;
	}

	/**
	 * If the controller's client is still connected, disconnects through the controller. Otherwise
	 * opens a short-lived client to the device, disconnects through a controller, and always
	 * closes that client.
	 */
	public final void prepareConnection(String deviceId) {
		Activity activity = this.activity;
		BleGattClient stageConnection = null;
		try {
			if (attempt != null && connection != null && connection.connected) {
				attempt.disconnectQuietly();
				return;
			}
		} catch (Exception error) {
			error.getMessage();
		}

		if (deviceId == null || deviceId.isEmpty()) {
			return;
		}

		try {
			stageConnection = new BleGattClient(activity);

			// Copies every id from the session's client. Without one, only stage-2 ids come from
			// prefs, checked for null but not for empty.
			if (connection != null) {
				stageConnection.characteristicFilter = connection.characteristicFilter;
				stageConnection.notifyFilter = connection.notifyFilter;
				stageConnection.writeFilter = connection.writeFilter;
				stageConnection.serviceUuid = connection.serviceUuid;
				stageConnection.characteristicUuid = connection.characteristicUuid;
				stageConnection.readFilter = connection.readFilter;
			} else {
				String stage2ServiceId = ApiClient.getPrefs(activity).getString("welcomer_stage2_serviceId", null);
				String stage2CmdCharId = ApiClient.getPrefs(activity).getString("welcomer_stage2_cmdCharId", null);
				String stage2AskCharId = ApiClient.getPrefs(activity).getString("welcomer_stage2_askCharId", null);
				if (stage2ServiceId != null) {
					stageConnection.serviceUuid = stage2ServiceId;
					stageConnection.characteristicUuid = stage2CmdCharId != null ? stage2CmdCharId : "";
					stageConnection.readFilter = stage2AskCharId != null ? stage2AskCharId : "";
				}
			}

			stageConnection.connectAsync(deviceId, true);

			DeviceController controller = new DeviceController(stageConnection);
			controller.disconnectQuietly();
		} catch (Exception error) {
			error.getMessage();
		} finally {
			if (stageConnection != null) {
				try {
					stageConnection.disconnect();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
