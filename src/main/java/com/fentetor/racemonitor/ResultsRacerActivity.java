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
import com.fentetor.racemonitor.controls.ResultsRow;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the races recorded for one transponder and last name; choosing a race opens that racer's
 * results for it.
 */
public class ResultsRacerActivity extends RaceMonitorFragmentActivity {
	/** the activity context */
	private Context mCtx;

	/** racer's last name */
	private String mLastName;

	/** racer's display name */
	private String mRacerName;

	/** racer's transponder */
	private String mTransponder;

	/** the list view of racer's races */
	private ListView mListView;

	/** the containing progress bar */
	private ProgressBar mProgressBar;

	/** a reference to the results adapter */
	protected ResultsAdapter mResultsAdapter;

	/** JSON array holding the race(s) that apply */
	private JSONArray mRaces;

	/** request for data */
	private HttpPostRequest mRacesRequest;

	/** listen for race retrieval */
	private RacesListener mRacesListener;

	private Drawable mBackgroundDrawable;

	/** onCreate is called when the activity is instantiated */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		setContentView(R.layout.results_racer);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		//
		// pull attributes
		//
		try {
			mTransponder = getIntent().getStringExtra("transponder");
			mLastName = getIntent().getStringExtra("lastName");
			mRacerName = mLastName;
			mRacerName = getIntent().getStringExtra("racerName");
		} catch (Exception e) {
		}
		try {
			// The title comes from the "racerName" extra and is null when that extra is absent.
			actionBar.setTitle(Style.getStyle().displayTitle() ? mRacerName : "");
		} catch (Exception e) {
		}

		//
		// set views
		//
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mListView = (ListView) findViewById(R.id.races_list);
		mResultsAdapter = new ResultsAdapter();
		mListView.setAdapter(mResultsAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setDividerHeight(1);

		mBackgroundImage = (ImageView) findViewById(R.id.background);

		//
		// set background image
		//
		IStyle style = Style.getStyle();
		if (SettingsUtils.isTabletDevice(this)) {
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = style.tabletBackground(getResources(), this);
			}
			mBackgroundImage.setImageDrawable(mBackgroundDrawable);
		} else {
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = style.phoneBackground(getResources(), this);
			}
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
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; close activity
			finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * 
	 * Request data for racer
	 * 
	 */
	private void loadData() {
		// initialize objects
		if (mRacesRequest == null) {
			String url = SettingsUtils.getAPIHost() + "/v2/Results/RacesWithTransponder";
			mRacesRequest = new HttpPostRequest(mCtx, url);

			// pass DataListener to HttpPostRequest, for callback methods
			mRacesListener = new RacesListener();
			// Request and listener are created once, so repeated loads reuse them without adding
			// listeners.
			mRacesRequest.addListener(mRacesListener);
		}

		// build post data
		HashMap<String, String> post = new HashMap<String, String>();
		// Transponder and last name go into the post map as they are, including null when their
		// extras were missing.
		post.put("transponder", mTransponder);
		post.put("lastName", mLastName);
		mRacesRequest.setPostValues(post);

		mRacesRequest.executeRequest();
	}

	/**
	 * 
	 * Populate the UI from the provided data
	 * 
	 * @param results
	 *            the JSON results to parse
	 */
	private void populateData(JSONObject results) {
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		if (!results.optBoolean("Successful", false)) {
			// The adapter then falls back to its single "No results" row.
			mRaces = null;
			mResultsAdapter.notifyDataSetChanged();
			return;
		}

		// get races
		mRaces = results.optJSONArray("Races");

		// refresh adapter
		mResultsAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * Listener for requests to retrieve races
	 * 
	 */
	private class RacesListener implements DataListener {
		@Override
		public void dataReceived(JSONObject result) {
			populateData(result);
		}

		@Override
		public void cachedDataRetrieved(JSONObject result) {
			// not used
		}

		@Override
		public void notAuthorized(JSONObject result) {
			// not used
		}

		@Override
		public void retrievalFailed() {
			Log.e(toString(), "retrieval failed");
			// On failure the list shows its "No results" row.
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/** Clicked race */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject race = mResultsAdapter.getItem(position);

			// result not clickable
			if (race == null) {
				return;
			}

			Intent newIntent = new Intent(mCtx, ResultsRacerRaceActivity.class);
			newIntent.putExtra("raceID", race.optInt("ID", 0));
			// Transponder and last name are passed on so the next screen looks up the same racer;
			// raceID is 0 when "ID" is absent.
			newIntent.putExtra("transponder", mTransponder);
			newIntent.putExtra("lastName", mLastName);
			newIntent.putExtra("raceName", race.optString("Name"));

			startActivity(newIntent);
		}

	};

	/**
	 * 
	 * Base adapter used to populate the racer's races
	 * 
	 */
	protected class ResultsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// There is always at least one row: a null or empty race list shows a single "No
			// results" row.
			return mRaces == null ? 1 : (mRaces.length() > 0 ? mRaces.length() : 1);
		}

		@Override
		public JSONObject getItem(int position) {
			// With an empty array, position 0 passes this check and optJSONObject returns null for
			// it, so the placeholder row yields null.
			if (mRaces == null || position > mRaces.length()) {
				return null;
			}
			return mRaces.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// setup the view holder
			ResultsRow holder;
			// check to see if we can reuse the view
			if (convertView == null || convertView.getClass() != ResultsRow.class) {
				holder = new ResultsRow(mCtx, null);
			} else {
				holder = (ResultsRow) convertView;
			}

			// This check must come before getItem so the placeholder row gets its text instead of
			// race data.
			if (mRaces == null || mRaces.length() == 0) {
				// if we have no results setup the holder to handle it
				holder.setText("No results");
				return holder;
			}

			JSONObject race = getItem(position);
			if (race != null) {
				holder.setRace(race);
			}

			return holder;
		}

		@Override
		public boolean isEnabled(int position) {
			// The placeholder row is disabled so it cannot be clicked; onItemClick also returns
			// early on a null item.
			return mRaces == null || mRaces.length() == 0 ? false : true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On tablets the background is redrawn 100 ms after the configuration change is applied.
		if (SettingsUtils.isTabletDevice(getBaseContext())) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mBackgroundImage.invalidate();
				}
			}, 100);
		}
		super.onConfigurationChanged(newConfig);
	}
}
