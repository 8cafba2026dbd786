/*
 * Shows a sectioned, searchable list of races fetched from the race-list API endpoint, and routes
 * taps to timing, results or race details. loadDirectory posts the request, and its
 * DirectoryListener passes the returned Directory object to populateDirectory. populateDirectory
 * hands it to DirectoryAdapter, which splits it into Followed, Free, Current and Upcoming arrays
 * beneath a fixed Results row. Text in the search box swaps those arrays for filtered copies, and
 * every adapter read goes through them. Long presses open follow and unfollow menus whose choices
 * post to the API and then reload the directory uncached, so the list reflects the server's
 * updated state.
 */
package com.fentetor.racemonitor.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.RaceInfoActivity;
import com.fentetor.racemonitor.ResultsActivity;
import com.fentetor.racemonitor.SubscriptionOptionsActivity;
import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.fragments.RaceInfoDialogFragment;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.EditTextImeBackListener;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three views take turns. The progress bar shows while loading if the list is hidden,
 * populateDirectory shows the list, and retrievalFailed hides the list and shows the failure
 * message.
 */
public class Directory extends RelativeLayout {
	
	public static final String RELOAD_DIRECTORY_INTENT = "reloadDirectory";
	
	private ProgressBar mProgressBar;
	private TextView mFailedMessage;
	private ExpandableListView mDirectoryList;
	private RelativeLayout mSearchContainer;
	private EditTextBackEvent mSearchText;
	private DirectoryListener mDirectoryListener;
	/**
	 * App section sent with each request and passed on to ResultsActivity. The default 0 means no
	 * appSectionID field is posted.
	 */
	private int mSectionID = 0;
	private HttpPostRequest mDirectoryRequest;
	/**
	 * Refreshed from each response's ActiveSubscription flag in populateDirectory, before the
	 * subscriptionUpdate broadcast is sent.
	 */
	public Boolean hasActiveSubscription = false;
	private DirectoryAdapter mDirectoryAdapter;
	/**
	 * Must be assigned by the owner before a tap on a tablet reaches displayRaceInformation, which
	 * shows the race info dialog through it.
	 */
	public FragmentManager fragmentManager;
	private Context mCtx;
	
	/**
	 * Action codes stored per long-press menu item, so the chosen index can be mapped back to
	 * pinning or unpinning a race or a series.
	 */
	public static final int PIN_ACTION_ADD_RACE = 0;
	public static final int PIN_ACTION_ADD_SERIES = 1;
	public static final int PIN_ACTION_REMOVE_RACE = 2;
	public static final int PIN_ACTION_REMOVE_SERIES = 3;
	
	/**
	 * Logical section ids. They equal group positions while the Free section is shown; otherwise
	 * getAdjustedGroupPosition maps positions onto them.
	 */
	public static final int SECTION_RESULTS = 0;
	public static final int SECTION_PINNED = 1;
	public static final int SECTION_FREE = 2;
	public static final int SECTION_CURRENT = 3;
	public static final int SECTION_UPCOMING = 4;
	
	public Directory(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.directory, this);
		
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mFailedMessage = (TextView)findViewById(R.id.failed_message);
		mSearchContainer = (RelativeLayout)findViewById(R.id.search_container);
		mSearchText = (EditTextBackEvent)findViewById(R.id.search);
		mDirectoryList = (ExpandableListView)findViewById(R.id.directory_list);
		mDirectoryList.setChildDivider(new DividerDrawable());
		mDirectoryList.setDividerHeight(1);
		mDirectoryList.setVerticalFadingEdgeEnabled(false);
		mDirectoryAdapter = new DirectoryAdapter();
		mDirectoryList.setAdapter(mDirectoryAdapter);
		mDirectoryList.setOnChildClickListener(directoryListener);
		mDirectoryList.setOnGroupCollapseListener(groupCollapseListener);
		mDirectoryList.setOnItemLongClickListener(longClickListener);
		mSearchContainer.setBackgroundDrawable(new ColorDrawable(Style.getStyle().tableHeaderBackgroundColor()));
		mSearchText.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
		mSearchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The text is lowercased with the default locale here, and filterForText
				// lowercases names and tracks the same way, so matching ignores case.
				String searchString = mSearchText.getText().toString().toLowerCase(Locale.getDefault());
				mDirectoryAdapter.filter(searchString);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				// Only a real Enter key event hides the keyboard. An IME action that arrives with
				// a null event does nothing here, and returning false leaves the editor's own
				// handling in place.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		mSearchText.setOnEditTextImeBackListener(new EditTextImeBackListener() {
			public void onImeBack(EditTextBackEvent ctrl, String text) {
				// Back closes the search bar only when it is empty, so an active filter stays on
				// screen together with its text.
				if (mSearchText.getText().toString().length() == 0) {
					mSearchContainer.setVisibility(View.GONE);
				}
			}
		});
		
		// The view starts fetching as soon as it is inflated, using the default section 0 and
		// allowing a cached response.
		loadDirectory();
	}
	
	public void setSectionID(int appSectionID) {
		Boolean rebuild = false;
		// Setting the same section again does nothing. A new section hides the list first, so
		// loadDirectory shows the progress bar instead of the old section's rows.
		if (appSectionID != mSectionID && mDirectoryList != null) {
			rebuild = true;
			mDirectoryList.setVisibility(View.INVISIBLE);
		}
		mSectionID = appSectionID;
		
		if (rebuild) {
			loadDirectory();
		}
	}
	
	public void displaySearch() {
		mSearchContainer.setVisibility(View.VISIBLE);
	}
	
	public void loadDirectory() {
		loadDirectory(true);
	}
	
	public void loadDirectory(Boolean cacheable) {
		// A refresh while the list is visible keeps the old rows and shows no spinner. The spinner
		// appears on first load, after a section change, or after a failure has hidden the list.
		if (mDirectoryList.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mFailedMessage.setVisibility(View.GONE);
		
		// A new request and listener are made on each call. A response for a section other than
		// the current one is dropped in DirectoryListener.dataReceived.
		mDirectoryRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost()+"/v2/Info/SubscriptionRaceList");
		mDirectoryListener = new DirectoryListener();
		mDirectoryRequest.executeAlways = true;
		mDirectoryRequest.addListener(mDirectoryListener);
		mDirectoryRequest.isCacheable = cacheable;

		HashMap<String,String> postValues = new HashMap<String,String>();
		postValues.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		postValues.put("deviceType", "2");
		if (mSectionID != 0) {
			postValues.put("appSectionID", mSectionID+"");
		}
		// The device token is added only when one is available.
		if (SettingsUtils.getAPID(mCtx) != null) {
			postValues.put("deviceToken", SettingsUtils.getAPID(mCtx));
		}
		mDirectoryRequest.setPostValues(postValues);
		mDirectoryRequest.executeRequest();
	}
	
	public void populateDirectory(JSONObject directoryData) {
		mProgressBar.setVisibility(View.GONE);
		mFailedMessage.setVisibility(View.GONE);
		mDirectoryList.setVisibility(View.VISIBLE);
		// ActiveSubscription also decides, through shouldDisplayFreeRaces, whether the Free
		// section is shown.
		hasActiveSubscription = directoryData.optBoolean("ActiveSubscription", false);
		
		Intent bcIntent = new Intent("subscriptionUpdate");
		// The broadcast is limited to this app's package.
		bcIntent.setPackage("com.fentetor.racemonitor");
		mCtx.sendBroadcast(bcIntent);

		// setData rebuilds the section arrays, reapplies the current search and re-expands every
		// group.
		mDirectoryAdapter.setData(directoryData);
		mDirectoryAdapter.notifyDataSetChanged();
	}
	
	private void displayRaceInformation(JSONObject race) {
		// Tablets show race details in a dialog over the current screen, which needs
		// fragmentManager; phones open a separate activity. Both receive only the race ID.
		if (SettingsUtils.isTabletDevice(mCtx)) {
			RaceInfoDialogFragment.newInstance(race.optInt("ID")).show(fragmentManager, "race_info");
		} else {
			Intent intent = new Intent(mCtx, RaceInfoActivity.class);
			intent.putExtra("raceID", race.optInt("ID"));
			mCtx.startActivity(intent);
		}
	}
	
	/**
	 * All values travel as Intent extras; liveTiming is stored under the key useWebsockets.
	 */
	private void launchTiming(String host, String sharedAddress, String port, int raceID, String tabletID, String style, String wsHost, String ltToken, Boolean liveTiming) {
		Intent intent = new Intent(mCtx, TimingActivity.class);
		intent.putExtra("ipAddress", host);
		intent.putExtra("sharedAddress", sharedAddress);
		intent.putExtra("port", port);
		intent.putExtra("raceID", raceID);
		intent.putExtra("decoding", TimingActivity.DECODING_UTF8);
		intent.putExtra("instance", tabletID);
		intent.putExtra("tempStyle", style);
		intent.putExtra("websocketHost", wsHost);
		intent.putExtra("liveTimingToken", ltToken);
		intent.putExtra("useWebsockets", liveTiming);
		mCtx.startActivity(intent);
	}
	
	private void launchResults() {
		Intent intent = new Intent(mCtx, ResultsActivity.class);
		intent.putExtra("appSectionID", mSectionID);
		mCtx.startActivity(intent);
	}
	
	private OnClickListener subscriptionClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(mCtx, SubscriptionOptionsActivity.class);
			mCtx.startActivity(intent);
		}
	};
	
	private ExpandableListView.OnChildClickListener directoryListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The raw position is mapped to a section id first, so the SECTION_* comparisons and
			// getChild hold whether or not the Free section is shown.
			groupPosition = mDirectoryAdapter.getAdjustedGroupPosition(groupPosition);
			if (groupPosition == SECTION_RESULTS) {
				launchResults();
				return true;
			}
			
			final JSONObject row = mDirectoryAdapter.getChild(groupPosition, childPosition);
			// An empty section's placeholder row has no JSON object behind it, so the click is
			// reported as not handled.
			if (row == null) return false;
			// Connecting is offered only when neither IPAddress nor Port reads as the text "null",
			// which is how optString renders a JSON null. Otherwise the tap opens race information
			// instead.
			if (!row.optString("IPAddress").equals("null") && !row.optString("Port").equals("null")) {
				// A non-empty Host takes priority over IPAddress.
				final String host = row.optString("Host", "").equals("") ? row.optString("IPAddress") : row.optString("Host", "");
				final String sharedAddress = row.optString("SharedAddress");
				final int liveTimingVersion = mDirectoryAdapter.getLiveTimingVersion();
				// With a live timing version above 0, the port is fixed at 50000 and the
				// connection uses websockets (liveTiming true). Otherwise the row's own port is
				// used.
				final String port = liveTimingVersion > 0 ? "50000" : row.optString("Port");
				final int raceID = row.optInt("ID");
				// The instance id is the row's Port minus 50000, even when the port above was
				// replaced; for example, Port "50012" gives "12". Port must parse as a base-10
				// integer here.
				final String tabletID = Integer.toString(Integer.parseInt(row.optString("Port"),10)-50000);
				// A JSON null style becomes an empty string.
				final String style = row.optString("Style").equals("null") ? "" : row.optString("Style");
				final String websocketHost = mDirectoryAdapter.getWebsocketHost();
				final String liveTimingToken = mDirectoryAdapter.getLiveTimingToken();
				final Boolean liveTiming = liveTimingVersion > 0 ? true : false;
				// When the server is not getting data for this race, the user can cancel, view
				// race information or connect anyway. The values above are final so these dialog
				// callbacks can use them.
				if (!row.optBoolean("ReceivingData", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
					builder.setTitle("No Data")
					       .setMessage("The Race Monitor servers are not currently receiving live timing from this race.\n\nConnect anyway?")
					       .setCancelable(true)
					       .setNegativeButton("Cancel", null)
					       .setNeutralButton("Race Information", new DialogInterface.OnClickListener() {
					    	   public void onClick(DialogInterface dialog, int id) {
					    		   displayRaceInformation(row);
					    	   }
					       })
					       .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   launchTiming(host,sharedAddress,port,raceID,tabletID,style,websocketHost,liveTimingToken,liveTiming);
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					launchTiming(host,sharedAddress,port,raceID,tabletID,style,websocketHost,liveTimingToken,liveTiming);
				}
			} else {
				displayRaceInformation(row);
			}
			return true;
		}
	};
	
	private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		public void onGroupCollapse(int groupPosition) {
			// Groups cannot stay collapsed: each collapse is undone at once, so all sections stay
			// open.
			mDirectoryList.expandGroup(groupPosition);
		}
	};
	
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The long-press position is a flat list index. It is unpacked into group and child,
			// and a press on a header gives child -1 and is not handled.
			long group = mDirectoryList.getExpandableListPosition(position);
			int groupPosition = ExpandableListView.getPackedPositionGroup(group);
			final int childPosition = ExpandableListView.getPackedPositionChild(group);
			if (childPosition == -1) return false;
			
			final int adjustedGroupPosition = mDirectoryAdapter.getAdjustedGroupPosition(groupPosition);
			ArrayList<CharSequence> b = new ArrayList<CharSequence>();
			ArrayList<Integer> actions = new ArrayList<Integer>();
			String title = "";
			String name;
			int seriesID;
			
			if (adjustedGroupPosition == SECTION_RESULTS) {
				return false;
			} else if (adjustedGroupPosition == SECTION_PINNED) {
				// With no data or no followed races, the pressed row is the empty placeholder, so
				// no menu is shown.
				if (mDirectoryAdapter.mData == null || mDirectoryAdapter.getPinnedRaces().length() == 0) return false;
				JSONObject row = mDirectoryAdapter.getChild(adjustedGroupPosition, childPosition);
				// A Pinned value of 2 marks a race followed through a series. Any other value
				// means the race is followed on its own, and the menu offers only Stop Following
				// Race.
				if (row.optInt("Pinned", 0) != 2) {
					title = row.optString("Name");
					b.add("Stop Following Race");
					actions.add(PIN_ACTION_REMOVE_RACE);
				} else {
					// The title is the followed series' name. That is SeriesName when
					// PinnedSeriesID is the main series, or else the name of the matching
					// AdditionalSeries entry; with no match the title stays empty.
					if (row.optInt("SeriesID") == row.optInt("PinnedSeriesID")) {
						title = row.optString("SeriesName");
					} else {
						int matchSeriesID = row.optInt("PinnedSeriesID");
						JSONArray additionalSeries = row.optJSONArray("AdditionalSeries");
						if (additionalSeries != null) {
							for (int i=0; i<additionalSeries.length(); i++) {
								JSONObject temp = additionalSeries.optJSONObject(i);
								if (matchSeriesID == temp.optInt("ID")) {
									title = temp.optString("Name");
									break;
								}
							}
						}
					}
					b.add("Stop Following Series");
					actions.add(PIN_ACTION_REMOVE_SERIES);
				}
			} else if (adjustedGroupPosition == SECTION_CURRENT || adjustedGroupPosition == SECTION_UPCOMING || adjustedGroupPosition == SECTION_FREE) {
				title = "Follow";
				JSONObject row = mDirectoryAdapter.getChild(adjustedGroupPosition, childPosition);
				// SeriesID -1 (absent) means the race has no series, so only the race item is
				// offered.
				seriesID = row.optInt("SeriesID", -1);
				if (seriesID != -1) {
					name = row.optString("Name");
					// Menu order is fixed: item 0 is the race, item 1 the main series, and items 2
					// and up follow AdditionalSeries in array order. The click handler below
					// depends on this order.
					b.add("Race: "+name);
					actions.add(PIN_ACTION_ADD_RACE);
					name = row.optString("SeriesName");
					b.add("Series: "+name);
					actions.add(PIN_ACTION_ADD_SERIES);
					JSONArray additionalSeries = row.optJSONArray("AdditionalSeries");
					if (additionalSeries != null) {
						for (int i=0; i<additionalSeries.length(); i++) {
							JSONObject temp = additionalSeries.optJSONObject(i);
							name = temp.optString("Name");
							b.add("Series: "+name);
							actions.add(PIN_ACTION_ADD_SERIES);
						}
					}
				} else {
					name = row.optString("Name");
					b.add("Race: "+name);
					actions.add(PIN_ACTION_ADD_RACE);
				}
			}
			
			// items and itemActions stay parallel, with one action per menu label.
			final CharSequence[] items = b.toArray(new CharSequence[b.size()]);
			final Integer[] itemActions = actions.toArray(new Integer[actions.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        // The row is read again when an item is picked, from the arrays in use at that
			        // moment.
			        JSONObject info = mDirectoryAdapter.getChild(adjustedGroupPosition, childPosition);
			        if (itemActions[item] == PIN_ACTION_ADD_RACE) {
			        	PinRace(info, false);
			        } else if (itemActions[item] == PIN_ACTION_ADD_SERIES) {
			        	// Item 1 is the main series, and item n of 2 or more is
			        	// AdditionalSeries[n-2]. For example, item 3 pins the second additional
			        	// series.
			        	if (item == 1) {
			        		PinSeries(info.optString("SeriesID"), false);
			        	} else {
			        		JSONArray additionalSeries = info.optJSONArray("AdditionalSeries");
			        		JSONObject series = additionalSeries.optJSONObject(item-2);
			        		PinSeries(series.optString("ID"), false);
			        	}
			        } else if (itemActions[item] == PIN_ACTION_REMOVE_RACE) {
			        	PinRace(info, true);
			        } else if (itemActions[item] == PIN_ACTION_REMOVE_SERIES) {
			        	// Unfollowing a series uses the series the race was followed through, not
			        	// its main SeriesID.
			        	PinSeries(info.optString("PinnedSeriesID"), true);
			        }
			    }
			}).show();
			return true;
		}
	};
	
	public String generateDisplayTimes(JSONObject row) {
		String genTimes = "";
		Date startDate = new Date();
		// Epoch values are in seconds and are turned into milliseconds here; a missing
		// StartDateEpoc gives epoch 0.
		startDate.setTime(row.optLong("StartDateEpoc",0)*1000);
		Date endDate = new Date();
		endDate.setTime(row.optLong("EndDateEpoc",0)*1000);
		// Times holds one start-end pair of minutes after midnight per day, separated by commas,
		// such as "540-1020,540-960". The i-th pair is shown against the start date plus i days.
		String[] timeArray = row.optString("Times","").split("\\,");
		// TimeZoneOffset is compared with localOffset, which is in minutes, so it is treated as
		// minutes from UTC too.
		int timeZoneOffset = row.optInt("TimeZoneOffset");
		Calendar cal = Calendar.getInstance();		
		// The device offset is the zone offset plus any daylight saving in effect now, in
		// milliseconds, then divided down to minutes. For example, UTC-5 with daylight saving
		// gives -14400000 ms and so -240.
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		int localOffset = offset/60/1000;
		for (int i=0; i<timeArray.length; i++) {
			if (!genTimes.equals("")) genTimes = genTimes + "\n";
			String[] times = timeArray[i].split("\\-");
			// An entry without a dash or with non-numeric text throws and is skipped by the catch.
			// An empty Times splits into one empty string, so it yields an empty result.
			try {
				int startMins = Integer.parseInt(times[0]);
				int endMins = Integer.parseInt(times[1]);
				
				// shift the race's times (in minutes) from the race time zone into the device's time zone
				if (timeZoneOffset != localOffset) {
					// Both branches of the condition equal localOffset minus timeZoneOffset. A
					// race at -300 and a device at -360 give -60, so 780 (1:00 PM) becomes 720 and
					// shows as 12:00 PM.
					int calcOffset = (localOffset <= 0 && timeZoneOffset <= 0) || (localOffset >= 0 && timeZoneOffset >= 0) ? localOffset-timeZoneOffset : (timeZoneOffset-localOffset)*-1;
					startMins = startMins+calcOffset;
					endMins = endMins+calcOffset;
				}
				
				Date d = addDays(startDate, i);
				// The M/d pattern uses the device locale and time zone, so the fifth of March
				// shows as 3/5.
				SimpleDateFormat df = new SimpleDateFormat("M/d");
				genTimes = genTimes + df.format(d);
				// Each line reads like "3/5  9:00 AM - 5:00 PM".
				genTimes = genTimes + "  "+convertMinutesToTimeString(startMins)+" - "+convertMinutesToTimeString(endMins);
			} catch (Exception e) {}
		}
		
		return genTimes;
	}
	
	public Date addDays(Date d, int days) {
	    Calendar c = Calendar.getInstance(); 
	    c.setTime(d); 
	    c.add(Calendar.DATE, days);
	    return c.getTime();
	}
	
	/**
	 * Converts minutes after midnight to 12-hour text. Results past 24h wrap to the next morning.
	 * For example, 780 gives "1:00 PM", 1440 gives "12:00 AM" and 1500 gives "1:00 AM". Below
	 * 0 minutes it wraps back into the previous evening: -30 gives "11:30 PM", -90 "10:30 PM".
	 */
	public String convertMinutesToTimeString(int timeInMins) {
		String time = "";
        int hour = timeInMins/60;
        int remainder = timeInMins-(hour*60);
		String timePrefix = "";
		// Integer division truncates toward zero, so from -1 to -59 minutes the hour is still 0 and
		// only the remainder is negative. Both map onto the previous evening here, a negative
		// remainder taking one hour more.
		if (hour < 0 || remainder < 0) {
			// Trace for -90: hour is -1 and remainder -30, so hour becomes 24-1-1=22 and remainder
			// 30. The branch below then turns this into 10:30 PM.
			hour = 24 - Math.abs(hour) - (remainder < 0 ? 1 : 0);
			if (remainder != 0) remainder = 60 - Math.abs(remainder);
			timePrefix = "PM";
		}
        // Hour 0 and hour 24 are both midnight and show as 12 AM.
        if (hour == 0 || hour == 24) {
            timePrefix = "AM";
            hour = 12;
        }
        else if (hour >= 12) {
            timePrefix = "PM";
            // Hours 12 to 23 become 12 PM and 1 to 11 PM. Hours 25 to 35 are the next morning:
            // after one subtraction of 12 they are still above 12, so 12 more are removed and the
            // suffix turns to AM. For example, 2000 minutes is hour 33, remainder 20, and shows as
            // 9:20 AM.
            if (hour > 11) {
                hour = hour-12;
                if (hour == 0) hour = 12;
            }
            if (hour > 12) {
                hour = hour-12;
                timePrefix = "AM";
            }
        }
        else {
            timePrefix = "AM";
        }
        
        // Minutes are padded to two digits, so 605 gives 10:05 AM.
        if (remainder == 0) {
            time = hour+":"+"00"+" "+timePrefix;
        }
        else if (remainder < 10) {
            time = hour+":"+"0"+remainder+" "+timePrefix;
        }
        else {
            time = hour+":"+remainder+" "+timePrefix;
        }

		return time;
	}
	
	/**
	 * Custom Expandable List View Adapter
	 *
	 */
	private class DirectoryAdapter extends BaseExpandableListAdapter {
		/**
		 * Directory object from the last response. It stays null until the first response, and
		 * meanwhile each section below Results shows one placeholder row.
		 */
		JSONObject mData;
		/**
		 * Full section arrays from the latest response; setData never leaves them null.
		 */
		JSONArray mPinnedRaces = new JSONArray();
		JSONArray mFreeRaces = new JSONArray();
		JSONArray mCurrentRaces = new JSONArray();
		JSONArray mUpcomingRaces = new JSONArray();

		/**
		 * Filtered copies rebuilt by filter. They are read instead of the full arrays while the
		 * search box has text.
		 */
		JSONArray mFilteredPinnedRaces = new JSONArray();
		JSONArray mFilteredFreeRaces = new JSONArray();
		JSONArray mFilteredCurrentRaces = new JSONArray();
		JSONArray mFilteredUpcomingRaces = new JSONArray();
		/**
		 * Connection details from the response, handed to TimingActivity when a row is tapped.
		 */
		String mWebsocketHost = "";
		String mLiveTimingToken = "";
		int mLiveTimingVersion = 0;

		public void setData(JSONObject data) {
			mData = data;
			mPinnedRaces = mData.optJSONArray("PinnedRaces");
			mFreeRaces = mData.optJSONArray("FreeRaces");
			mCurrentRaces = mData.optJSONArray("CurrentRaces");
			mUpcomingRaces = mData.optJSONArray("UpcomingRaces");
			// A section missing from the response shows as empty.
			if (mPinnedRaces == null) mPinnedRaces = new JSONArray();
			if (mFreeRaces == null) mFreeRaces = new JSONArray();
			if (mCurrentRaces == null) mCurrentRaces = new JSONArray();
			if (mUpcomingRaces == null) mUpcomingRaces = new JSONArray();
			mWebsocketHost = mData.optString("LiveTimingHost");
			mLiveTimingToken = mData.optString("LiveTimingToken");
			mLiveTimingVersion = mData.optInt("LiveTimingVersion", 0);

			// Reapplying the current search keeps the filtered arrays in step with the new data.
			// Without it, the getters would return filtered rows from the old response.
			if (mSearchText.getText().toString().length() > 0) {
				filter(mSearchText.getText().toString().toLowerCase(Locale.getDefault()));
			}
			
			notifyDataSetChanged();
			// Collapsing and then expanding every group opens all sections, since the group count
			// may have changed between 4 and 5.
			for (int j=0; j<getGroupCount(); j++) {
				mDirectoryList.collapseGroup(j);
			}
			
			for (int j=0; j<getGroupCount(); j++) {
				mDirectoryList.expandGroup(j);
			}
		}
		
		public String getWebsocketHost() {
			return mWebsocketHost;
		}
		
		public String getLiveTimingToken() {
			return mLiveTimingToken;
		}
		
		public int getLiveTimingVersion() {
			return mLiveTimingVersion;
		}

		public JSONArray getPinnedRaces() {
			// Each getter picks the filtered array whenever the search box holds any text, so
			// counts, rows and menus all read the same view of the data.
			if (mSearchText.getText().toString().length() > 0) {
				return mFilteredPinnedRaces;
			} else {
				return mPinnedRaces;
			}
		}

		public JSONArray getFreeRaces() {
			if (mSearchText.getText().toString().length() > 0) {
				return mFilteredFreeRaces;
			} else {
				return mFreeRaces;
			}
		}

		public JSONArray getCurrentRaces() {
			if (mSearchText.getText().toString().length() > 0) {
				return mFilteredCurrentRaces;
			} else {
				return mCurrentRaces;
			}
		}

		public JSONArray getUpcomingRaces() {
			if (mSearchText.getText().toString().length() > 0) {
				return mFilteredUpcomingRaces;
			} else {
				return mUpcomingRaces;
			}
		}
		
		/** Returns a child row */
		public JSONObject getChild(int groupPosition, int childPosition) {
			if (groupPosition == SECTION_PINNED) {
				return getPinnedRaces().optJSONObject(childPosition);
			} else if (groupPosition == SECTION_FREE) {
				return getFreeRaces().optJSONObject(childPosition);
			} else if (groupPosition == SECTION_CURRENT) {
				return getCurrentRaces().optJSONObject(childPosition);
			} else if (groupPosition == SECTION_UPCOMING) {
				return getUpcomingRaces().optJSONObject(childPosition);
			}
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			groupPosition = getAdjustedGroupPosition(groupPosition);
			DirectoryRow dirRow = null;

			if (groupPosition == SECTION_RESULTS) {
				LayoutInflater inflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.directory_results_row, parent, false);
				TextView resultsLabel = (TextView)v.findViewById(R.id.results_label);
				ImageView resultsImage = (ImageView)v.findViewById(R.id.flag_image);
				IStyle currentStyle = Style.getStyle();
				resultsLabel.setTextColor(currentStyle.primaryFontColorStateList());
				if (currentStyle.isLightBackgroundScheme()) {
					resultsImage.setImageResource(R.drawable.results_flag_invert);
				}
				return v;
			}
			
			String tag = Style.getStyleKey();
			
			// A recycled view is reused only if it is a DirectoryRow tagged with the current style
			// key. Rows built under another style, and views of other types, are replaced by a new
			// row.
			if (convertView == null || convertView.getClass() == DirectoryRow.class) {
				dirRow = (DirectoryRow)convertView;
				if (dirRow == null || dirRow.getTag() == null || !dirRow.getTag().equals(tag)) {
					dirRow = new DirectoryRow(mCtx,null);
					dirRow.setTag(tag);
				}
			} else {
				dirRow = new DirectoryRow(mCtx,null);
				dirRow.setTag(tag);
			}
			
			dirRow.hideImage();
			
			// With no data, or for an empty section, one placeholder row is shown, matching the
			// count of 1 that getChildrenCount gives for these cases.
			if (mData == null || (groupPosition == SECTION_PINNED && getPinnedRaces().length() == 0) || (groupPosition == SECTION_FREE && getFreeRaces().length() == 0) || (groupPosition == SECTION_CURRENT && getCurrentRaces().length() == 0) || (groupPosition == SECTION_UPCOMING && getUpcomingRaces().length() == 0)) {
				if (groupPosition == SECTION_PINNED) {
					LayoutInflater inflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = inflater.inflate(R.layout.pinned_empty_row, parent, false);
					TextView mainLabel = (TextView)v.findViewById(R.id.main_label);
					TextView instructionsLabel = (TextView)v.findViewById(R.id.instructions_label);
					IStyle currentStyle = Style.getStyle();
					mainLabel.setTextColor(currentStyle.primaryFontColorStateList());
					instructionsLabel.setTextColor(currentStyle.secondaryFontColorStateList());
					return v;
				}

				String text = "";
				if (groupPosition == SECTION_FREE) {
					text = "No free races";
				} else if (groupPosition == SECTION_CURRENT) {
					text = "No current races";
				} else {
					text = "No upcoming races";
				}
				
				dirRow.setText(text);
				return dirRow;
			}
			if (mData == null) return dirRow;

			JSONObject row = getChild(groupPosition, childPosition);
			if (row == null) {
				dirRow.setText("Unable to load race details");
				return dirRow;
			}
			// Display times are computed once and cached on the row under genTimes, so later binds
			// of the same row skip generateDisplayTimes. An empty result is recomputed on each
			// bind.
			if (row.optString("genTimes","").equals("")) {
				String genTimes = generateDisplayTimes(row);
				try {
					row.put("genTimes", genTimes);
				} catch (JSONException e) {}
			}
			// The flag is true for Current, Followed and Free rows and false for Upcoming rows.
			dirRow.setRace(row, (groupPosition == SECTION_CURRENT || groupPosition == SECTION_PINNED || groupPosition == SECTION_FREE) ? true : false);
			return dirRow;
		}

		public int getChildrenCount(int groupPosition) {
			// Before data arrives, every group has one placeholder child.
			if (mData == null) return 1;
			groupPosition = getAdjustedGroupPosition(groupPosition);
			if (groupPosition == SECTION_RESULTS) return 1;
			if (groupPosition == SECTION_PINNED && getPinnedRaces().length() > 0) {
				return getPinnedRaces().length();
			} else if (groupPosition == SECTION_FREE && getFreeRaces().length() > 0) {
				return getFreeRaces().length();
			} else if (groupPosition == SECTION_CURRENT && getCurrentRaces().length() > 0) {
				return getCurrentRaces().length();
			} else if (groupPosition == SECTION_UPCOMING && getUpcomingRaces().length() > 0) {
				return getUpcomingRaces().length();
			} else if (groupPosition == SECTION_PINNED || groupPosition == SECTION_CURRENT || groupPosition == SECTION_UPCOMING || groupPosition == SECTION_FREE) {
				return 1;
			}
			return 0;
		}

		public Object getGroup(int groupPosition) {
			return null;
		}

		public int getGroupCount() {
			// There are five groups with the Free section and four without it.
			return shouldDisplayFreeRaces() ? 5 : 4;
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			DirectoryHeader itemSection = null;
			// Group headers are reused from convertView whenever one is given.
			if (convertView == null) {
				itemSection = new DirectoryHeader(mCtx,null);
			} else {
				itemSection = (DirectoryHeader)convertView;
			}
			// Headers read ActiveSubscription from the response directly; without data it counts
			// as no subscription.
			Boolean activeSubscription = mData != null ? mData.optBoolean("ActiveSubscription",false) : false;
			groupPosition = getAdjustedGroupPosition(groupPosition);
			if (groupPosition == SECTION_RESULTS) {
				itemSection.setTitle("Results");
				itemSection.setSubscriptionVisibility(View.GONE);
			} else if (groupPosition == SECTION_PINNED) {
				itemSection.setTitle("Followed Races");
				itemSection.setSubscriptionVisibility(View.GONE);
			} else if (groupPosition == SECTION_FREE) {
				itemSection.setTitle("Free Races");
				itemSection.setSubscriptionVisibility(View.GONE);
			} else if (groupPosition == SECTION_CURRENT) {
				itemSection.setTitle("Current Races");
				// Without a subscription, the Current and Upcoming headers show the subscription
				// link, which opens SubscriptionOptionsActivity.
				if (activeSubscription) {
					itemSection.setSubscriptionVisibility(View.GONE);
				} else {
					itemSection.setSubscriptionVisibility(View.VISIBLE);
					itemSection.setSubscriptionOnClickListener(subscriptionClickListener);
				}
			} else if (groupPosition == SECTION_UPCOMING) {
				itemSection.setTitle("Upcoming Races");
				if (activeSubscription) {
					itemSection.setSubscriptionVisibility(View.GONE);
				} else {
					itemSection.setSubscriptionVisibility(View.VISIBLE);
					itemSection.setSubscriptionOnClickListener(subscriptionClickListener);
				}
			}
			return itemSection;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			if (mData == null) return false;
			groupPosition = getAdjustedGroupPosition(groupPosition);
			// Placeholder rows of empty sections, and every row before data arrives, cannot be
			// selected. Results and real race rows can.
			return (groupPosition != SECTION_PINNED || getPinnedRaces().length() != 0) && (groupPosition != SECTION_FREE || getFreeRaces().length() != 0) && (groupPosition != SECTION_CURRENT || getCurrentRaces().length() != 0) && (groupPosition != SECTION_UPCOMING || getUpcomingRaces().length() != 0);
		}

		public Boolean shouldDisplayFreeRaces() {
			// Before data arrives, the Free section counts as shown. Afterwards it is shown when
			// the user setting forces it or when there is no active subscription.
			if (mData == null) return true;
			if (SettingsUtils.alwaysDisplayFreeRaces(mCtx)) return true;
			else return mData != null && (mData.optBoolean("ActiveSubscription",false)) == false;
		}

		public int getAdjustedGroupPosition(int groupPosition) {
			// With the Free section hidden, raw positions 2 and 3 map to 3 (Current) and 4
			// (Upcoming), while positions 0 and 1 are unchanged.
			if (!shouldDisplayFreeRaces()) {
				if (groupPosition == SECTION_FREE || groupPosition == SECTION_CURRENT || groupPosition == SECTION_UPCOMING) {
					return ++groupPosition;
				}
			}
			return groupPosition;
		}
		
		public void filter(String search) {
			// Filtering always runs over the full arrays, so narrowing and widening the search
			// both work from the whole response.
			mFilteredFreeRaces = new JSONArray();
			mFilteredPinnedRaces = new JSONArray();
			mFilteredCurrentRaces = new JSONArray();
			mFilteredUpcomingRaces = new JSONArray();
			
			filterForText(mFreeRaces,mFilteredFreeRaces,search);
			filterForText(mPinnedRaces,mFilteredPinnedRaces,search);
			filterForText(mCurrentRaces,mFilteredCurrentRaces,search);
			filterForText(mUpcomingRaces,mFilteredUpcomingRaces,search);
			
			notifyDataSetChanged();
		}
		
		private void filterForText(JSONArray dataSet, JSONArray outArray, String search) {
			if (dataSet == null) return;
			for (int i=0; i<dataSet.length(); i++) {
				JSONObject row = dataSet.optJSONObject(i);
				// A row matches when its lowercased Name or Track contains the search text as a
				// substring. For example, "lak" matches a track named "Lake Park". The caller
				// passes the search text already lowercased.
				String name = row.optString("Name").toLowerCase();
				String track = row.optString("Track").toLowerCase();
				if (name.contains(search) || track.contains(search)) {
					outArray.put(row);
				}
			}
		}
	}
	
	private class DirectoryListener implements DataListener {
		/**
		 * Cached results are ignored by this listener; only dataReceived fills the list.
		 */
		public void cachedDataRetrieved(JSONObject data) {
		}
		public void dataReceived(JSONObject data) {
			JSONObject directoryData = data.optJSONObject("Directory");
			// A response carrying an AppSectionID other than the current section is dropped, so a
			// slow reply for a previous section cannot replace the list. Responses without
			// AppSectionID are shown.
			if (directoryData.optInt("AppSectionID",-1) != -1 && directoryData.optInt("AppSectionID",-1) != mSectionID) return;
			populateDirectory(directoryData);
		}
		public void notAuthorized(JSONObject data) {
			// Shows a notice that cannot be cancelled; its OK button only dismisses it, and the
			// list is left as it was.
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle("Update Required")
		       .setMessage("You must update to the latest version of Race Monitor to continue using it.")
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		public void retrievalFailed() {
			// Hiding the list also means the next loadDirectory shows the progress bar again.
			mProgressBar.setVisibility(View.GONE);
			mDirectoryList.setVisibility(View.GONE);
			mFailedMessage.setText("Unable to load directory.\nPlease try again.");
			mFailedMessage.setVisibility(View.VISIBLE);
		}
	}
	
	public void PinRace(JSONObject race, Boolean removing) {
		// A null race skips the pin request and just reloads the directory from the server.
		if (race == null) {
			loadDirectory(false);
			return;
		}
		HttpPostRequest mPinRaceRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost()+"/v2/Info/AddUpdatePinnedRace");
		// Pin changes are never served from cache. Success and failure both reload the directory
		// uncached, so the list shows the server's current followed races.
		mPinRaceRequest.executeAlways = true;
		mPinRaceRequest.isCacheable = false;
		mPinRaceRequest.addListener(new DataListener() {
			public void cachedDataRetrieved(JSONObject data) {}
			public void dataReceived(JSONObject data) {
				loadDirectory(false);
			}
			public void notAuthorized(JSONObject data) {}
			public void retrievalFailed() {
				Log.e(this.toString(), "failed");
				loadDirectory(false);
			}
		});
		HashMap<String,String> postValues = new HashMap<String,String>();
		postValues.put("raceID", race.optString("ID"));
		postValues.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		// isDelete is sent as "true" or "false".
		postValues.put("isDelete", removing.toString().toLowerCase());
		mPinRaceRequest.setPostValues(postValues);
		mPinRaceRequest.executeRequest();
	}
	
	public void PinSeries(String seriesID, Boolean removing) {
		// Same request and reload flow as PinRace, keyed by series ID.
		HttpPostRequest mPinSeriesRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost()+"/v2/Info/AddUpdatePinnedSeries");
		mPinSeriesRequest.executeAlways = true;
		mPinSeriesRequest.isCacheable = false;
		mPinSeriesRequest.addListener(new DataListener() {
			public void cachedDataRetrieved(JSONObject data) {}
			public void dataReceived(JSONObject data) {
				loadDirectory(false);
			}
			public void notAuthorized(JSONObject data) {}
			public void retrievalFailed() {
				loadDirectory(false);
			}
		});
		HashMap<String,String> postValues = new HashMap<String,String>();
		postValues.put("seriesID", seriesID);
		postValues.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		postValues.put("isDelete", removing.toString().toLowerCase());
		mPinSeriesRequest.setPostValues(postValues);
		mPinSeriesRequest.executeRequest();
	}
}
