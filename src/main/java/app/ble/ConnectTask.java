package app.ble;

import android.app.Activity;

import app.api.ApiClient;
import tasks.Listener;

import ble.BleManager;

import com.bumptech.glide.d_2;

/**
 * Runnable with two jobs chosen by state: 0 runs the whole connect-and-play sequence off the main
 * thread, and 1 only reports the stage to the listener.
 */
public final class ConnectTask implements Runnable {
	public final int state;
	public final WelcomeSession session;

	public ConnectTask(WelcomeSession session) {
		this.state = 0;
		this.session = session;
	}

	/**
	 * Stage notifier posted to the main handler. Only session.attempts reaches the listener.
	 */
	public ConnectTask(WelcomeSession session, String deviceId, String deviceName) {
		this.state = 1;
		this.session = session;
	}

	@Override
	public final void run() {
		switch (this.state) {
			case 0: {
				WelcomeSession session = this.session;
				String deviceId = null;
				String deviceName = null;
				// Set once the already-ready channel takes over; that path keeps the session's connection.
				boolean completed = false;
				// Set once the track was started on the fresh connection.
				boolean playbackStarted = false;
				try {
					try {
						// An attempt count below 1 ends the task before any BLE work. The finally
						// block still counts down finished.
						if (session.attempts < 1) {
							session.postResult(d_2.l(2131888019), null, null, false, false);
							return;
						}

						Activity activity = session.activity;

						BleManager bleManager = BleManager.getInstance(activity);

						// The address of the live BleManager link is preferred. Otherwise the
						// saved welcomer_deviceId is used, with "" standing for none.
						if (!bleManager.isConnected()
								|| (deviceId = bleManager.targetAddress) == null
								|| deviceId.isEmpty()) {
							deviceId = ApiClient.getPrefs(activity).getString("welcomer_deviceId", null);
							if (deviceId == null) {
								deviceId = "";
							}
						}
					} catch (Exception error) {
						// The outer handler then reports the failure with a null device id.
						deviceId = null;
						throw error;
					}

					if (deviceId.isEmpty()) {
						session.postResult(d_2.l(2131886361), null, null, false, false);
						return;
					}

					deviceName = session.resolveName(deviceId);

					BleManager bleManager = BleManager.getInstance(session.activity);
					// If the channel is not ready, a separate GATT client is opened. Otherwise the
					// ready channel is reused at the end of the try block.
					if (!bleManager.isChannelReady()) {
						// Drops BleManager's own link to the same address, then pauses 250 ms
						// before a second client connects to it.
						session.forgetDevice(deviceId);
						Thread.sleep(250);
						session.connection = new BleGattClient(session.activity);
						// Must follow the assignment above, because loadStageParams does nothing
						// while session.connection is null.
						session.loadStageParams();
						session.connection.serviceFilter = deviceId;
						session.connection.listener = new Listener(16, session);
						session.connection.connectAsync(deviceId, true);
						session.connection.closeGatt();
						// Stage-1 ids are saved as the client holds them after connecting. Stage-2
						// ids are saved after the cache refresh, and a failure there is ignored.
						ApiClient.saveStage1Ids(session.activity,
								session.connection.characteristicFilter,
								session.connection.notifyFilter,
								session.connection.writeFilter);
						try {
							session.connection.refreshGattCache();
							ApiClient.saveStage2Ids(session.activity,
									session.connection.serviceUuid,
									session.connection.characteristicUuid,
									session.connection.readFilter);
						} catch (Exception error) {
							error.getMessage();
						}
						// Cancellation is checked only before playback starts.
						if (session.cancelled) {
							session.prepareConnection(deviceId);
							session.postResult(d_2.l(2131886586), deviceId, deviceName, false, true);
							return;
						}

						session.attempt = new DeviceController(session.connection);
						session.attempt.playTrack(session.attempts, null);

						try {
							if (session.connection.serviceUuid != null && !session.connection.serviceUuid.isEmpty()) {
								ApiClient.saveStage2Ids(session.activity,
										session.connection.serviceUuid,
										session.connection.characteristicUuid,
										session.connection.readFilter);
							}
						} catch (Exception ignored) {
						}

						// From here on, every exit path has to run prepareConnection.
						playbackStarted = true;

						session.mainHandler.post(new ConnectTask(session, deviceId, deviceName));

						session.waitForConnection();

						boolean wasCancelled = session.cancelled;
						BleGattClient current = session.connection;
						// session.connected marks a link that dropped during the wait;
						// waitForConnection sets it.
						boolean linkLost = session.connected || (current != null && !current.connected);
						if (wasCancelled || linkLost) {
							session.prepareConnection(deviceId);
						}

						String message = wasCancelled ? d_2.l(2131887429)
								: (linkLost ? d_2.l(2131886362) : null);
						// A plain timeout reports acceptance with a null message and restore
						// false.
						boolean restore = wasCancelled || linkLost;
						session.postResult(message, deviceId, deviceName, true, restore);
						return;
					}

					// Keeps the finally block from tearing down, since the ready channel belongs
					// to BleManager.
					completed = true;
					bleManager.requestNotifications();
					session.startOnReadyChannel(bleManager, deviceId, deviceName);
				} catch (Exception error) {
					String errorMessage;
					if (error.getMessage() != null) {
						errorMessage = error.getMessage();
					} else {
						errorMessage = d_2.l(2131886316);
					}

					if (playbackStarted && (session.cancelled || session.connected)) {
						session.prepareConnection(deviceId);
					}

					session.postResult(errorMessage, deviceId, deviceName, false, session.cancelled || session.connected);
				} finally {
					// Releases the controller and client on every path except the ready channel.
					// The listener is detached before disconnect.
					if (!completed) {
						try {
							DeviceController attempt = session.attempt;
							if (attempt != null) {
								attempt.cancel();
							}
						} catch (Exception ignored) {
						}
						session.attempt = null;
						try {
							BleGattClient connection = session.connection;
							if (connection != null) {
								connection.listener = null;
								connection.disconnect();
							}
						} catch (Exception ignored) {
						}
						session.connection = null;
					}
					// Runs on every path, early returns included, so a waiter on finished is
					// always released.
					session.finished.countDown();
				}
				break;
			}
			default:
				this.session.listener.onStage(this.session.attempts);
				break;
		}
	}
}
