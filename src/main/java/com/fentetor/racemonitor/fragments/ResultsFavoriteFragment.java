/*
 * Lists the device's favorite races and racers in a two-group expandable list loaded from the
 * results API. onCreateView builds the URL and the list, and onResume calls loadData, which reuses
 * one HttpPostRequest posting the device and section IDs. ResultsListener passes the reply to
 * populateData, which fills mRaces and mRacers for ResultsAdapter to read. Tapping a child opens
 * that race's or racer's results, and a long press asks to unfavorite it and reloads the list once
 * the server answers. Group 0 means races and group 1 means racers in the adapter and in both
 * listeners.
 */
package com.fentetor.racemonitor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.ResultsActivity;
import com.fentetor.racemonitor.ResultsRaceActivity;
import com.fentetor.racemonitor.ResultsRacerActivity;
import com.fentetor.racemonitor.controls.Header;
import com.fentetor.racemonitor.controls.ResultsFavoriteRacerRow;
import com.fentetor.racemonitor.controls.ResultsRow;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.utils.AlertUtils;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsFavoriteFragment extends RaceMonitorFragment {
	
	/**
	 * Read in onCreateView, so a subclass can swap the layout by setting this before that call.
	 */
	protected int mLayout = R.layout.results_favorite_fragment;
	
	/**
	 * The activity captured in onCreateView; requests, intents and dialogs all use it, so they
	 * need the view created first.
	 */
	protected Context mCtx;

	// The URL used to load results
	protected String mUrl;

	// The list that shows the favorite races and racers
	protected ExpandableListView mListView;

	// The view that shows the loading information
	protected ProgressBar mProgressBar;

	// The result data
	protected JSONArray mRaces;
	/**
	 * Filled from the same Favorites object as mRaces in populateData.
	 */
	protected JSONArray mRacers;

	// The adapter that shows the result data
	protected ResultsAdapter mResultsAdapter;

	// The request used to get the results data
	protected HttpPostRequest mResultsRequest;

	// The listener responsible for handling results
	protected ResultsListener mResultsListener;

	/**
	 * A race row opens the race results screen with its ID and name; a racer row opens the racer
	 * screen with transponder and names. getChild returns null for a placeholder row, which stops
	 * the tap there.
	 */
	private ExpandableListView.OnChildClickListener mItemClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			if(groupPosition == 0) {
				JSONObject race = mResultsAdapter.getChild(groupPosition, childPosition);
				if(race == null) return false;	
	
				Intent intent = new Intent(mCtx, ResultsRaceActivity.class);
				intent.putExtra("raceID", race.optInt("ID", 0));
				intent.putExtra("name", race.optString("Name", ""));
				startActivity(intent);
			}
			else if(groupPosition == 1) {
				JSONObject racer = mResultsAdapter.getChild(groupPosition, childPosition);
				if(racer == null) return false;
				
				Intent intent = new Intent(mCtx, ResultsRacerActivity.class);
				intent.putExtra("transponder", racer.optString("Transponder"));
				intent.putExtra("lastName", racer.optString("LastName"));
				// Builds the display name, e.g. "Ann" and "Lee" give "Ann Lee"; unlike the
				// unfavorite prompt, it is not trimmed.
				intent.putExtra("racerName", racer.optString("FirstName") + " " + racer.optString("LastName"));
				
				startActivity(intent);
			}
			
			return false;
		}	
	};
	
	/**
	 * Turns the flat list position into a packed group and child position. A child of -1 means the
	 * press hit a group header, which is left unhandled so the list's default behavior applies.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			long pos = mListView.getExpandableListPosition(position);
			
			int itemType = ExpandableListView.getPackedPositionGroup(pos);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			
			if( childPosition == -1 ){
				return false;
			}
			else if(itemType == 0) {
				JSONObject race = mResultsAdapter.getChild(itemType, childPosition);
				
				unfavoriteRace(race);
			}
			else if(itemType == 1) {
				JSONObject racer = mResultsAdapter.getChild(itemType, childPosition);
				
				unfavoriteRacer(racer);
			}
			
			// Returning true consumes the long press, so lifting the finger does not also tap.
			return true;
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
		// Reloads on every resume, so coming back from a detail screen or an unfavorite shows the
		// current favorites.
		loadData();
		
		super.onResume();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(mLayout, container, false);
		
		mCtx = getActivity();

		// Set here rather than in a field initializer; loadData refuses to run while the URL is
		// still null.
		mUrl = SettingsUtils.getAPIHost() + "/v2/Results/FavoritedRacesRacers";
		Log.d(this.toString(), mUrl);

		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mListView = (ExpandableListView) v.findViewById(R.id.results_list);

		mResultsAdapter = new ResultsAdapter();
		mListView.setAdapter(mResultsAdapter);
		mListView.setDivider(new DividerDrawable());
		mListView.setDividerHeight(1);
		mListView.setOnChildClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(longClickListener);
		
		return v;
	}

	/**
	 * Returns early without a URL or when isReadyForRequest says no. The request and its listener
	 * are made once and reused, so later calls only post again. The list stays hidden behind the
	 * progress bar until the listener swaps them back.
	 */
	protected void loadData() {
		if (mUrl == null) {
			Log.e(this.toString(), "URL is null, unable to make request");
			return;
		}

		if (!isReadyForRequest()) {
			return;
		}
		
		if (mResultsRequest == null) {
			mResultsRequest = new HttpPostRequest(mCtx, mUrl);
			mResultsListener = new ResultsListener();
			mResultsRequest.addListener(mResultsListener);
		}

		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);

		// Parameters are set before each execute because the section ID is read from whatever
		// activity currently hosts the fragment.
		applyPostParameters();
		mResultsRequest.executeRequest();
	}

	protected void cancelRequest() {
		if (mResultsRequest != null) {
			mResultsRequest.cancelRequest();
		}
	}

	protected void applyPostParameters() {
		HashMap<String, String> parms = new HashMap<String, String>();

		parms.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		parms.put("appSectionID", getAppSectionID());

		mResultsRequest.setPostValues(parms);
	}

	/**
	 * Asks a hosting ResultsActivity for its section ID and turns it into a string by
	 * concatenation; any other host, or none, gives "0".
	 */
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
	 * them as they are.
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
			// On failure the spinner is hidden and the list shows what it holds.
			Log.e(this.toString(), "retrieval failed");
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void notAuthorized(JSONObject json) {

		}
	}

	/**
	 * A reply without "Successful": true clears mRaces and redraws. Otherwise races and racers are
	 * read from the Favorites object, and both groups are expanded so every row shows without a
	 * tap.
	 */
	private void populateData(JSONObject json) {
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if (json.optBoolean("Successful", false) == false) {
			mRaces = null;
			mResultsAdapter.notifyDataSetChanged();
			return;
		}

		JSONObject data = json.optJSONObject("Favorites");
		
		mRaces = data.optJSONArray("Races");
		mRacers = data.optJSONArray("Racers");
		
		mResultsAdapter.notifyDataSetChanged();	
		
		// getGroupCount is fixed at 2, so this expands groups 0 and 1.
		for(int i = 0; i < mResultsAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}
	
	/**
	 * After the user confirms, posts favorited=false for the race ID to the favorites endpoint. A
	 * reply through dataReceived reloads the list; other outcomes leave it unchanged.
	 */
	private void unfavoriteRace(JSONObject race) {
		
		final String name = race.optString("Name");
		// A race without an ID is sent as 0.
		final int raceID = race.optInt("ID", 0);
		
		AlertUtils.showConfirmCancelAlert(mCtx, "Remove Favorite Race",
			"Remove '" + name + "' from favorites?", "Remove", 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HttpPostRequest request = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() +
							"/v2/Info/AddUpdateFavoriteRace");
					HashMap<String, String> postVals = new HashMap<String, String>();
					postVals.put("deviceID", SettingsUtils.getDeviceID(mCtx));
					postVals.put("raceID", String.valueOf(raceID));
					postVals.put("favorited", "false");

					request.setPostValues(postVals);

					request.addListener(new DataListener() {

						@Override
						public void cachedDataRetrieved(JSONObject json) {
							
						}

						@Override
						public void dataReceived(JSONObject json) {
							loadData();
						}

						@Override
						public void retrievalFailed() {
							
						}

						@Override
						public void notAuthorized(JSONObject json) {
							
						}
					});

					request.executeRequest();
				}
			});
	}
	
	/**
	 * Works like unfavoriteRace, but the racer is identified by transponder, and the reload
	 * follows the server's reply in the same way.
	 */
	private void unfavoriteRacer(JSONObject racer) {
		
		String racerName = racer.optString("FirstName") + " " + racer.optString("LastName");
		// Trimming removes the edge space when a name part is empty, e.g. "" + " " + "Lee" becomes
		// "Lee".
		racerName = racerName.trim();
		
		final String name = racerName;
		final String transponder = racer.optString("Transponder");
		
		AlertUtils.showConfirmCancelAlert(mCtx, "Remove Favorite Racer",
			"Remove '" + name + "' from favorites?", "Remove", 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String requestUrl = SettingsUtils.getAPIHost() + "/v2/Info/AddUpdateFavoriteRacer";
			
					HttpPostRequest request = new HttpPostRequest(mCtx, requestUrl);
					request.addListener(new DataListener() {
			
						@Override
						public void cachedDataRetrieved(JSONObject json) {
							
						}
			
						@Override
						public void dataReceived(JSONObject json) {
							loadData();
						}
			
						@Override
						public void retrievalFailed() {
							
						}
			
						@Override
						public void notAuthorized(JSONObject json) {
							
						}
						
					});
					
					HashMap<String, String> postValues = new HashMap<String, String>();
					postValues.put("deviceID", SettingsUtils.getDeviceID(mCtx));
					postValues.put("transponder", transponder);
					postValues.put("favorited", "false");
					
					request.setPostValues(postValues);
					
					request.executeRequest();
					
				}
			});
	}

	/**
	 * Always two groups. An empty or missing list still gives one child, so a placeholder text row
	 * can appear under its header.
	 */
	protected class ResultsAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// E.g. 3 races give 3 children, while null or 0 races give 1 for the placeholder;
			// positions other than 0 and 1 have none.
			if(groupPosition == 0)
				return mRaces != null && mRaces.length() != 0 ? mRaces.length() : 1;
			else if(groupPosition == 1)
				return mRacers != null && mRacers.length() != 0 ? mRacers.length() : 1;
			
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * Returns null for a placeholder row and for groups other than 0 and 1; optJSONObject also
		 * returns null for an index out of range or an entry that isn't an object.
		 */
		@Override
		public JSONObject getChild(int groupPosition, int childPosition) {
			
			if(groupPosition == 0 && mRaces != null && mRaces.length() > 0)
				return mRaces.optJSONObject(childPosition);
			
			if(groupPosition == 1 && mRacers != null && mRacers.length() > 0)
				return mRacers.optJSONObject(childPosition);
			
			return null;
		}

		/**
		 * Every group and child ID is 0, which matches hasStableIds returning false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses a recycled Header or builds one. Group 0 is titled races and any other group
		 * racers.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			
			Header groupHeader = null;
			
	        if (convertView == null) {
	        	groupHeader = new Header(mCtx, null);
	        } else {
	        	groupHeader = (Header)convertView;
	        }
			
	        groupHeader.setTitle(groupPosition == 0 ? "Favorite Races" : "Favorite Racers");
			
			return groupHeader;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			if(groupPosition == 0) {
				ResultsRow resultRow = null;
				JSONObject race = null;
				
				// Children of both groups share one recycling pool, so the exact class is checked
				// before a recycled view is cast to a race row.
				if (convertView == null || convertView.getClass() != ResultsRow.class) {
					resultRow = new ResultsRow(getActivity(), null);
				} else {
					resultRow = (ResultsRow) convertView;
				}
	
				// Shows the placeholder text instead of a race whenever the race list is null or
				// empty.
				if (mRaces == null || mRaces.length() == 0) {
					resultRow.setText("No favorite races");
					return resultRow;
				}
	
				race = getChild(groupPosition, childPosition);
	
				if (race != null) {
					resultRow.setRace(race);
				}
				
				return resultRow;
			}
			else if(groupPosition == 1) {
				ResultsFavoriteRacerRow racerRow = null;
				JSONObject racer = null;
				
				// Same class check as for races, so a recycled race row is never cast to a racer
				// row.
				if (convertView == null || convertView.getClass() != ResultsFavoriteRacerRow.class) {
					racerRow = new ResultsFavoriteRacerRow(getActivity(), null);
				} else {
					racerRow = (ResultsFavoriteRacerRow) convertView;
				}
	
				if (mRacers == null || mRacers.length() == 0) {
					racerRow.setText("No favorite racers");
					return racerRow;
				}
	
				racer = getChild(groupPosition, childPosition);
	
				if (racer != null) {
					racerRow.setRacer(racer);
				}
				
				return racerRow;
			}
			
			return null;
		}

		/**
		 * Placeholder rows are not selectable, so only real races and racers respond to a tap.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return !((groupPosition == 0 && (mRaces == null || mRaces.length() == 0)) ||
					(groupPosition == 1 && (mRacers == null || mRacers.length() == 0)));
		}
	}
}
