/*
 * Handles deep-link URIs by their host name. An upgrade link posts its code to the API server and
 * reports the reply in a dialog. A race link either shows a not-live dialog or opens
 * TimingActivity with the race ID, address and port taken from the query. One HttpPostRequest and
 * its listener are created on the first upgrade and reused after that, and dialogs and activities
 * use the Context given to the constructor.
 */
package com.fentetor.racemonitor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class URIUtils {
    private Context mCtx;
    private HttpPostRequest mUpgradeRequest;

    public URIUtils(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Hosts are compared in lower case, so "RACE" matches "race". Other hosts, and an upgrade link
     * without a code, do nothing. data.getHost() must not be null.
     */
    public void processData(Uri data) {
        if (data == null) return;

        String host = data.getHost().toLowerCase();
        if (host.equals("upgrade")) {
            String code = data.getQueryParameter("code");
            if (code != null) {
                authorizeUpgrade(code);
            }
        } else if (host.equals("race")) {
            String errorMessage = data.getQueryParameter("error");
            // Only an error equal to "notlive", in any letter case, shows the dialog; any other
            // error value still opens timing.
            if (errorMessage != null && errorMessage.toLowerCase().equals("notlive")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("The timing you're attempting to connect to is not currently live");
                builder.setPositiveButton("OK", null);
                builder.create().show();
            } else {
                Intent startTimingIntent = new Intent(mCtx, TimingActivity.class);
                startTimingIntent.setPackage("com.fentetor.racemonitor");
                try {
                    // Integer.parseInt throws NumberFormatException for null as well as for
                    // non-numeric text, so in both cases the raceID extra is left unset.
                    startTimingIntent.putExtra("raceID", Integer.parseInt(data.getQueryParameter("raceID"), 10));
                } catch (NumberFormatException e) {
                    // A missing or non-numeric raceID opens timing without a race, as a direct connection does.
                }
                // ip and port are passed as strings and are null when absent from the query.
                startTimingIntent.putExtra("ipAddress", data.getQueryParameter("ip"));
                startTimingIntent.putExtra("port", data.getQueryParameter("port"));
                startTimingIntent.putExtra("decoding", TimingActivity.DECODING_UTF8);
                mCtx.startActivity(startTimingIntent);
            }
        }
    }

    /**
     * Only dataReceived acts. The other callbacks are empty, so cached data, an unauthorized reply
     * or a failed request show nothing.
     */
    public class AuthorizeUpgradeListener implements DataListener {
        @Override
        public void dataReceived(JSONObject data) {
            // A missing "successful" field counts as failure. The server's "message" is then
            // shown, and optString gives an empty text when it is absent.
            if (data.optBoolean("successful", false)) {
                SettingsUtils.setIsPlus(mCtx, true);
                Intent i = new Intent("com.fentetor.racemonitor.upgradeSuccessful");
                i.setPackage("com.fentetor.racemonitor");
                mCtx.sendBroadcast(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage("You've been upgraded to Race Monitor Plus");
                builder.setPositiveButton("OK", null);
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setMessage(data.optString("message"));
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        }

        @Override
        public void cachedDataRetrieved(JSONObject data) {}

        @Override
        public void notAuthorized(JSONObject data) {}

        @Override
        public void retrievalFailed() {}
    }

    private AuthorizeUpgradeListener mUpgradeListener;

    /**
     * The request and listener are built once and reused. Each later call only replaces the post
     * values with the new code and executes again.
     */
    public void authorizeUpgrade(String code) {
        if (mUpgradeRequest == null) {
            mUpgradeRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/Info/AuthorizeUpgrade");
            mUpgradeListener = new AuthorizeUpgradeListener();
            mUpgradeRequest.addListener(mUpgradeListener);
        }

        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("code", code);
        mUpgradeRequest.setPostValues(postValues);
        mUpgradeRequest.executeRequest();
    }
}
