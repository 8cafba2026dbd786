/*
 * Stand-in for Firebase Cloud Messaging's message: the data map and the optional notification
 * (title and body) that a push carries.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> mData;
	private final Notification mNotification;

	public RemoteMessage(Map<String, String> data, Notification notification) {
		mData = data != null ? data : new HashMap<String, String>();
		mNotification = notification;
	}

	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public static class Notification {
		private final String mTitle;
		private final String mBody;

		public Notification(String title, String body) {
			mTitle = title;
			mBody = body;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getBody() {
			return mBody;
		}
	}
}
