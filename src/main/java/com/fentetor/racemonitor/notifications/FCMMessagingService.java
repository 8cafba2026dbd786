/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. Each incoming message is reduced
 * to a title and a message and rebroadcast inside the app as a "pushNotification" intent, which
 * any receiver registered for that action can display. Each new token triggers a POST to the API's
 * RegisterDevice endpoint carrying the device ID, the resolved APID, the token and the app
 * version. The APID is resolved and written back to settings before the request is built, so later
 * registrations reuse the same value.
 */
package com.fentetor.racemonitor.notifications;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Prefer the notification payload; fall back to the data payload
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            sendPushNotificationToApp(notification.getTitle(), notification.getBody());
        }
        else if (remoteMessage.getData() != null) {
            try {
                Map<String, String> data = remoteMessage.getData();
                sendPushNotificationToApp(data.get("title"), data.get("message"));

            } catch (Exception e) {

            }
        }
    }

    private void sendPushNotificationToApp(String title, String message) {
        // The action string must match the action the receiving component registers for, or the
        // broadcast is delivered to no one.
        Intent intent = new Intent("pushNotification");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        sendRegistrationToServer(newToken);
    }

    /**
     * Registers the device and its FCM token with the API.
     */
    private void sendRegistrationToServer(final String token) {
        // Uses the stored APID when one exists; otherwise it falls back to the device ID.
        final String apid;

        if (SettingsUtils.getAPID(FCMMessagingService.this) != null) {
            apid = SettingsUtils.getAPID(FCMMessagingService.this);
        } else {
            apid = SettingsUtils.getDeviceID(FCMMessagingService.this);
        }

        // Persisting here means the first registration fixes the APID, and every later token
        // refresh sends that same value.
        SettingsUtils.setAPID(FCMMessagingService.this, apid);
        HttpPostRequest request = new HttpPostRequest(FCMMessagingService.this, SettingsUtils.getAPIHost() + "/v2/Info/RegisterDevice");
        request.executeAlways = true;
        request.isCacheable = false;

        // Every callback is empty, so the response and any failure are ignored and the request
        // does not retry.
        request.addListener(new DataListener() {
            @Override
            public void dataReceived(JSONObject data) {
            }

            @Override
            public void cachedDataRetrieved(JSONObject data) {
            }

            @Override
            public void retrievalFailed() {
            }

            @Override
            public void notAuthorized(JSONObject data) {
            }

        });

        HashMap<String, String> params = new HashMap<>();

        params.put("deviceID", SettingsUtils.getDeviceID(FCMMessagingService.this));
        // "deviceToken" carries the APID, while the FCM token itself goes under "c2dm".
        params.put("deviceToken", apid);
        params.put("deviceType", "2");
        params.put("c2dm", token);
        params.put("isGCM", "true");
        params.put("isFCM", "true");

        // The version is added only when the package lookup succeeds; otherwise the request is
        // sent without "appVersion".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            params.put("appVersion", version);
        } catch (PackageManager.NameNotFoundException e) {

        }

        request.setPostValues(params);
        request.executeRequest();
    }
}
