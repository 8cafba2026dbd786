/*
 * Shows one racer's session results for a single race. onCreate reads the race ID, transponder and
 * last name from the launching intent, sets the title and a device-dependent background, then
 * calls loadData to post those values to the results endpoint. SessionsListener passes the JSON
 * reply to populateData, which replaces the shared mSessions array and refreshes ResultsAdapter,
 * which builds its rows from that array. Once a reply or a failure arrives, the spinner is hidden
 * and the list is shown. Tapping a session row opens ResultsSessionActivity for that session.
 */
package com.fentetor.racemonitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.ResultsSessionRacerRow;
import com.fentetor.racemonitor.controls.StatusRow;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsRacerRaceActivity extends RaceMonitorFragmentActivity {
	protected ResultsAdapter mResultsAdapter;
	private HttpPostRequest mSessionsRequest;
	private SessionsListener mSessionsListener;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Starts as an empty array so the adapter can report its placeholder row before any reply
	 * arrives.
	 */
	private JSONArray mSessions = new JSONArray();
	private Context mCtx;
	private Drawable mBackgroundDrawable;
	private int mRaceID;
	private String mTransponder;
	private String mLastName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		setContentView(R.layout.results_racer_race);
		
		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// If reading the extras throws, the fields keep their defaults (0 and null).
		try {
			mRaceID = this.getIntent().getIntExtra("raceID", 0);
			mTransponder = this.getIntent().getStringExtra("transponder");
			mLastName = this.getIntent().getStringExtra("lastName");
		} catch (Exception e) {}
		
		try {
			// The title is the intent's raceName only when the style says to show titles;
			// otherwise it is set to an empty string.
			String title = Style.getStyle().displayTitle() ? this.getIntent().getStringExtra("raceName") : "";
			actionBar.setTitle(title);
		} catch (Exception e) {}
		
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mListView = (ListView)findViewById(R.id.races_list);
		mResultsAdapter = new ResultsAdapter();
		mListView.setAdapter(mResultsAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setDividerHeight(1);
		
		mBackgroundImage = (ImageView)findViewById(R.id.background);
		IStyle s = Style.getStyle();
		if (SettingsUtils.isTabletDevice(this)) {
			// The drawable is built only when none is held yet, and onDestroy clears it. Tablets
			// and phones get different drawables from the current style.
			if (mBackgroundDrawable == null)
				mBackgroundDrawable = s.tabletBackground(getResources(), this);
			mBackgroundImage.setImageDrawable(mBackgroundDrawable);
		} else {
			if (mBackgroundDrawable == null)
				mBackgroundDrawable = s.phoneBackground(getResources(), this);
			mBackgroundImage.setImageDrawable(mBackgroundDrawable);
		}
		
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		mBackgroundDrawable = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home/up item closes this screen. Any other item returns false, so it is left
	    // unhandled here.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return false;
	    }
	}
	
	private void loadData() {
		// The request and its listener are created on the first call and reused afterwards. Every
		// call resets the post values and runs the request again.
		if (mSessionsRequest == null) {
			mSessionsRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Results/RacerResultsForRace");
			mSessionsListener = new SessionsListener();
			mSessionsRequest.addListener(mSessionsListener);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The race ID is sent as text, so 42 becomes "42". The other two values are passed exactly
		// as they came from the intent.
		params.put("raceID", mRaceID + "");
		params.put("transponder", mTransponder);
		params.put("lastName", mLastName);
		mSessionsRequest.setPostValues(params);
		mSessionsRequest.executeRequest();
	}
	
	private void populateData(JSONObject obj) {
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
		// A missing "Successful" flag counts as failure. On failure the array is emptied, so the
		// list shows only the "No results available" row.
		boolean success = obj.optBoolean("Successful", false);
		if (!success) {
			// error
			mSessions = new JSONArray();
			mResultsAdapter.notifyDataSetChanged();
		} else {
			JSONObject details = obj.optJSONObject("Details");
			// On success the rows come from the "Results" array inside "Details".
			mSessions = details.optJSONArray("Results");
			mResultsAdapter.notifyDataSetChanged();
		}
	}
	
	// handle the click on a session row
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			
			// get the object
			JSONObject obj = mResultsAdapter.getItem(position);
			// getItem returns null for a position outside the array. This covers the placeholder
			// row at position 0 when there are no sessions, so tapping it does nothing.
			if (obj != null) {
				JSONObject info = obj.optJSONObject("RaceSession");
				
				// pass the session id and name into the intent
				Intent intent = new Intent(mCtx, ResultsSessionActivity.class);
				// If the session lacks "ID" or "Name", the extras fall back to 0 and an empty
				// string.
				intent.putExtra("sessionID", info.optInt("ID", 0));
				intent.putExtra("name", info.optString("Name", ""));
				startActivity(intent);
			}
		}
	};
	
	private class SessionsListener implements DataListener {

		@Override
		public void dataReceived(JSONObject obj) {
			populateData(obj);
		}

		@Override
		public void retrievalFailed() {
			// The log tag is this listener's toString value.
			Log.e(this.toString(), "retrieval failed");
			// On failure the spinner is hidden and the list shows its current sessions, or its
			// "No results available" row.
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void cachedDataRetrieved(JSONObject obj) {
		}

		@Override
		public void notAuthorized(JSONObject obj) {
		}
		
	}
	
	private class ResultsAdapter extends BaseAdapter {
		public int getCount() {
			// An empty session array still gives one row, the "No results available" placeholder.
			return (mSessions.length() == 0 ? 1 : mSessions.length());
		}
	
		public JSONObject getItem(int position) {
			return mSessions.optJSONObject(position);
		}
	
		public long getItemId(int position) {
			return 0; // rows have no item id
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			// With an empty session array getCount is one, and that row is this status row.
			if (mSessions.length() == 0) {
				StatusRow row = new StatusRow(mCtx, null);
				row.setText("No results available");
				row.setSelectable(false);
				return row;
			}
			
			ResultsSessionRacerRow v;
			// A recycled view is reused only when it is exactly a ResultsSessionRacerRow. A
			// recycled status row is never cast, and a new row is made instead.
			if (convertView != null && convertView.getClass() == ResultsSessionRacerRow.class) {
				v = (ResultsSessionRacerRow)convertView;
			} else {
				v = new ResultsSessionRacerRow(mCtx, null);
			}

			JSONObject obj = getItem(position);
			// A null item is left unset, so a reused row keeps whatever result it showed before.
			if (obj != null)
				v.setResult(obj);
			
			return v;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (SettingsUtils.isTabletDevice(this.getBaseContext())) {
			// tablet, invalidate the background
			Handler h = new Handler();
			// On tablets the redraw is posted to run about 100 milliseconds later, after super has
			// handled the configuration change.
			h.postDelayed(new Runnable() {
				public void run() {
					mBackgroundImage.invalidate(); // causes the background to resize if needed
				}
			}, /* time */ 100);
		}
		super.onConfigurationChanged(newConfig);
	}
}
