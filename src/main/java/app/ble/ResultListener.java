package app.ble;

/** Receives the stage and result callbacks of a {@link WelcomeSession}. */
public interface ResultListener {
	/**
	 * Posted through the session's main-thread handler.
	 */
	void onStage(int attempt);

	void onResult(boolean success,
			String failureMessage,
			int attempt,
			String deviceId,
			String deviceName,
			boolean activationStarted);
}
