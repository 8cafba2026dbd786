/*
 * Lists the races this device is watching and lets a long press remove one. The list request sends
 * the device identity fields. A long press calls onCreateContextMenu directly with a hand-built
 * menu info, which opens a confirmation dialog. Confirming posts the race ID to the remove
 * endpoint and hides the list behind the progress bar. RemoveListener then reloads the list
 * whether the removal succeeded or failed.
 */
package com.fentetor.racemonitor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ResultsWatchedFragment extends ResultsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set the URL for loading the results
        this.mUrl = SettingsUtils.getAPIHost() + "/v2/Results/WatchedResults";

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A long press opens the remove dialog and consumes the touch, so the release does not
        // also open the race (a context menu without items counts as not shown).
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // The menu argument is null because onCreateContextMenu here reads only the
                // position from menuInfo.
                onCreateContextMenu(null, v, new AdapterView.AdapterContextMenuInfo(v, position, id));
                return true;
            }
        });

        return view;
    }

    @Override
    protected void applyPostParameters() {
        HashMap<String, String> values = new HashMap();
        // deviceToken is added only when one is stored. deviceID, deviceType and the section ID
        // are always sent.
        if (SettingsUtils.getAPID(mCtx) != null) {
            values.put("deviceToken", SettingsUtils.getAPID(mCtx));
        }
        values.put("deviceID", SettingsUtils.getDeviceID(mCtx));
        values.put("deviceType", "2");
        values.put("appSectionID", super.getAppSectionID());

        mResultsRequest.setPostValues(values);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // This is the row that was long-pressed. A missing "Name" falls back to "", so the message
        // then reads just "Remove: ".
        final JSONObject item = (JSONObject)mResultsAdapter.getItem(info.position);

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle("Remove from Watched")
                .setMessage("Remove: " + item.optString("Name", ""))
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = SettingsUtils.getAPIHost() + "/v2/Info/RemoveRaceFromWatched";
                        HttpPostRequest request = new HttpPostRequest(mCtx, url);
                        request.addListener(new RemoveListener());

                        HashMap<String, String> values = new HashMap();
                        if (SettingsUtils.getAPID(mCtx) != null) {
                            values.put("deviceToken", SettingsUtils.getAPID(mCtx));
                        }
                        values.put("deviceID", SettingsUtils.getDeviceID(mCtx));
                        values.put("deviceType", "2");
                        // A missing "ID" falls back to 0, and the "" + concatenation turns the int
                        // into the string the POST map needs.
                        values.put("raceID", "" + item.optInt("ID", 0));

                        request.setPostValues(values);

                        // The list stays hidden until a RemoveListener callback triggers loadData.
                        mListView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);

                        request.executeRequest();
                    }
                });

        builder.create().show();
    }

    private class RemoveListener implements DataListener {

        @Override
        public void dataReceived(JSONObject data) {
            // Reloading after a success shows the list without the removed race.
            loadData();
        }

        @Override
        public void retrievalFailed() {
            // Reloading on failure as well keeps the list from staying hidden behind the progress
            // bar.
            loadData();
        }

        @Override
        public void cachedDataRetrieved(JSONObject data) { }

        @Override
        public void notAuthorized(JSONObject data) { }
    }
}
