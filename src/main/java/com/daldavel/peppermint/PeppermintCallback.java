package com.daldavel.peppermint;

import org.json.JSONObject;

/**
 * Receives the JSON result of a Peppermint request or social action.
 */
public interface PeppermintCallback {
	void run(JSONObject jObj);
}
