/*
 * Sends a form-encoded POST to one fixed URL on a background task and reports the outcome to the
 * listeners held by the base class. Callers fill the field map with addPostValue or setPostValues,
 * then call executeRequest. The task adds the API token, writes the fields and maps the response
 * code to a notification. A successful body is parsed as JSON, passed to dataReceived, then
 * written to the URL's cache file. Failures are logged and go to retrievalFailed, and a 403 with a
 * JSON body also goes to notAuthorized first.
 */
package com.fentetor.racemonitor.networking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fentetor.racemonitor.utils.SettingsUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostRequest extends HttpRequestBase {

	private Map<String, String> mPostValues = new HashMap<String, String>();

	private AsyncRequestTask mRequestTask;
	private String mUrl;
	/**
	 * The log tag is taken from the inner task class, so both classes log under its name.
	 */
	private static final String TAG = AsyncRequestTask.class.getSimpleName();

	public HttpPostRequest(Context ctx, String url) {
		mCtx = ctx;
		mUrl = url;
	}

	public HttpPostRequest(Context ctx, String url, DataListener listener) {
		mCtx = ctx;
		mUrl = url;
		addListener(listener);
	}

	public void executeRequest() {
		mRequestTask = new AsyncRequestTask();
		// The field map is read only when doInBackground runs, not at this call.
		mRequestTask.execute(mUrl);
	}

	public void cancelRequest() {
		// Cancels the task made by the latest executeRequest; passing true may interrupt its
		// running thread.
		mRequestTask.cancel(true);
	}

	public void addPostValue(String field, String value) {
		mPostValues.put(field, value);
	}

	public void setPostValues(Map<String, String> postValues) {
		// Replaces the map by reference, so later addPostValue calls write into the caller's map.
		mPostValues = postValues;
	}

	public void clearPostValues() {
		if (mPostValues != null) {
			mPostValues.clear();
		}
	}

	private class AsyncRequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			URL url;
			HttpURLConnection urlConnection = null;

			try {
				url = new URL(mUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				
				// Write the post data
				Uri.Builder builder = new Uri.Builder();
				
				// Add the API token
				builder.appendQueryParameter("apiToken", SettingsUtils.getAPIToken());
				
				// Add other values
				for (String field : mPostValues.keySet()) {
					builder.appendQueryParameter(field, mPostValues.get(field));
				}
				// Encode the query
				String query = builder.build().getEncodedQuery();

				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				urlConnection.connect();
				int responsecode = urlConnection.getResponseCode();
				if (responsecode == 429) {
					throw new Exception("429 - Rate limit exceeded");
				} else if(responsecode == 403) {
					// A 403 body is read from the error stream, since getInputStream throws for
					// error codes.
					String responseBody = getResponseBody(urlConnection.getErrorStream());
					
					try {
						JSONObject response = new JSONObject(responseBody);
						notifyNotAuthorized(response);
					} catch (Exception e) {
						// the response body was not JSON
					}
					
					// Throwing after notifyNotAuthorized means listeners also get retrievalFailed
					// from the catch below.
					throw new Exception("403 - Forbidden");
				} else {
					// Other codes arrive here; for a status of 400 or more getInputStream throws
					// IOException, which becomes retrievalFailed.
					String response = getResponseBody(urlConnection.getInputStream());
					return response;
				}
			} catch (IOException e) {
				Log.e(TAG, "http post IOException: " + e.getMessage());
				// These calls run on the worker thread; the base class moves them to the UI thread
				// only when the context is an Activity.
				notifyRetreivalFailed();
			} catch (Exception e) {
				Log.e(TAG, "http post exception: " + e.getMessage());
				notifyRetreivalFailed();
			}

			// Null tells onPostExecute that the failure was already reported.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or non-JSON body is a failure and writes no cache; for null, doInBackground
			// already told the listeners.
			if (result != null && !result.equals("")) {
				try {
					JSONObject obj = new JSONObject(result);
					notifyDataReceived(obj);
					// The cache is written only after listeners got the parsed data, and
					// storeLocalData also restarts the freshness window.
					storeLocalData(mUrl, result);
				} catch (JSONException e) {
					Log.e(TAG, "Unable to parse json: " + mUrl);
					notifyRetreivalFailed();
				}
			} else {
				Log.e(TAG, "no data or empty data returned: " + mUrl);
				if (result != null)
					notifyRetreivalFailed();
			}
		}

		private String getUserAgent() {
			PackageInfo pInfo = null;
			try {
				pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {}

			// Without package info the version reads " Unknown", e.g. "Race Monitor v Unknown
			// (Android 30)".
			String userAgent = "Race Monitor v" + (pInfo != null ? pInfo.versionName : " Unknown") + " (Android " + Build.VERSION.SDK_INT + ")";

			return userAgent;
		}
	}

}
