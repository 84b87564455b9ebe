package app.ble;

import app.ui.AudioSceneView;

import app.util.ConfigStore;
import app.util.ToastHelper;

import app.mall.StringResult;

import app.account.SessionStore;

import app.webbridge.JsBridge;

import ble.ScanGuard;

import app.api.ApiClient;

import android.webkit.WebView;
import android.widget.Toast;

import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import org.json.JSONObject;

/**
 * Three jobs chosen by mode: 0 releases the finisher's connection and posts mode 1, 1 delivers the
 * OTA result, and any other value handles a password-change result.
 */
public final class UiTask implements Runnable {
	public final int mode;
	public final Object target;
	public final Object extra;
	public final Object extra2;
	public final String text;
	public final boolean success;

	public UiTask(WelcomerFinisher finisher, boolean success, String text, String deviceId, String deviceName) {
		this.mode = 1;
		this.target = finisher;
		this.success = success;
		this.text = text;
		this.extra = deviceId;
		this.extra2 = deviceName;
	}

	/**
	 * Field mapping differs from mode 1: text holds deviceId, extra the name, extra2 the message,
	 * success the completed flag.
	 */
	public UiTask(WelcomerFinisher finisher, String deviceId, String deviceName, String message, boolean completed) {
		this.mode = 0;
		this.target = finisher;
		this.text = deviceId;
		this.extra = deviceName;
		this.extra2 = message;
		this.success = completed;
	}

	public UiTask(ChangePasswordActivity activity, StringResult result, SessionStore session, String newPassword, boolean hasPassword) {
		this.mode = 2;
		this.target = activity;
		this.extra = result;
		this.extra2 = session;
		this.text = newPassword;
		this.success = hasPassword;
	}

	@Override
	public void run() {
		switch (this.mode) {
			case 0:
				// ready is counted down in finally, even if this block throws.
				try {
					WelcomerFinisher finisher = (WelcomerFinisher) this.target;
					String message = (String) this.extra2;
					boolean completed = this.success;
					BleGattClient stageConnection = finisher.connection;
					finisher.connection = null;
					finisher.stopper = null;
					if (stageConnection != null) {
						try {
							stageConnection.disconnect();
						} catch (Exception error) {
							error.getMessage();
						}
					}

					try {
						// Blocks the calling thread for one second, so mode 0 must not run on the
						// main thread.
						Thread.sleep(1000);
					} catch (InterruptedException error) {
						Thread.currentThread().interrupt();
					}

					String currentDeviceId = this.text;
					String deviceName = (String) this.extra;
					if (currentDeviceId == null || currentDeviceId.isEmpty()) {
						// readDeviceId must not return null, because isEmpty is called on it
						// directly.
						currentDeviceId = finisher.readDeviceId();
						if (!currentDeviceId.isEmpty()) {
							deviceName = finisher.readDeviceName(currentDeviceId);
						}
					}

					if ((deviceName == null || deviceName.isEmpty()) && !currentDeviceId.isEmpty()) {
						deviceName = finisher.readDeviceName(currentDeviceId);
					}

					// An empty id is passed on as null.
					String safeDeviceId = currentDeviceId.isEmpty() ? null : currentDeviceId;
					finisher.handler.post(new UiTask(finisher, completed, message, safeDeviceId, deviceName));
				} finally {
					((WelcomerFinisher) this.target).ready.countDown();
				}
				break;
			case 1: {
				WelcomerFinisher finisher = (WelcomerFinisher) this.target;
				boolean completed = this.success;
				String message = this.text;
				String deviceId = (String) this.extra;
				String deviceName = (String) this.extra2;
				ConfigStore callback = finisher.callback;
				// Identity check against finishers[0]. Only the current finisher clears
				// inlineAudioOta and reports the result.
				boolean matchingFinisher = ((MiniProgramActivity) callback.activity).inlineAudioOta
						== ((WelcomerFinisher[]) callback.finishers)[0];
				if (matchingFinisher) {
					((MiniProgramActivity) callback.activity).inlineAudioOta = null;
				}

				((MiniProgramActivity) callback.activity).getClass();

				ScanGuard.setEnabled(false);

				if (deviceId == null || deviceId.isEmpty()) {
					deviceId = ApiClient.getPrefs((MiniProgramActivity) callback.activity)
							.getString("welcomer_deviceId", null);
				}

				JSONObject userJson = ApiClient.loadUserInfo((MiniProgramActivity) callback.activity);
				if (deviceName == null || deviceName.isEmpty()) {
					// The name falls back to the user's name, then to deviceId.
					deviceName = userJson != null ? userJson.optString("name", deviceId) : deviceId;
				}

				if (!matchingFinisher) {
					// A stale finisher only reconnects when no OTA is active and a device connect
					// is pending.
					if (((MiniProgramActivity) callback.activity).inlineAudioOta == null
							&& deviceId != null
							&& !deviceId.isEmpty()) {
						MiniProgramActivity activity = (MiniProgramActivity) callback.activity;
						if (activity.deviceConnecting) {
							activity.connectDevice(deviceId, deviceName, true);
							((MiniProgramActivity) callback.activity).scheduleRefresh();
						}
					}
					break;
				}

				AudioSceneView controller = ((MiniProgramActivity) callback.activity).getController();
				if (controller != null) {
					controller.onOtaFinished(message, completed);
				}

				WebView webView = (WebView) callback.webView;
				if (webView != null) {
					try {
						JSONObject detail = new JSONObject();
						detail.put("success", completed);
						if (message != null) {
							detail.put("message", message);
						}
						JsBridge.sendOtaEvent(webView,
								completed ? "ota_complete" : "ota_error",
								detail);
					} catch (Exception ignored) {
					}
				}

				// Reconnects after success, or after a failure only while deviceConnecting is set.
				if (deviceId != null
						&& !deviceId.isEmpty()
						&& (completed || ((MiniProgramActivity) callback.activity).deviceConnecting)) {
					((MiniProgramActivity) callback.activity).connectDevice(deviceId, deviceName, true);
					((MiniProgramActivity) callback.activity).scheduleRefresh();
				}
				break;
			}
			default:
				ChangePasswordActivity activity = (ChangePasswordActivity) this.target;
				if (activity.progressDialog != null) {
					try {
						if (activity.progressDialog.isShowing()) {
							activity.progressDialog.dismiss();
						}
					} catch (Exception ignored) {
					}
					activity.progressDialog = null;
				}
				activity.isSubmitting = false;
				StringResult result = (StringResult) this.extra;
				if (result.success) {
					SessionStore session = (SessionStore) this.extra2;
					JSONObject userJson = session.getUserJson();
					String account = session.getPwdAccount();
					if (account == null || account.isEmpty()) {
						account = session.getPhone();
					}
					if (account.isEmpty()) {
						account = session.getEmail();
					}
					session.savePassword(account != null ? account : "", this.text, userJson);
					try {
						JSONObject profile = session.getProfile();
						if (profile == null) {
							profile = new JSONObject();
						}
						profile.put("hasPassword", true);
						session.saveProfile(profile);
					} catch (Exception ignored) {
					}
					// this.success holds hasPassword from the constructor and selects the toast
					// text.
					ToastHelper.showToast(activity,
							activity.getString(this.success
									? 2131886487
									: 2131886482),
							Toast.LENGTH_SHORT);
					activity.finish();
					break;
				}
				activity.submitButton.setEnabled(true);
				String message = result.message;
				if (message == null) {
					message = activity.getString(2131886464);
				}
				// An error naming the original or current password switches to change mode, but
				// only when that mode is not already on.
				if (!activity.isChangingPassword && message != null
						&& (message.contains("原密码") || message.contains("当前密码"))) {
					activity.setChangeMode(true);
					ToastHelper.showToast(activity,
							activity.getString(2131886463),
							Toast.LENGTH_SHORT);
				} else {
					ToastHelper.showToast(activity, message, Toast.LENGTH_SHORT);
				}
				break;
		}
	}
}
