package app.ble;

/**
 * Delivers one result to the listener. attempts is read from the session when this runs.
 */
public final class ResultNotifier implements Runnable {
	public final WelcomeSession session;
	public final boolean success;
	public final String message;
	public final String deviceId;
	public final String detail;
	public final boolean done;

	public ResultNotifier(WelcomeSession session, boolean success, String message, String deviceId, String detail, boolean done) {
		this.session = session;
		this.success = success;
		this.message = message;
		this.deviceId = deviceId;
		this.detail = detail;
		this.done = done;
	}

	@Override
	public final void run() {
		WelcomeSession session = this.session;
		session.listener.onResult(this.success, this.message, session.attempts, this.deviceId, this.detail, this.done);
	}
}
