/*
 * Receives the String result of a WebView script evaluation and posts follow-up work to the
 * activity's `uiHandler`. Mode 0 passes both the result and the script to `MallWebScriptTask`,
 * while any other mode passes only the script to `MallWebJsTask` and drops the result.
 */
package app.ui.handlers;

import android.webkit.ValueCallback;

import com.raldevan.app.ui.MallWebActivity;

/**
 * ValueCallback for evaluating WebView JavaScript.
 */
public final class MallWebValueCallback implements ValueCallback {
	public final int mode;
	public final MallWebActivity activity;
	public final String payload;

	public MallWebValueCallback(MallWebActivity activity, String script, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.payload = script;
	}

	@Override
	public final void onReceiveValue(Object value) {
		final String result = (String) value;
		switch (mode) {
			case 0:
				activity.uiHandler.post(new MallWebScriptTask(activity, result, payload, 2));
				break;
			default:
				activity.uiHandler.post(new MallWebJsTask(activity, payload, 2));
				break;
		}
	}
}
