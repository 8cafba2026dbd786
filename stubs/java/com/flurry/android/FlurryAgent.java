/*
 * Stand-in for the Flurry analytics SDK, which no registry serves: it sends nothing anywhere and
 * only logs the events it is given. Holds just the members the app calls.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + " " + parameters);
	}

	public static class Builder {
		public Builder withLogEnabled(boolean enabled) { return this; }
		public Builder withLogLevel(int level) { return this; }
		public Builder withContinueSessionMillis(long millis) { return this; }
		public Builder withCaptureUncaughtExceptions(boolean capture) { return this; }
		public Builder withPulseEnabled(boolean enabled) { return this; }

		public void build(Context context, String apiKey) {
			Log.d(TAG, "session started");
		}
	}
}
