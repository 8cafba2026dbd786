/*
 * Shows a racer's finished sessions within one race and opens a session's results when a row is
 * tapped. setDetails takes the race ID and the competitor's transponder and last name. loadSessons
 * posts those values and fills mSessions from the reply's Details.Results array. A loaded flag
 * stops repeat requests until resetSessions clears both the list and the flag. While the list is
 * empty the adapter shows one placeholder row, and it shows nothing when the transponder or last
 * name is unknown.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.ResultsSessionActivity;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadsUpResults extends RelativeLayout {
	private int mRaceID;
	private String mTransponder;
	private String mLastName;
	
	private ProgressBar mProgressBar;
	private ListView mList;
	private ResultsAdapter mListAdapter;
	
	private Context mCtx;

	/**
	 * Set by any reply that arrives, successful or not, so loadSessons sends no further request
	 * until resetSessions is called.
	 */
	private Boolean mResultsLoaded = false;	
	private ArrayList<JSONObject> mSessions = new ArrayList<JSONObject>();	
	
	public HeadsUpResults(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.heads_up_results, this);

		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		mList = (ListView)findViewById(R.id.time_list);
		mList.setDivider(new DividerDrawable());
		mList.setDividerHeight(1);
		mList.setOnItemClickListener(itemClickListener);
		
		mListAdapter = new ResultsAdapter();
		mList.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();	
		
		IStyle style = Style.getStyle();
		((TextView)findViewById(R.id.header_title)).setTextColor(style.tableHeaderTextColor());
	}
	
	public void setDetails(int raceID, Competitor comp) {
		mRaceID = raceID;
		
		// A null competitor keeps the transponder and name from an earlier call.
		if (comp != null) {
			mTransponder = comp.transponder;
			mLastName = comp.lastName;
		}
	}
	
	/**
	 * Clears the list and the loaded flag so the next loadSessons call fetches again; the list
	 * stays hidden until a reply arrives.
	 */
	public void resetSessions() {
		mSessions.clear();
		mListAdapter.notifyDataSetChanged();
		mResultsLoaded = false;
		mList.setVisibility(View.GONE);
	}
	
	public void loadSessons() {
		// The lookup needs both the transponder and the last name, so without them no request is
		// sent.
		if (mResultsLoaded || mTransponder == null || mLastName == null) 
			return;
		
		// The spinner replaces the list only when there is nothing to show yet.
		if (mSessions.size() == 0) {
			mList.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		HttpPostRequest req = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Results/RacerResultsForRace");
		req.executeAlways = true;
		req.addListener(new DataListener() {
			// On failure the spinner is hidden, but the list is not shown and the loaded flag
			// stays false, so a later call tries again.
			public void retrievalFailed() {
				mProgressBar.setVisibility(View.GONE);
			}
			
			public void notAuthorized(JSONObject data) {
				mProgressBar.setVisibility(View.GONE);
			}
			
			public void dataReceived(JSONObject data) {
				mResultsLoaded = true;
				
				// An unsuccessful reply leaves existing sessions in place but still shows the
				// list, which then holds the placeholder row if it is empty.
				if (data.optBoolean("Successful", false)) {
					JSONArray resultsArr = data.optJSONObject("Details").optJSONArray("Results");
					
					// Replaces the list, so a second request sent before the first answered
					// does not show every session twice.
					mSessions.clear();
					for (int x = 0; x < resultsArr.length(); x++) {
						JSONObject obj = resultsArr.optJSONObject(x);
						mSessions.add(obj);
					}
					
					mListAdapter.notifyDataSetChanged();
				}
				
				mList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
			
			public void cachedDataRetrieved(JSONObject data) { }
		});
		req.isCacheable = false;

		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", "" + mRaceID);
		values.put("transponder", mTransponder);
		values.put("lastName", mLastName);
		// Asks only for results that carry a finish flag, sorted descending.
		values.put("onlyResultsWithFinishFlag", "true");
		values.put("sortDescending", "true");
		
		req.setPostValues(values);
		req.executeRequest();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject item = mListAdapter.getItem(position);
			
			// Null for the placeholder row, and from optJSONObject for an entry that is not an object.
			if (item == null) 
				return;			
			
			// Each entry holds its session under "RaceSession"; its ID and name go to
			// ResultsSessionActivity, with 0 and an empty name as fallbacks.
			JSONObject session = item.optJSONObject("RaceSession");
			
			Intent intent = new Intent(mCtx, ResultsSessionActivity.class);
			intent.putExtra("sessionID", session.optInt("ID", 0));
			intent.putExtra("name", session.optString("Name", ""));
			
			mCtx.startActivity(intent);
		}
    };
    
	private class ResultsAdapter extends BaseAdapter {

		public int getCount() {
			if (mTransponder == null || mLastName == null) 
				return 0;
			
			// An empty list still reports one row so the placeholder message appears; only missing
			// racer details give zero rows.
			return mSessions.size() == 0 ? 1 : mSessions.size();
		}

		public JSONObject getItem(int position) {
			return mSessions.size() == 0 ? null : mSessions.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The placeholder is built fresh and is not selectable, so it is never reused as a
			// results row, and tapping it yields a null item.
			if (mSessions.size() == 0) {
				StatusRow view = new StatusRow(mCtx, null);
				view.setText("No results available");
				view.setSelectable(false);
				return view;
			}
			
			ResultsSessionRacerRow view;
			
			if (convertView != null && convertView.getClass() == ResultsSessionRacerRow.class)
				view = (ResultsSessionRacerRow)convertView;
			else 
				view = new ResultsSessionRacerRow(mCtx, null);
			
			view.setResult(getItem(position));
			
			return view;
 		}

	}
}
