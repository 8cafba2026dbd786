/*
 * Callbacks a request uses to report fresh data, failure, a forbidden response or cached data.
 */
package com.fentetor.racemonitor.networking;

import org.json.JSONObject;

public interface DataListener {
	public void dataReceived(JSONObject results);
	public void retrievalFailed();
	public void notAuthorized(JSONObject results);
	public void cachedDataRetrieved(JSONObject results);
}
