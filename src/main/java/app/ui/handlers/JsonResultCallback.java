package app.ui.handlers;

import org.json.JSONObject;

/**
 * Callback interface for parsed JSONObject results.
 */
public interface JsonResultCallback {
	/**
	 * Invoked with the JSONObject parsed from a response.
	 */
	void onResult(JSONObject result);
}
