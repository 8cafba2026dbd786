/*
 * Stand-in for Firebase Cloud Messaging's service: a plain Service. The push server is not here;
 * a run or a test does its part by calling onNewToken or onMessageReceived on the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}
}
