/*
 * Receives activity results for MiniProgramActivity and dispatches on a fixed action code: 0
 * handles a QR scan, 1 a result carrying device id and name extras, 2 a login result, and any
 * other value answers a pending WebView permission request with a Boolean. Branches read and then
 * clear state kept on the activity, such as the scan requester reference, the resume flag and the
 * pending permission. Outcomes go to the native AudioSceneView controller, back to web pages
 * through JsBridge, or to each WebContainer.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import app.media.util.AppHelper;
import app.account.SessionStore;
import app.api.ApiClient;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.ui.ActionRunnable;
import app.ui.AudioSceneView;
import app.ui.WebContainer;
import app.webbridge.JsBridge;

import com.raldevan.app.ui.MiniProgramActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;

import org.json.JSONObject;

public final class MiniProgramResultCallback implements ActivityResultCallback {

	@Override
	public final void onActivityResult(final Object result) {
		final int act = this.action;
		final MiniProgramActivity activity = this.activity;
		switch(act) {
			case 0: {
				final ActivityResult scanResult = (ActivityResult) result;
				final WebView requester;
				final Reference ref = activity.qrScanWebView;
				if (ref != null) {
					requester = (WebView) ref.get();
				} else {
					requester = null;
				}
				// Cleared before any use, so a later scan result is not delivered to this
				// requester again.
				activity.qrScanWebView = null;
				String raw = null;
				boolean success = false;
				String accCode = null;
				String error = null;
				boolean cancelled = false;
				String hex;
				Intent data;
				if (scanResult.getResultCode() == Activity.RESULT_OK && (data = scanResult.getData()) != null) {
					raw = data.getStringExtra("scan_result_text");
					// The scanned text is accepted as a code only when toHexColorOrNull returns
					// non-null; otherwise an error string is set and success stays false.
					hex = AppHelper.toHexColorOrNull(raw);
					if (hex != null) {
						accCode = hex;
						success = true;
					} else {
						error = activity.getString(2131886608);
					}
				} else {
					cancelled = true;
					error = activity.getString(2131886651);
				}
				final AudioSceneView controller = activity.getController();
				// A cancelled scan leaves the controller untouched; otherwise it gets either the
				// re-validated code, with the keyboard hidden, or a toast.
				if (controller != null && !cancelled) {
					if (success && accCode != null) {
						hex = AppHelper.toHexColorOrNull(accCode);
						if (hex == null) {
							final String msg = error != null ? error : controller.getResString(2131886608);
							controller.showToast(msg);
						} else {
							controller.codeInput.setText(hex);
							controller.updateConfirmEnabled();
							controller.hideCodeKeyboard();
						}
					} else if (error != null) {
						controller.showToast(error);
					}
				}
				// With no requesting WebView, or one already released, the outcome only reaches
				// the native controller.
				if (requester == null) {
					return;
				}
				// Report the scan outcome back to the page that requested it
				try {
					// raw is always sent, empty when missing; accCode is sent only when set,
					// cancelled only when true, and message only when an error exists.
					final JSONObject detail = new JSONObject();
					detail.put("raw", raw != null ? raw : "");
					if (accCode != null) {
						detail.put("accCode", accCode);
					}
					detail.put("success", success);
					if (cancelled) {
						detail.put("cancelled", true);
					}
					if (error != null) {
						detail.put("message", error);
					}
					JsBridge.sendBleEvent(requester, "accessory_qr_result", detail);
				} catch (Exception e) {
					// ignore
				}
				return;
			}
			case 1: {
				final ActivityResult backResult = (ActivityResult) result;
				final int r = MiniProgramActivity.DEFAULT_MODE;
				activity.getClass();
				String welcomeId = null;
				String brandName = null;
				boolean restoreRequested = false;
				final Intent data = backResult.getData();
				if (data != null) {
					restoreRequested = data.getBooleanExtra("restore_mini_program_ble", false);
					welcomeId = data.getStringExtra("ota_result_device_id");
					brandName = data.getStringExtra("ota_result_device_name");
				}
				// A missing device id falls back to the welcomer_deviceId preference, and a
				// missing name falls back to the stored welcomer name, which in turn defaults to
				// the id.
				if (welcomeId == null || welcomeId.isEmpty()) {
					welcomeId = ApiClient.getPreferences(activity).getString("welcomer_deviceId", null);
				}
				if (brandName == null || brandName.isEmpty()) {
					final JSONObject welcomer = ApiClient.getWelcomerInfo(activity);
					if (welcomer != null) {
						brandName = welcomer.optString("name", welcomeId);
					}
				}
				// Reconnects when the returning screen asked for a restore or a connection was in
				// progress; otherwise the connecting flag is reset.
				if (restoreRequested || activity.deviceConnecting) {
					activity.connectDevice(welcomeId, brandName, true);
				} else {
					activity.deviceConnecting = false;
				}
				activity.detachWebViews();
				return;
			}
			case 2: {
				final ActivityResult loginResult = (ActivityResult) result;
				final int r = MiniProgramActivity.DEFAULT_MODE;
				if (loginResult.getResultCode() == Activity.RESULT_OK) {
					activity.resumeFlag = false;
					String token = null;
					String phone = null;
					final Intent data = loginResult.getData();
					if (data != null) {
						token = data.getStringExtra("result_token");
						phone = data.getStringExtra("result_phone");
					}
					final SessionStore high = SessionStore.getInstance(activity);
					// Token and phone from the result take priority; null or empty values fall
					// back to SessionStore.
					if (token == null || token.isEmpty()) {
						token = high.getToken();
					}
					if (phone == null || phone.isEmpty()) {
						phone = high.getPhone();
					}
					// Iterating over a copy keeps the loop valid if webContainers changes during
					// the callbacks.
					ArrayList<WebContainer> copy = new ArrayList<WebContainer>(activity.webContainers);
					for (final WebContainer w : copy) {
						w.onError(activity.pageMode, token, phone);
					}
					// Containers are hidden in a second pass, only after every one has received
					// the login data, using a fresh copy.
					copy = new ArrayList<WebContainer>(activity.webContainers);
					for (final WebContainer w : copy) {
						w.hide();
					}
					final AudioSceneView controller = activity.getController();
					if (controller != null) {
						controller.loadScenes();
						if (controller.compact) {
							com.bumptech.glide.c_2.runAfterWebViewCheck(controller.getContext(), new ActionRunnable(controller, 8));
						}
					}
					activity.pageMode = 3;
				} else {
					final boolean resume = activity.resumeFlag;
					activity.resumeFlag = false;
					// Close the page unless nothing is shown or the session is already valid
					checkFinish: {
						// When resumeFlag was set, the page closes whatever the login state.
						if (!resume) {
							if (activity.webContainers.isEmpty() && activity.getController() == null) {
								break checkFinish;
							}
							final SessionStore store = SessionStore.getInstance(activity);
							if (store.isLoggedIn() && store.isSessionValid()) {
								break checkFinish;
							}
						}
						if (!activity.isFinishing()) {
							activity.reportAppOpen();
							activity.finish();
						}
					}
					activity.pageMode = 3;
				}
				return;
			}
			default: {
				final Boolean granted = (Boolean) result;
				final PermissionRequest request = activity.pendingPermission;
				activity.pendingPermission = null;
				if (request != null) {
					// granted is unboxed without a null check, so the launcher must deliver a
					// non-null Boolean.
					if (granted.booleanValue()) {
						request.grant(request.getResources());
					} else {
						request.deny();
					}
				}
				return;
			}
		}
	}

	public final MiniProgramActivity activity;

	public final int action;

	public MiniProgramResultCallback(final MiniProgramActivity activity, final int action) {
		this.action = action;
		this.activity = activity;
	}

}
