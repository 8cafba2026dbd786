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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.Header;
import com.fentetor.racemonitor.controls.ResultsSessionRow;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Activity which displays all of the sessions for the provided race and allows a user to view the race results.
 * 
 */
public class ResultsRaceActivity extends RaceMonitorFragmentActivity {
	/** The activity context */
	private Context mCtx;

	/** The ID of the race being accessed */
	private int mRaceID;

	/** The listview which holds the sessions */
	private ExpandableListView mListView;

	/** The containing progress bar */
	private ProgressBar mProgressBar;

	/** a reference to the sections adapter */
	protected SectionsAdapter mSectionsAdapter;

	/** JSON array holding the session section(s) */
	private JSONArray mSections;

	/** request for data */
	private HttpPostRequest mSectionsRequest;

	/** listen for session retrieval */
	private SectionsListener mSectionsListener;

	/** whether the race is favorited */
	private boolean mFavorited = false;

	/** favorite menu item */
	private MenuItem mMenuFavorite;

	private Drawable mBackgroundDrawable;

	/** onCreate is called when the activity is instantiated */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		setContentView(R.layout.results_race);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// pull attributes
		try {
			// Defaults to 0 when the extra is absent; the request is then still sent with raceID
			// "0".
			mRaceID = getIntent().getIntExtra("raceID", 0);
		} catch (Exception e) {
		}
		try {
			// The "name" extra is used only when the style displays titles; otherwise the title is
			// blank.
			actionBar.setTitle(Style.getStyle().displayTitle() ? getIntent().getStringExtra("name") : "");
		} catch (Exception e) {
		}

		// set views
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mListView = (ExpandableListView) findViewById(R.id.sessions_list);
		mSectionsAdapter = new SectionsAdapter();
		mListView.setAdapter(mSectionsAdapter);
		mListView.setOnChildClickListener(childClickListener);
		mListView.setOnGroupCollapseListener(groupCollapseListener);
		mListView.setChildDivider(new DividerDrawable());
		mListView.setDividerHeight(1);

		mBackgroundImage = (ImageView) findViewById(R.id.background);

		// set background image
		IStyle style = Style.getStyle();
		// The null checks keep a drawable already built for this instance instead of building a
		// second one.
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

		// load data
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Drops this activity's reference to the drawable once it is destroyed.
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

	/** Favorite button is clicked - toggle favorite state and send favorite request */
	private MenuItem.OnMenuItemClickListener favoriteItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// toggle
			mFavorited = !mFavorited;

			// update button image
			updateFavoriteButton();

			// notify server
			// The server gets the new absolute state rather than a toggle. No listener is
			// attached, so the icon stays flipped whatever the response.
			addUpdateFavorite(mFavorited);

			// Returning false leaves the click unconsumed, so normal menu handling still runs.
			return false;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item shows the state known so far; a later sessions response applies the stored one
		// through updateFavoriteButton.
		mMenuFavorite = menu.add("Favorite");
		mMenuFavorite.setIcon(mFavorited ? R.drawable.favorite_selected : R.drawable.favorite_unselected).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuFavorite.setOnMenuItemClickListener(favoriteItemClickListener);

		return super.onCreateOptionsMenu(menu);
	}

	private void addUpdateFavorite(Boolean flagValue) {
		String url = SettingsUtils.getAPIHost() + "/v2/Info/AddUpdateFavoriteRace";
		HttpPostRequest httpRequest = new HttpPostRequest(mCtx, url);

		// build post data
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		post.put("raceID", String.valueOf(mRaceID));
		// Boolean.toString already yields "true" or "false"; lower-casing keeps that form.
		post.put("favorited", flagValue.toString().toLowerCase());

		httpRequest.setPostValues(post);

		// send request
		httpRequest.executeRequest();
	}

	private void updateFavoriteButton() {
		// The sessions response may come before onCreateOptionsMenu, which then shows the state.
		if (mMenuFavorite == null) return;
		if (mFavorited) {
			mMenuFavorite.setIcon(R.drawable.favorite_selected);
		} else {
			mMenuFavorite.setIcon(R.drawable.favorite_unselected);
		}

		mMenuFavorite.setVisible(true);
	}

	/**
	 * 
	 * Request the grouped sessions for the race
	 * 
	 */
	private void loadData() {
		// initialize objects
		if (mSectionsRequest == null) {
			String url = SettingsUtils.getAPIHost() + "/v2/Results/GroupedSessionsForRace";
			mSectionsRequest = new HttpPostRequest(mCtx, url);

			// pass DataListener to HttpPostRequest, for callback methods
			mSectionsListener = new SectionsListener();
			// Request and listener are built once and reused, so repeated loadData calls never
			// register a second listener.
			mSectionsRequest.addListener(mSectionsListener);
		}

		// build post data
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("raceID", String.valueOf(mRaceID));
		post.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		mSectionsRequest.setPostValues(post);

		mSectionsRequest.executeRequest();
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

		// A missing or false "Successful" clears mSections, so the list drops to zero groups
		// instead of keeping data from an earlier response.
		if (!results.optBoolean("Successful", false)) {
			mSections = null;
			mSectionsAdapter.notifyDataSetChanged();
			return;
		}

		// get sections
		mSections = results.optJSONArray("GroupedSessions");

		// refresh adapter
		mSectionsAdapter.notifyDataSetChanged();

		// by default, expand all sections
		for (int i = 0; i < mSectionsAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	/**
	 * 
	 * Listener for requests to retrieve sessions
	 * 
	 */
	private class SectionsListener implements DataListener {
		@Override
		public void dataReceived(JSONObject result) {
			populateData(result);
			// Favorite state is read even when "Successful" is false; a missing key means not
			// favorited.
			mFavorited = result.optBoolean("Favorited", false);
			updateFavoriteButton();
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
			// On failure only the progress bar is hidden; the list's visibility and contents are
			// left as they were.
			Log.e(toString(), "retrieval failed");
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/** Expanded row is clicked */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			JSONObject session = mSectionsAdapter.getChild(groupPosition, childPosition);
			Intent newIntent = new Intent(mCtx, ResultsSessionActivity.class);
			newIntent.putExtra("sessionID", session.optInt("ID", 0));
			newIntent.putExtra("name", session.optString("Name", ""));
			startActivity(newIntent);
			return false;
		}
	};

	/** listen for group collapse */
	private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		// Re-expanding on every collapse means a tapped header can never close its group.
		@Override
		public void onGroupCollapse(int groupPosition) {
			// keep groups from collapsing
			mListView.expandGroup(groupPosition);
		}
	};

	/**
	 * 
	 * Base adapter used to populate section headers
	 * 
	 */
	private class SectionsAdapter extends BaseExpandableListAdapter {
		@Override
		public JSONObject getChild(int groupPosition, int childPosition) {
			// Null when there is no data, the group is missing, it has no "Sessions" array, or the
			// position is past the end.
			if (mSections == null) {
				return null;
			}

			JSONObject group = getGroup(groupPosition);
			if (group == null) {
				return null;
			}

			JSONArray children = group.optJSONArray("Sessions");
			if (children == null || childPosition >= children.length()) {
				return null;
			}

			return children.optJSONObject(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every id is 0; hasStableIds returns false to match.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// setup the view holder
			ResultsSessionRow holder;
			// check to see if we can reuse the view
			if (convertView == null || convertView.getClass() != ResultsSessionRow.class) {
				// A recycled view of any other class is not reused.
				holder = new ResultsSessionRow(getBaseContext(), null);
			} else {
				holder = (ResultsSessionRow) convertView;
			}

			JSONObject session = getChild(groupPosition, childPosition);
			if (session != null) {
				holder.setSession(session);
			} else {
				Log.e(toString(), "null session");
			}

			return holder;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			JSONObject group = getGroup(groupPosition);
			if (group == null) {
				return 0;
			}

			JSONArray children = group.optJSONArray("Sessions");
			if (children == null) {
				return 0;
			}

			return children.length();
		}

		@Override
		public JSONObject getGroup(int groupPosition) {
			if (mSections == null) {
				return null;
			}

			return mSections.optJSONObject(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mSections == null ? 0 : mSections.length();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new Header is built on every call; convertView is never reused here.
			Header holder = new Header(mCtx, null);
			JSONObject section = getGroup(groupPosition);
			if (section != null) {
				// optString turns a JSON null under "Category" into the text "null", which is
				// shown as an empty title instead.
				if (section.optString("Category", "").equals("null")) {
					holder.setTitle("");
				} else {
					holder.setTitle(section.optString("Category"));
				}
			}

			return holder;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (SettingsUtils.isTabletDevice(getBaseContext())) {
			// On tablets the background is redrawn 100 ms after the change is applied; this runs
			// on the UI thread's looper.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mBackgroundImage.invalidate();
				}
			}, 100);
		}

		super.onConfigurationChanged(newConfig);
	}
}
