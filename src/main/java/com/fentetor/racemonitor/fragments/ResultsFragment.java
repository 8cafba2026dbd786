/*
 * Shows a flat list of race results fetched by POST from mUrl, which a subclass must set before
 * onCreateView runs. onResume calls loadData, which hides the list behind a progress bar, lets
 * applyPostParameters add the subclass's values and runs a request made once and then reused.
 * ResultsListener passes the reply to populateData, which stores the Races array for
 * ResultsAdapter. Tapping a race opens its results screen.
 */
package com.fentetor.racemonitor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.ResultsActivity;
import com.fentetor.racemonitor.ResultsRaceActivity;
import com.fentetor.racemonitor.controls.ResultsRow;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsFragment extends RaceMonitorFragment {
	
	protected int mLayout = R.layout.results_fragment;
	
	// The URL used to load results
	protected String mUrl;
	
	protected Context mCtx;

	// The list that shows the results
	protected ListView mListView;
	
	// The view that shows the loading information
	protected ProgressBar mProgressBar;

	// The result data
	protected JSONArray mRaces;

	// The adapter that shows the result data
	protected ResultsAdapter mResultsAdapter;
	
	// The request used to get the results data
	protected HttpPostRequest mResultsRequest;
	
	// The listener responsible for handling results
	protected ResultsListener mResultsListener;
	
	/**
	 * The placeholder row gives null from getItem and is disabled, so only real races open the
	 * results screen.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			JSONObject race = mResultsAdapter.getItem(position);
			if(race == null) return;
			
			Intent intent = new Intent(mCtx, ResultsRaceActivity.class);
			intent.putExtra("raceID", race.optInt("ID", 0));
			intent.putExtra("name", race.optString("Name", ""));
			startActivity(intent);
		}
		
	};

	/**
	 * Clears the flag before super.onCreate, so the base class leaves the action bar alone.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mStylesActionBar = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		loadData();
		super.onResume();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(mLayout, container, false);
		mCtx = getActivity();

		Log.d(this.toString(), mUrl);

		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mListView = (ListView) v.findViewById(R.id.results_list);
		
		mResultsAdapter = new ResultsAdapter();
		mListView.setAdapter(mResultsAdapter);
		mListView.setDivider(new DividerDrawable());
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(mItemClickListener);
		
		// Lets a long press on the list raise a context menu through the fragment's context menu
		// callbacks.
		registerForContextMenu(mListView);

		return v;
	}

	/**
	 * Same flow as the favorites list: a missing URL or a false isReadyForRequest stops the load.
	 * Otherwise the shared request is created once, its parameters are reapplied and it runs
	 * again.
	 */
	protected void loadData() {
		if(mUrl == null) {
			Log.e(this.toString(), "URL is null, unable to make request");
			return;
		}

		if (!isReadyForRequest()) {
			return;
		}
		
		if(mResultsRequest == null) {
			mResultsRequest = new HttpPostRequest(mCtx, mUrl);
			mResultsListener = new ResultsListener();
			mResultsRequest.addListener(mResultsListener);
		}
		
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		
		applyPostParameters();
		mResultsRequest.executeRequest();
	}
	
	/**
	 * Hook run before every execute; here no values are posted, and subclasses set their own.
	 */
	protected void applyPostParameters() {
		
	}
	
	protected void cancelRequest() {
		if(mResultsRequest != null) {
			mResultsRequest.cancelRequest();
		}
	}
	
	protected String getAppSectionID() {
		if(getActivity() != null && getActivity() instanceof ResultsActivity) {
			return ((ResultsActivity)getActivity()).getAppSectionID() + "";
		}
		
		return "0";
	}
	
	/**
	 * Hook for subclasses to hold back a load; here every load goes ahead.
	 */
	protected boolean isReadyForRequest() {
		return true;
	}
	
	/**
	 * Only fresh data and failures change the views; cached data and not-authorized replies leave
	 * the progress bar and list as they are.
	 */
	private class ResultsListener implements DataListener {

		@Override
		public void cachedDataRetrieved(JSONObject json) {
			
		}

		@Override
		public void dataReceived(JSONObject json) {
			populateData(json);
		}

		@Override
		public void retrievalFailed() {
			Log.e(this.toString(), "retrieval failed");
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void notAuthorized(JSONObject json) {
			
		}
		
	}
	
	/**
	 * A reply without "Successful": true clears the list down to its placeholder; otherwise the
	 * top-level Races array replaces mRaces.
	 */
	private void populateData(JSONObject json) {
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if(json.optBoolean("Successful", false) == false) {
			mRaces = null;
			mResultsAdapter.notifyDataSetChanged();
			return;
		}
		
		mRaces = json.optJSONArray("Races");
		mResultsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A null or empty race list still counts as one row, so the "No results" placeholder shows.
	 */
	protected class ResultsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			if (mRaces == null)
				return 1;
			else
				return mRaces.length() > 0 ? mRaces.length() : 1;
		}

		@Override
		public JSONObject getItem(int position) {
			// For an index at or past the end, optJSONObject returns null, so callers get null
			// rather than an exception.
			if (mRaces != null && position <= mRaces.length())
				return mRaces.optJSONObject(position);

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ResultsRow resultRow = null;
			JSONObject race = null;

			if (convertView == null || convertView.getClass() != ResultsRow.class) {
				resultRow = new ResultsRow(getActivity(), null);
			} else {
				resultRow = (ResultsRow) convertView;
			}

			// Shows the placeholder text in place of a race.
			if (mRaces == null || mRaces.length() == 0) {
				resultRow.setText("No results");
				return resultRow;
			}

			race = getItem(position);

			if (race != null) {
				resultRow.setRace(race);
			}

			return resultRow;
		}
		
		/**
		 * Disables every row while there are no races, which covers the single placeholder row.
		 */
		@Override
		public boolean isEnabled(int position) {
			return mRaces != null && mRaces.length() != 0;		
		}
	}
}
