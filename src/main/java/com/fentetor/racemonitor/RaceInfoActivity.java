/*
 * Shows one race's details through a RaceInfo view, using the "raceID" intent extra, or 0 when it
 * is absent, and reloading the view on each resume. The Favorite action item mirrors mFavorited.
 * The RaceInfo view reports the stored status through FavoriteStatusListener, and a tap flips the
 * flag, swaps the icon and POSTs the new state to the API. The up button finishes the activity.
 */
package com.fentetor.racemonitor;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.RaceInfo;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.FavoriteStatusListener;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

public class RaceInfoActivity extends RaceMonitorFragmentActivity {

	private RaceInfo mRaceInfo;
	private MenuItem mMenuFavorite;
	/**
	 * Starts false and keeps the unselected icon until the RaceInfo view reports the real status
	 * through favoriteStatusListener.
	 */
	private boolean mFavorited = false;
	private int mRaceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.race_info_activity);

		// Setup Actionbar
		ActionBar actionBar = getSupportActionBar();
		// An empty title is used when the current style hides titles.
		actionBar.setTitle(Style.getStyle().displayTitle() ? "Race Information"
				: "");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Setup RaceInfo user control.
		this.mRaceInfo = (RaceInfo) findViewById(R.id.race_info);

		// Grab raceID from intent and load info into race info control.
		this.mRaceID = getIntent().getIntExtra("raceID", 0);
		this.mRaceInfo.setRaceID(mRaceID);
		this.mRaceInfo.setFavoriteStatusListener(favoriteStatusListener);
	}

	@Override
	protected void onResume() {
		if (mRaceInfo != null) {
			// Runs on every resume, including the first one after onCreate, so returning to the
			// screen refreshes the data.
			mRaceInfo.loadRaceInfo();
		}

		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	/**
	 * OnCreateOptionsMenu - Set up action bar items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenuFavorite = menu.add("Favorite");
		mMenuFavorite
				.setIcon(R.drawable.favorite_unselected)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuFavorite.setOnMenuItemClickListener(favoriteItemClickListener);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * favoriteItemClickListener - Event handler for favorite button.
	 */
	private MenuItem.OnMenuItemClickListener favoriteItemClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
			// The icon is updated locally before the request is sent. Returning false lets the
			// click fall through to onOptionsItemSelected, which ignores it.
			mFavorited = !mFavorited;
			updateFavoriteButton();
			addUpdateFavorite(mFavorited);
			return false;
		}
	};

	/**
	 * favoriteStatusListener - Event for finished loading the raceInfo
	 * datasource.
	 */
	private FavoriteStatusListener favoriteStatusListener = new FavoriteStatusListener() {

		@Override
		public void updateFavorite(Boolean favorited) {
			// Applies the status loaded by the RaceInfo view without sending anything back to the
			// server.
			mFavorited = favorited;
			updateFavoriteButton();
		}
	};

	/**
	 * addUpdateFavorite - Mark the race as favorite or not.
	 */
	private void addUpdateFavorite(Boolean favorited) {
		// For example, race 42 marked as a favorite posts raceID "42" and favorited "true" along
		// with this device's ID.
		String apiUrl = SettingsUtils.getAPIHost()
				+ "/v2/Info/AddUpdateFavoriteRace";
		HttpPostRequest req = new HttpPostRequest(this, apiUrl);

		// Set POST values
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("deviceID", SettingsUtils.getDeviceID(this));
		values.put("raceID", String.valueOf(this.mRaceID));
		values.put("favorited", favorited.toString().toLowerCase());
		req.setPostValues(values);
		req.executeRequest();
	}

	/**
	 * updateFavoriteButton - Update icon based on favorite status.
	 */
	private void updateFavoriteButton() {
		// Forces the item visible each time its icon changes.
		if (mFavorited) {
			mMenuFavorite.setIcon(R.drawable.favorite_selected);
		} else {
			mMenuFavorite.setIcon(R.drawable.favorite_unselected);
		}
		mMenuFavorite.setVisible(true);
	}

}
