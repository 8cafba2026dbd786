/*
 * Shows a live timing board. onCreate copies connection settings from the launching intent into
 * static fields, and onResume opens a socket or websocket timing connection. Each text block
 * received goes through TimingListener to the UI thread, where processData parses comma-separated
 * commands into the shared Session. TimingAdapter then builds list rows from
 * session.sortedCompetitors. When RACEID is non-zero it also fetches race info over HTTP, rotates
 * sponsor images in the header flipper, may subscribe the device to notifications, and offers
 * favourite and alert actions on long press. Tapping a competitor opens a heads-up drawer and
 * requests that competitor's past laps.
 */
package com.fentetor.racemonitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.Header;
import com.fentetor.racemonitor.controls.HeadsUpDisplay;
import com.fentetor.racemonitor.controls.TimingHeaderViewFlipper;
import com.fentetor.racemonitor.controls.TimingListView;
import com.fentetor.racemonitor.controls.TimingRow;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.fragments.RaceInfoDialogFragment;
import com.fentetor.racemonitor.models.Category;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.models.Session;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.networking.timing.ConnectionConfig;
import com.fentetor.racemonitor.networking.timing.ConnectionListener;
import com.fentetor.racemonitor.networking.timing.SocketConnection;
import com.fentetor.racemonitor.networking.timing.TimingConnection;
import com.fentetor.racemonitor.networking.timing.WebsocketConnection;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.AlertUtils;
import com.fentetor.racemonitor.utils.AnimationHelper;
import com.fentetor.racemonitor.utils.LayoutUtils;
import com.fentetor.racemonitor.utils.RemoteImageView;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimingActivity extends RaceMonitorFragmentActivity {
	/**
	 * Created on the first connect and reused afterwards; protocolFailed replaces it with a plain
	 * socket connection.
	 */
	private TimingConnection mConnection;
	/**
	 * Rebuilt from the static settings on every connect and kept, so protocolFailed can retry with
	 * the same settings.
	 */
	private ConnectionConfig mConnectionConfig;
	private Context mCtx;
	private TimingListener mTimingListener;
	
	/**
	 * Built at most once per activity from the style's tablet or phone background and cleared in
	 * onDestroy.
	 */
	private Drawable mBackgroundDrawable;
	public Session session;
	
	private TextView mServerStatus;
	private TextView mSessionName;
	private TextView mSessionTime;
	private TextView mTimeToGo;
	private TextView mFlagStatus;
	private TextView mCurrentTime;
	private TextView mLapsToGo;
	private TimingHeaderViewFlipper mFlipper;
	private RemoteImageView mSponsorImage;
	
	/**
	 * -1 means no sponsor has been shown yet. displaySponsorRunnable increments before use, so the
	 * first index shown is 0, and the index wraps back to 0 after the last sponsor.
	 */
	private int mCurrentSponsorIndex = -1;
	
	private TimingListView mListView;
	private TimingListView mNamesListView;
	private TimingAdapter mListViewAdapter;
	
	/**
	 * The Info object from a successful race info reply, null until then. The sponsor runnables,
	 * the sponsor click handler and onRestart read its Sponsorships array.
	 */
	private JSONObject mRaceInfo;
	/**
	 * Both request objects are created on first use and reused for later calls, each with a single
	 * listener attached.
	 */
	private HttpPostRequest mRaceInfoRequest;
	private RaceInfoListener mRaceInfoListener;
	private HttpPostRequest mSubscribeRequest;
	private SubscribeListener mSubscribeListener;
	
	private MenuItem mMenuInfo;
	private MenuItem mMenuGroup;
	private MenuItem mMenuSort;
	
	private SlidingDrawer mHeadsUpDrawer;
	private HeadsUpDisplay mHeadsUpDisplay;
	
	/**
	 * Filled from the launching intent in onCreate. Being static, the values outlive the activity
	 * and are read later by initiateServerConnection and the listeners. A RACEID of 0 turns off
	 * race info, the info menu item and the long-press actions.
	 */
	public static int RACEID = 0;
	public static String SERVERIP = "192.168.1.117";
	public static String SHAREDADDRESS = "192.168.1.117";
	public static String LIVETIMINGTOKEN = "";
	public static String INSTANCE;
	public static Boolean USEWEBSOCKETS = false;
	public static String WEBSOCKETHOST = "";
	public static int SERVERPORT = 50000;
	/**
	 * The group and sort menu items swap between these titles when toggled.
	 */
	private static final String MENU_GROUP_NONE = "Not Grouped";
	private static final String MENU_GROUP_GROUPED = "Grouped By Class";
	private static final String MENU_SORT_POSITION = "Sorted By Position";
	private static final String MENU_SORT_QUALIFYING = "Sorted By Best Time";
	private static final String MENU_SHOW_INFO = "Show Info";
	
	/**
	 * An instance field, so each activity starts at Latin-1 until onCreate reads the intent. It is
	 * passed on as ConnectionConfig.decoding.
	 */
	public int DECODING = DECODING_LATIN1;
	
	/**
	 * Stored in session.sortMode; both the $RMS command and the sort menu item switch between
	 * these two values.
	 */
	public static final int SORT_MODE_POSITION = 1;
	public static final int SORT_MODE_QUALIFYING = 2;
	
	/**
	 * Stored in session.groupMode; in grouped mode getCount adds one header row per category.
	 */
	public static final int GROUP_MODE_UNGROUPED = 1;
	public static final int GROUP_MODE_GROUPED = 2;
	
	public static final int DECODING_UTF8 = 1;
	public static final int DECODING_LATIN1 = 0;
	
	/**
	 * Both values are seconds and are multiplied by 1000 for Handler delays, so a sponsor stays up
	 * for 8 s after every 60 s of status view.
	 */
	public static final int SPONSORSHIP_ROTATION = 60;
	public static final int SPONSORSHIP_DURATION = 8;
	
	// Messages
	public static final String DATA = "data";
	/**
	 * Values of the "type" key in the Bundle that handleMessage reads.
	 */
	public static final String STATUS_MESSAGE = "message";
	public static final String CONNECTION_LOST = "lost";
	public static final String CONNECTION_TIMEDOUT = "timeout";
	public static final String CONNECTION_ERROR = "error";
	public static final String SERVER_SORT_MODE_CHANGED = "sort_mode_changed";
	
	// Notifications
	public static final String DISMISS_HEADS_UP_INTENT = "dismissHeadsUp";
	
	/**
	 * connected is set true by TimingListener once the link is up, and false on reconnecting or in
	 * onStop. exited makes handleMessage ignore messages after onStop until
	 * initiateServerConnection clears it.
	 */
	private boolean connected = false;
	private boolean exited = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The empty default survives only if reading the extra throws; a missing extra gives null,
		// which is what reaches the application.
		String tempStyleKey = "";
		try {
			tempStyleKey = this.getIntent().getStringExtra("tempStyle");
		} catch (Exception e) {
		}
		// The style key is stored before super.onCreate runs and before Style.getStyle is called
		// below.
		RaceMonitorApplication application = (RaceMonitorApplication)this.getApplication();
		application.setTempStyleKey(tempStyleKey);
		
		super.onCreate(savedInstanceState);
		// Picks the phone or tablet layout. Tablet and phone layouts use different background
		// image ids, handled just below.
		setContentView(LayoutUtils.GetLayoutForDeviceType(this, R.layout.timing, R.layout.tablet_timing));
		
		mCtx = this;
		
		IStyle style = Style.getStyle();
		
		// The drawable is built only when none is held yet, so a second onCreate on the same
		// instance reuses it.
		if (SettingsUtils.isTabletDevice(mCtx)) {
			mBackgroundImage = (ImageView) findViewById(R.id.tablet_background);
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = Style.getStyle().tabletBackground(getResources(), mCtx);
				
			}
			mBackgroundImage.setImageDrawable(mBackgroundDrawable);
		} else {
			mBackgroundImage = (ImageView) findViewById(R.id.phone_background);
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = Style.getStyle().phoneBackground(getResources(), mCtx);
			}
			mBackgroundImage.setImageDrawable(mBackgroundDrawable);
		}
		
		View divider = findViewById(R.id.header_divider);
		divider.setBackgroundColor(style.tableSeparatorColor());
		
		// Missing string extras leave these fields null; only the port and the two int extras have
		// fallbacks.
		SERVERIP = this.getIntent().getStringExtra("ipAddress");
		SHAREDADDRESS = this.getIntent().getStringExtra("sharedAddress");
		INSTANCE = this.getIntent().getStringExtra("instance");
		USEWEBSOCKETS = this.getIntent().getBooleanExtra("useWebsockets", false);
		WEBSOCKETHOST = this.getIntent().getStringExtra("websocketHost");
		LIVETIMINGTOKEN = this.getIntent().getStringExtra("liveTimingToken");
		
		// The port arrives as a string. A missing or non-numeric value makes parseInt throw, so
		// the port falls back to 50000; for example "abc" gives 50000 and "8080" gives 8080.
		try {
			SERVERPORT = Integer.parseInt(this.getIntent().getStringExtra("port"));
		} catch (Exception e) {
			SERVERPORT = 50000;
		}
		try {
			// getIntExtra returns 0 when the extra is absent, which keeps race-only features off.
			RACEID = this.getIntent().getIntExtra("raceID", 0);
		} catch (Exception ex) {
		}

		try {
			DECODING = this.getIntent().getIntExtra("decoding", DECODING_LATIN1);
		} catch (Exception ex) {
		}
		
		// One listener is shared by every connection, including the socket fallback made in
		// protocolFailed.
		mTimingListener = new TimingListener();
		
		this.mServerStatus = (TextView) this.findViewById(R.id.server_status);
		this.mSessionName = (TextView) this.findViewById(R.id.txtSession);
		this.mSessionTime = (TextView) this.findViewById(R.id.txtTiming);
		this.mTimeToGo = (TextView) this.findViewById(R.id.txtTimeToGo);
		this.mFlagStatus = (TextView) this.findViewById(R.id.txtFlag);
		this.mCurrentTime = (TextView) this.findViewById(R.id.txtCurrentTime);
		this.mLapsToGo = (TextView) this.findViewById(R.id.txtLapsToGo);
		
		this.mFlipper = (TimingHeaderViewFlipper) this.findViewById(R.id.flipper);
		this.mSponsorImage = (RemoteImageView) this.findViewById(R.id.sponsor_image);
		
		// A fresh Session for each activity; the adapter below reads it through its reference to
		// this activity.
		this.session = new Session();
		
		// The main grid and, on phones, the names list share one adapter, so both show the same
		// rows in the same order.
		this.mListView = (TimingListView) this.findViewById(R.id.gridview);
		this.mListViewAdapter = new TimingAdapter(this);
		this.mListView.setAdapter(mListViewAdapter);
		this.mListView.setOnItemClickListener(this.competitorClickListener);
		this.mListView.setDivider(new DividerDrawable());
		this.mListView.setDividerHeight(1);
		
		// On phones at Honeycomb or later, a separate names list sits beside the grid. Touches on
		// the grid are forwarded to it, so the two lists scroll together.
		if (!SettingsUtils.isTabletDevice(mCtx) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Log.e(this.toString(), "problem: " + Build.VERSION.SDK_INT);
			// A transparent selector, so a pressed grid row shows no highlight.
			this.mListView.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
				mNamesListView = (TimingListView) this.findViewById(R.id.namesview);
				mNamesListView.setAdapter(mListViewAdapter);
				mNamesListView.setDivider(new DividerDrawable());
				mNamesListView.setDividerHeight(1);
				
				// Returning false lets the grid still handle the event after the names list has
				// received it.
				mListView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						mNamesListView.dispatchTouchEvent(event);
						return false;
					}
				});
				mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}

					// When scrolling stops, the names list's first child is moved to the grid's
					// first child top and the adapter refresh redraws both lists, so their rows
					// line up again.
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) { 
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        	View c = mListView.getChildAt(0); 
        	                int topCoordinate = c.getTop(); 
        	                mNamesListView.getChildAt(0).setTop(topCoordinate);
        	                mListViewAdapter.notifyDataSetChanged();
        	                break; 
						}
					}
				});
		}
		
		// Set long click listener as necessary
		if (RACEID != 0) {
			this.mListView.setOnItemLongClickListener(itemLongClickListener);
		}
		
		this.mHeadsUpDrawer = (SlidingDrawer) this.findViewById(R.id.hud_drawer);
		this.mHeadsUpDisplay = (HeadsUpDisplay) this.findViewById(R.id.hud_content);
		
        // The title stays empty unless the style asks for it. The up arrow is handled in
        // onOptionsItemSelected, which finishes the activity.
        final ActionBar ab = this.getSupportActionBar();
        String title = "";
        if (Style.getStyle().displayTitle()) {
        	title = "Live Timing";
        }
        ab.setTitle(title);
        ab.setDisplayHomeAsUpEnabled(true);
        
        // Header background, labels, values and the status line all take their colours from the
        // same style.
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.header_layout);
        layout.setBackgroundColor(style.headerBackgroundColor());
        
        ((TextView)findViewById(R.id.lblSession)).setTextColor(style.headerTextColor());
        ((TextView)findViewById(R.id.lblTiming)).setTextColor(style.headerTextColor());
        ((TextView)findViewById(R.id.lblTimeToGo)).setTextColor(style.headerTextColor());
        ((TextView)findViewById(R.id.lblLapsToGo)).setTextColor(style.headerTextColor());
        
        mSessionName.setTextColor(style.headerTextColor());
        mSessionTime.setTextColor(style.headerTextColor());
        mTimeToGo.setTextColor(style.headerTextColor());
        mFlagStatus.setTextColor(style.headerTextColor());
        mCurrentTime.setTextColor(style.headerTextColor());
        mLapsToGo.setTextColor(style.headerTextColor());
        
        mServerStatus.setBackgroundColor(style.headerBackgroundColor());
        mServerStatus.setTextColor(style.headerTextColor());
        
        ((TextView)findViewById(R.id.lblDisclaimer)).setBackgroundColor(style.unofficialBackgroundColor());
        ((TextView)findViewById(R.id.lblDisclaimer)).setTextColor(style.unofficialTextColor());
        
        // Load the race info (sponsorships, notification subscription)
        if (RACEID != 0) {
        	this.loadRaceInfo();
        }
	}
	
	/**
	 * Registers the heads-up dismiss receiver, then connects after a 100 ms delay. A connection
	 * with a non-zero RACEID clears the session first, while a plain address connection keeps what
	 * it has.
	 */
	protected void onResume() {
		super.onResume();
		
		this.registerReceiver(dismissHeadsUpReceiver, new IntentFilter(DISMISS_HEADS_UP_INTENT));
		
		// The Handler is made on the main thread, so the delayed connect runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initiateServerConnection(RACEID != 0);
			}
		}, 100L);
	}
	
    /**
     * Mirrors onResume: drops the connection and unregisters the receiver. The catch absorbs an
     * unregister that has no matching register.
     */
    public void onPause() { 
    	if (mConnection != null) {
    		mConnection.disconnect();
    	}
    	
    	try {
    		this.unregisterReceiver(dismissHeadsUpReceiver);
    	} catch (Exception ex) {}
    	
    	super.onPause();
    	 }
    
	/**
	 * Marks the activity exited so handleMessage ignores late messages, then disconnects. The
	 * catch also covers a connection that is still null when onStop runs.
	 */
	public void onStop() {
		try {
			exited = true;
			connected = false;
			mConnection.disconnect();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Stops the sponsor rotation; processRaceInfo starts it and onRestart starts it again. The
		// heads-up panel is closed, as its receivers are unregistered.
		sponsorHandler.removeCallbacks(displaySponsorRunnable);
		sponsorHandler.removeCallbacks(displayStatusRunnable);
		dismissHeadsUp();
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped the sponsor rotation; it starts again from the status view.
		if (mFlipper.getDisplayedChild() == 1) {
			mFlipper.setDisplayedChild(0);
		}
		// Restarts only when the race info holds at least one sponsor, the same check
		// processRaceInfo makes before the first rotation.
		if (mRaceInfo != null && mRaceInfo.optJSONArray("Sponsorships") != null && mRaceInfo.optJSONArray("Sponsorships").length() > 0) {
			sponsorHandler.postDelayed(displaySponsorRunnable, SPONSORSHIP_ROTATION * 1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dropping the drawable means a new instance builds its own in onCreate.
		mBackgroundDrawable = null;
		super.onDestroy();
	}
	
	/**
	 * Posts raceID, a device type and, when one exists, the device token. The reply reaches
	 * processRaceInfo through RaceInfoListener; failures are ignored.
	 */
	private void loadRaceInfo() {
		if (mRaceInfoRequest == null) {
			String url = SettingsUtils.getAPIHost() + "/v2/Race/RaceInfo";
			mRaceInfoRequest = new HttpPostRequest(this, url);
			mRaceInfoListener = new RaceInfoListener();
			mRaceInfoRequest.addListener(mRaceInfoListener);
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", String.valueOf(RACEID));
		values.put("deviceType", "2");
		
		if (SettingsUtils.getAPID(this) != null) {
			values.put("deviceToken", SettingsUtils.getAPID(this));
		}
		
		mRaceInfoRequest.setPostValues(values);
		mRaceInfoRequest.executeRequest();
	}
	
	/**
	 * Ignores replies without Successful set to true or without an Info object. Otherwise it
	 * starts the sponsor rotation and, if the server reports no stored subscription value,
	 * subscribes this device.
	 */
	private void processRaceInfo(JSONObject data) {
		if (data.optBoolean("Successful", false)) {
			mRaceInfo = data.optJSONObject("Info");
			if (mRaceInfo == null) {
				return;
			}
			JSONArray sponsors = mRaceInfo.optJSONArray("Sponsorships");
			
			if (sponsors != null && sponsors.length() > 0) {
				mSponsorImage.setOnClickListener(this.sponsorClickListener);
				// The first sponsor appears after SPONSORSHIP_ROTATION seconds. The click listener is
				// attached only when at least one sponsor exists, and the click handler relies on that.
				sponsorHandler.postDelayed(displaySponsorRunnable, SPONSORSHIP_ROTATION * 1000);
			}
			
			if (!mRaceInfo.optBoolean("SubscriptionValueExists", false)) {
				this.autoSubscribeToNotifications();
			}
		}
	}
	
	/**
	 * Uses the same lazily created request pattern as loadRaceInfo. It posts subscribe=true with
	 * the race ID, device ID, device type and, when present, the device token; SubscribeListener
	 * ignores the reply.
	 */
	private void autoSubscribeToNotifications() {
		if (mSubscribeRequest == null) {
			String url = SettingsUtils.getAPIHost() + "/v2/Race/ConfigureRaceNotification";
			mSubscribeRequest = new HttpPostRequest(this, url);
			mSubscribeListener = new SubscribeListener();
			mSubscribeRequest.addListener(mSubscribeListener);
		}
		
		HashMap<String, String> values = new HashMap<String, String>();
		if (SettingsUtils.getAPID(this) != null) {
			values.put("deviceToken", SettingsUtils.getAPID(this));
		}
		values.put("raceID", String.valueOf(RACEID));
		values.put("deviceID", SettingsUtils.getDeviceID(this));
		values.put("deviceType", "2");
		values.put("subscribe", "true");
		
		mSubscribeRequest.setPostValues(values);
		mSubscribeRequest.executeRequest();
	}
	
	/**
	 * Slides the flipper forward to its sponsor child, entering from the right; displayStatus
	 * reverses this with the mirrored animations.
	 */
	private void displaySponsor() {
		Log.e(this.toString(), "display sponsor");
		this.mFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
		this.mFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
		this.mFlipper.showNext();
	}

	private void displayStatus() {
		Log.e(this.toString(), "display status");
		
		this.mFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
		this.mFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
		this.mFlipper.showPrevious();
	}

	/**
	 * Created on the main thread with the activity, so both runnables run on the UI thread; onStop
	 * removes both.
	 */
	private Handler sponsorHandler = new Handler();

	/**
	 * Advances to the next sponsor, loads its image, flips to it, and schedules the return to
	 * status in 8 s. displayStatusRunnable then schedules the next sponsor in 60 s, so the two
	 * alternate until removed. With 3 sponsors the index goes -1 to 0, 0 to 1, 1 to 2, then 2 to
	 * 3, which wraps to 0.
	 */
	private Runnable displaySponsorRunnable = new Runnable() {
		@Override
		public void run() {
			JSONArray sponsors = mRaceInfo.optJSONArray("Sponsorships");
			mCurrentSponsorIndex++;
			if (mCurrentSponsorIndex >= sponsors.length()) {
				mCurrentSponsorIndex = 0;
			}
			JSONObject sponsor = sponsors.optJSONObject(mCurrentSponsorIndex);
			String url = sponsor.optString("ImageURL");
			mSponsorImage.setImageURI(TimingActivity.this, url);
			displaySponsor();
			sponsorHandler.postDelayed(displayStatusRunnable, SPONSORSHIP_DURATION * 1000);
		}
	};

	private Runnable displayStatusRunnable = new Runnable() {
		@Override
		public void run() {
			displayStatus();
			sponsorHandler.postDelayed(displaySponsorRunnable,SPONSORSHIP_ROTATION * 1000);
		}
	};

	/**
	 * Opens the WebsiteURL of the sponsor at mCurrentSponsorIndex with ACTION_VIEW. That is the
	 * same index the rotation last used for the image.
	 */
	private View.OnClickListener sponsorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			JSONArray sponsors = mRaceInfo.optJSONArray("Sponsorships");
			JSONObject sponsor = sponsors.optJSONObject(mCurrentSponsorIndex);
			String url = sponsor.optString("WebsiteURL");

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	};

 	/**
 	 * Sets the status line from a Bundle whose "type" matches one of the message constants.
 	 * Visibility is chosen before the type branch: hidden only when connected with at least one
 	 * competitor. The three failure types set a status text and reconnect without clearing the
 	 * session.
 	 */
 	public void handleMessage(Message message) {
 		if (exited) return;
		Bundle data = message.getData();
		
		String type = data.getString("type");
		if (this.connected) {
			// Connected but with no competitors yet, so the user sees that data is still awaited.
			if (this.session.competitors.size() == 0) {
				this.mServerStatus.setVisibility(View.VISIBLE);
				this.mServerStatus.setText("Waiting for data...");
			} else {
				this.mServerStatus.setVisibility(View.GONE);
			}
		} else {
			this.mServerStatus.setVisibility(View.VISIBLE);
		}
		
		if (type.equals(CONNECTION_LOST)) {
			this.mServerStatus.setText("Connection Lost");
			Toast.makeText(getApplicationContext(), "Connection lost, reconnecting...", Toast.LENGTH_LONG).show();
			initiateServerConnection(false);
		} else if (type.equals(CONNECTION_TIMEDOUT)) {
			this.mServerStatus.setText("Connection Timeout");
			initiateServerConnection(false);
		} else if (type.equals(CONNECTION_ERROR)) {
			this.mServerStatus.setText("Connection Error");
			initiateServerConnection(false);
		} else if (type.equals(STATUS_MESSAGE)) {
		} else if (type.equals(SERVER_SORT_MODE_CHANGED)) {
			// Reports the sort mode already held in session.sortMode. Only the menu, a toast and a
			// heads-up broadcast are updated; the list is not re-sorted here.
			String sortMessage = (this.session.sortMode == SORT_MODE_QUALIFYING ? "Sort: Best Time" : "Sort: Position");
			
        	this.updateSortModeMenu();
        	
    		Toast.makeText(getApplicationContext(), sortMessage, Toast.LENGTH_SHORT).show();
    		
    		Intent intent = new Intent(HeadsUpDisplay.HEADS_UP_SORT_OCCURRED_INTENT);
    		sendBroadcast(intent);
		}
	}
	
	/**
	 * Clears exited so handleMessage works again, optionally resets the session, builds a fresh
	 * config from the static settings and connects. The connection object is made only when none
	 * is held: a websocket when requested on Froyo or later, a plain socket otherwise. Later calls
	 * reuse whichever object is held.
	 */
	private void initiateServerConnection(Boolean clearSession) {
		this.exited = false;
		
		if (clearSession) {
			this.session.ResetSession();
			this.mListViewAdapter.notifyDataSetChanged();
		}
		
		mConnectionConfig = new ConnectionConfig();
		mConnectionConfig.decoding = DECODING;
		mConnectionConfig.host = SERVERIP;
		mConnectionConfig.port = SERVERPORT;
		mConnectionConfig.instance = INSTANCE;
		mConnectionConfig.websocketHost = WEBSOCKETHOST;
		mConnectionConfig.liveTimingToken = LIVETIMINGTOKEN;
		
		if (mConnection == null) {
			if (USEWEBSOCKETS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				mConnection = new WebsocketConnection();
			} else {
				mConnection = new SocketConnection();
			}
			mConnection.setConnectionListener(mTimingListener);
		}
		
		mServerStatus.setVisibility(View.VISIBLE);
		mServerStatus.setText("Connecting...");
    	mConnection.connect(mConnectionConfig);
    	
	}
	
	/**
	 * Shows "Waiting for data..." until at least one competitor exists, then hides the status
	 * line.
	 */
	private void updateStatusMessage() {
		if (session.competitors.size() == 0) {
			mServerStatus.setVisibility(View.VISIBLE);
			mServerStatus.setText("Waiting for data...");
		} else {
			mServerStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the stored competitor for an ID, or a new one carrying only that ID. A new one is
	 * not stored here, so callers put it into session.competitors themselves; every command in
	 * processData does so except $RMHL.
	 */
	public Competitor getCompetitor(String racerID) {
		Competitor competitor = this.session.competitors.get(racerID);
		
		if (competitor == null) {
			competitor = new Competitor();
			competitor.racerID = racerID;
		}
		return competitor;
	}

	/**
	 * Copies the session header fields into their views. The flag colour is chosen by exact match
	 * on Green, Yellow and Red; any other status uses the normal header colour. Only when
	 * resortList is true does it re-sort, refresh the list and broadcast that a sort occurred.
	 */
	public void updateDisplay(Boolean resortList) {
		this.mSessionName.setText(this.session.sessionName);
		this.mSessionTime.setText(this.session.sessionTime);
		this.mTimeToGo.setText(this.session.timeToGo);
		this.mFlagStatus.setText(this.session.flagStatus);
		if (session.flagStatus.equals("Green")) {
			mFlagStatus.setTextColor(Style.getStyle().fontColorForHeaderFlagGreen());
		} else if (session.flagStatus.equals("Yellow")) {
			mFlagStatus.setTextColor(Style.getStyle().fontColorForHeaderFlagYellow());
		} else if (session.flagStatus.equals("Red")) {
			mFlagStatus.setTextColor(Style.getStyle().fontColorForHeaderFlagRed());
		} else {
			mFlagStatus.setTextColor(Style.getStyle().headerTextColor());
		}
		this.mCurrentTime.setText(this.session.currentTime);
		this.mLapsToGo.setText(this.session.lapsToGo);
		
		if (resortList) {
			this.session.SortCompetitors();
			this.mListViewAdapter.notifyDataSetChanged();
			
			Intent intent = new Intent(HeadsUpDisplay.HEADS_UP_SORT_OCCURRED_INTENT);
			sendBroadcast(intent);
		}
	}

	/**
	 * Splits on every comma, then removes double quotes and trims each piece. For example,
	 * $G,3,"42",10,"1:02:03" becomes [$G, 3, 42, 10, 1:02:03]. A comma inside quotes still splits,
	 * and String.split drops trailing empty fields, which shortens the element count checked by
	 * processData.
	 */
	public String[] getCommandElements(String command) {
		String[] elements = command.split("\\,");
		for (int i = 0; i < elements.length; i++) {
			elements[i] = elements[i].replaceAll("\\\"", "").trim();
		}
		return elements;
	}

	/**
	 * Users without plus status only get the upgrade prompt, and only for a race connection. On
	 * phones a tap while the drawer is open is ignored. Otherwise the competitor goes to the
	 * heads-up display, the drawer opens, tablets narrow the list, and past laps are requested.
	 */
	private AdapterView.OnItemClickListener competitorClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!SettingsUtils.isPlus(mCtx)) {
				if (RACEID != 0) {
					displayUpsellToPlus("View individual lap times by upgrading to Race Monitor Plus");
				}
				return;
			}
			
			// Allow us to click on the tablet no matter what
			if (!SettingsUtils.isTabletDevice(TimingActivity.this.getApplicationContext())) {
				if (mHeadsUpDrawer.isOpened()) {
					return;
				}
			}
			
			Competitor competitor = mListViewAdapter.getItem(position);
			
			mHeadsUpDisplay.setCompetitor(competitor, session, RACEID);
			
			if (!mHeadsUpDrawer.isOpened()) {
				mHeadsUpDrawer.animateOpen();
			}
			
			resizeTimingForHeadsUpDisplay();

			loadHistoricalLaps(competitor);
		}
	};
	
	/**
	 * Registered in onResume and unregistered in onPause, so this broadcast closes the drawer only
	 * while the activity is in front.
	 */
	protected BroadcastReceiver dismissHeadsUpReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			dismissHeadsUp();
		}
	};

	/**
	 * Clears the stored laps before asking the connection for them. Replies come back as $RMHL
	 * lines in processData; with no connection nothing changes.
	 */
	public void loadHistoricalLaps(final Competitor competitor) {
		if (mConnection != null) {
			competitor.historicalTimes.clear();
			mConnection.loadHistoricalTimes(competitor.racerID);
		}
	}
	
	/* Clear the updated flags of competitors outside the visible range */
	private void ResetCompetitorUpdateFlags() {
		if (this.session.sortedCompetitors == null
				|| this.session.sortedCompetitors.length == 0) {
			return;
		}
		// Rows before the first visible one and after the last visible one lose their flag, while
		// visible rows keep theirs. With 20 competitors and rows 5 to 12 visible, indices 0 to 4
		// and 13 to 19 are cleared. An end index of 0 skips the second loop.
		int startingIndex = mListView.getFirstVisiblePosition();
		int endIndex = mListView.getLastVisiblePosition();

		if (startingIndex > 0) {
			for (int i = 0; i < startingIndex; i++) {
				try {
					// The catch skips any slot that is null.
					this.session.sortedCompetitors[i].dataUpdated = false;
				} catch (Exception e1) {
				}
			}
		}
		if (endIndex > 0) {
			for (int i = endIndex + 1; i < this.session.sortedCompetitors.length; i++) {
				try {
					this.session.sortedCompetitors[i].dataUpdated = false;
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Runs on the UI thread through receivedData. Each line of a received block is parsed as one
	 * command that updates the session; unknown commands and lines with too few fields are
	 * skipped. Off-screen update flags are cleared first. At the end the header refreshes, and the
	 * list re-sorts if any command touched competitors, the sort mode or the session reset.
	 */
	public void processData(final String data) {
		this.ResetCompetitorUpdateFlags();

		// Splits on line feeds. A carriage return before a line feed stays at the end of the last
		// field until trim in getCommandElements removes it.
		String[] lines = data.split("\\\n");
		
		Boolean updateList = false;
		for (int i = 0; i < lines.length; i++) {
			String[] compElements = this.getCommandElements(lines[i]);
			String command = compElements[0].trim();
			
			// Needs six elements: laps to go, time to go, current time, session time and flag
			// status, in that order. Fewer leaves the header unchanged, and updateList is not set,
			// so only the header refreshes.
			if (command.equals("$F")) {
				if (compElements.length >= 6) {
					session.lapsToGo = compElements[1];
					session.timeToGo = compElements[2];
					session.currentTime = compElements[3];
					session.sessionTime = compElements[4];
					session.flagStatus = compElements[5];
				}
			} else if (command.equals("$A")) {
				// Needs eight elements: ID, number, transponder, first name, last name,
				// nationality and category. A short line moves on without marking the list for
				// re-sort.
				if (compElements.length >= 8) {
					Competitor competitor = getCompetitor(compElements[1]);
					competitor.number = compElements[2];
					competitor.transponder = compElements[3];
					competitor.firstName = compElements[4];
					competitor.lastName = compElements[5];
					competitor.nationality = compElements[6];
					competitor.category = compElements[7];
					
					competitor.sendUpdateNotification(this.getApplicationContext());
					session.competitors.put(competitor.racerID, competitor);
				} else {
					continue;
				}
				updateList = true;
			} else if (command.equals("$B")) {
				// Session ID and name; these affect only the header text.
				if (compElements.length >= 3) {
					session.sessionID = compElements[1];
					session.sessionName = compElements[2];
				}
			} else if (command.equals("$C")) {
				// Gets the category for that ID from the session, sets its description and stores
				// it back; this alone does not re-sort the list.
				if (compElements.length >= 3) {
					Category c = session.getCategoryForId(compElements[1]);
					c.description = compElements[2];
					session.setCategory(c);
				}
			} else if (command.equals("$COMP")) {
				// Like $A, but the category comes third and the last element is additionalData;
				// there is no transponder.
				if (compElements.length >= 8) {
					Competitor competitor = getCompetitor(compElements[1]);
					competitor.number = compElements[2];
					competitor.category = compElements[3];
					competitor.firstName = compElements[4];
					competitor.lastName = compElements[5];
					competitor.nationality = compElements[6];
					competitor.additionalData = compElements[7];
					
					competitor.sendUpdateNotification(this.getApplicationContext());
					session.competitors.put(competitor.racerID, competitor);
				} else {
					continue;
				}
				updateList = true;
			} else if (command.equals("$E")) {
				// Only the TRACKNAME and TRACKLENGTH keys are used; other keys are ignored.
				if (compElements.length >= 3) {
					if (compElements[1].equals("TRACKNAME")) {
						session.trackName = compElements[2];
						continue;
					}
					if (compElements[1].equals("TRACKLENGTH")) {
						session.trackLength = compElements[2];
					}
				}
			} else if (command.equals("$G")) {
				// Elements are position, racer ID, laps and total time, so the ID is the third
				// element, not the second. dataUpdated is raised only when one of the three values
				// differs; a repeated line leaves the flag as it was.
				if (compElements.length >= 5) {
					Competitor competitor = getCompetitor(compElements[2]);
					
					String newPosition = compElements[1];
					String newLaps = compElements[3];
					String newTotalTime = compElements[4];
					
					if (!competitor.position.equals(newPosition) 
							|| !competitor.laps.equals(newLaps) 
							|| !competitor.totalTime.equals(newTotalTime)) {
						competitor.dataUpdated = true;
					}
					
					competitor.position = newPosition;
					competitor.laps = newLaps;
					competitor.setTotalTime(newTotalTime);
					
					competitor.sendUpdateNotification(this.getApplicationContext());
					session.competitors.put(competitor.racerID, competitor);
				} else {
					continue;
				}
				updateList = true;
			} else if (command.equals("$H")) {
				// Same layout as $G, but for best position, best lap and best time.
				if (compElements.length >= 5) {
					Competitor competitor = getCompetitor(compElements[2]);
					
					String newPosition = compElements[1];
					String newLap = compElements[3];
					String newTime = compElements[4];
					
					if (!competitor.bestPosition.equals(newPosition) 
							|| !competitor.bestLap.equals(newLap) 
							|| !competitor.bestTime.equals(newTime)) {
						competitor.dataUpdated = true;
					}
					
					competitor.bestPosition = newPosition;
					competitor.bestLap = newLap;
					competitor.bestTime = newTime;
					
					competitor.sendUpdateNotification(this.getApplicationContext());
					session.competitors.put(competitor.racerID, competitor);
				} else {
					continue;
				}
				updateList = true;
			} else {
				// Clears the whole session, closes the heads-up drawer and marks the list for a
				// refresh of the now empty data.
				if (command.equals("$I")) {
					this.session.ResetSession();
					
					runOnUiThread(new Runnable() {
						public void run() {
							dismissHeadsUp();
						}
					});
					updateList = true;
				} else {
					// Elements are racer ID, last lap time and total time. Unlike $G and $H, this
					// always flags the competitor as updated.
					if (command.equals("$J")) {
						if (compElements.length >= 4) {
							Competitor competitor = getCompetitor(compElements[1]);
							
							competitor.lastLapTime = compElements[2];
							competitor.setTotalTime(compElements[3]);
							
							competitor.dataUpdated = true;
							
							competitor.sendUpdateNotification(this.getApplicationContext());
							this.session.competitors.put(competitor.racerID, competitor);
						} else {
							continue;
						}
						updateList = true;
					} else {
						// Ignored without any change.
						if (command.equals("$L")) {
							continue;
						}
						// "qualifying" selects best-time order; any other value selects position
						// order. The menu, toast and heads-up broadcast happen only when the mode
						// actually changes, but the list re-sorts either way.
						if (command.equals("$RMS")) {
							if (compElements.length < 2) {
								continue;
							}
							
							int lastSortMode = this.session.sortMode;
							if (compElements[1].equals("qualifying")) {
								this.session.sortMode = SORT_MODE_QUALIFYING;
							} else{
								this.session.sortMode = SORT_MODE_POSITION;
							}
							
							if (lastSortMode != this.session.sortMode) {
								// Send message to update sort mode
								String message = (this.session.sortMode == SORT_MODE_QUALIFYING ? "Sort: Best Time" : "Sort: Position");
								
								this.updateSortModeMenu();
								
				        		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				        		
				        		Intent intent = new Intent(HeadsUpDisplay.HEADS_UP_SORT_OCCURRED_INTENT);
				        		sendBroadcast(intent);
							}
							
							updateList = true;
						} else if (command.equals("$RMHL")) {
							if (compElements.length < 6) {
								continue;
							}
							final Competitor competitor = getCompetitor(compElements[1]);
							final String[] elements = compElements;
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									competitor.updateHistoricalLap(getApplicationContext(), elements[2], elements[4], elements[3], elements[5]);
								}
							});

							continue;
						}
					}
				}
			}
		}
		// Runs once per block after all lines, so a block of many lines re-sorts at most once.
		updateDisplay(updateList);

	}
	
    /**
     * Cancel only closes the dialog; Details opens UpgradeActivity.
     */
    private void displayUpsellToPlus(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
    	builder.setTitle("Upgrade Available")
               .setMessage(message)
               .setCancelable(true)
    		   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       })
               .setPositiveButton("Details", new DialogInterface.OnClickListener() {
    		   public void onClick(DialogInterface dialog, int id) {
	    			Intent browserIntent = new Intent(mCtx, UpgradeActivity.class);
	    			mCtx.startActivity(browserIntent);
    		    	}
    		   });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * On tablets the list width becomes the flipper's measured width minus 320 dp converted to
     * pixels. At density 2.0 a 1280 px flipper leaves 640 px. Phones keep the width unchanged.
     */
    private void resizeTimingForHeadsUpDisplay() {
		if (SettingsUtils.isTabletDevice(this.getApplicationContext())) {
			DisplayMetrics metrics = new DisplayMetrics();
		    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    
		    int parentWidth = mFlipper.getMeasuredWidth();
		    ViewGroup.LayoutParams params = this.mListView.getLayoutParams();
		    params.width = (int) (parentWidth - metrics.density * 320);
		    this.mListView.setLayoutParams(params);
		}
		
    }
    
    /**
     * Does nothing if the drawer is already closed. Otherwise it dismisses the display, closes the
     * drawer and, on tablets, restores the full list width narrowed by
     * resizeTimingForHeadsUpDisplay; the cast expects the list to sit in a RelativeLayout.
     */
    private void dismissHeadsUp() {
    	if (this.mHeadsUpDrawer.isOpened()) {
			mHeadsUpDisplay.dismissHeadsUp();
			this.mHeadsUpDrawer.animateClose();
			
			if (SettingsUtils.isTabletDevice(this.getApplicationContext())) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mListView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				this.mListView.setLayoutParams(params);
			}
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // the info item is only shown for a live race
        if (RACEID != 0) {
        	mMenuInfo = menu.add(MENU_SHOW_INFO);
        	mMenuInfo.setIcon(R.drawable.info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	mMenuInfo.setOnMenuItemClickListener(this.infoItemClickListener);
        }
        
        // Group and sort items start with the ungrouped and position titles; the click listeners
        // and updateSortModeMenu change them later.
        mMenuGroup = menu.add(MENU_GROUP_NONE);
        mMenuGroup.setIcon(R.drawable.ungrouped).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenuGroup.setOnMenuItemClickListener(this.groupItemClickListener);
        
        mMenuSort = menu.add(MENU_SORT_POSITION);
        mMenuSort.setIcon(R.drawable.racemode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenuSort.setOnMenuItemClickListener(this.sortItemClickListener);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * mMenuSort stays null until the options menu is created, so sort changes arriving earlier are
     * skipped here.
     */
    private void updateSortModeMenu() {
    	if (mMenuSort == null) {
    		return;
    	}
    	
    	if (session.sortMode == SORT_MODE_QUALIFYING) {
    		mMenuSort.setTitle(MENU_SORT_QUALIFYING);
    		mMenuSort.setIcon(R.drawable.qualifyingmode);
    	} else {
    		mMenuSort.setTitle(MENU_SORT_POSITION);
    		mMenuSort.setIcon(R.drawable.racemode);
    	}
    }
    
    /**
     * Tablets show race info in a dialog fragment; phones start a separate activity with the race
     * ID.
     */
    private MenuItem.OnMenuItemClickListener infoItemClickListener = new MenuItem.OnMenuItemClickListener() {
    	@Override
    	public boolean onMenuItemClick(MenuItem item) {
    		if (SettingsUtils.isTabletDevice(mCtx)) {
    			RaceInfoDialogFragment dialog = RaceInfoDialogFragment.newInstance(RACEID);
    			dialog.show(getSupportFragmentManager(), "race_info");
    			
    		} else { 
    			Intent intent = new Intent(mCtx, RaceInfoActivity.class);
    			intent.putExtra("raceID", RACEID);
    			startActivity(intent);
    		}
    		return false;
    	}
    };
    /**
     * Flips between position and best-time order, re-sorts at once and broadcasts the new mode. A
     * later $RMS line from the server can switch it back.
     */
    private MenuItem.OnMenuItemClickListener sortItemClickListener = new MenuItem.OnMenuItemClickListener() {
    	@Override
    	public boolean onMenuItemClick(MenuItem item) {
    		if (session.sortMode == SORT_MODE_POSITION) {
        		item.setTitle(MENU_SORT_QUALIFYING);
        		item.setIcon(R.drawable.qualifyingmode);
        		session.sortMode = SORT_MODE_QUALIFYING;
        		session.SortCompetitors();
        		mListViewAdapter.notifyDataSetChanged();
        	} else {
        		item.setTitle(MENU_SORT_POSITION);
        		item.setIcon(R.drawable.racemode);
        		session.sortMode = SORT_MODE_POSITION;
        		session.SortCompetitors();
        		
        		mListViewAdapter.notifyDataSetChanged();
        	}
    		
    		Intent intent = new Intent(HeadsUpDisplay.HEADS_UP_SORT_MODE_UPDATED_INTENT);
    		sendBroadcast(intent);
    		
    		return false;
    	}
    };
    /**
     * Grouping changes getCount by adding header rows, so the list is re-sorted and refreshed at
     * once before the broadcast.
     */
    private MenuItem.OnMenuItemClickListener groupItemClickListener = new MenuItem.OnMenuItemClickListener() {
    	@Override
    	public boolean onMenuItemClick(MenuItem item) {
    		if (session.groupMode == GROUP_MODE_UNGROUPED) {
        		item.setTitle(MENU_GROUP_GROUPED);
        		item.setIcon(R.drawable.grouped);
        		session.groupMode = GROUP_MODE_GROUPED;
        		session.SortCompetitors();
        		mListViewAdapter.notifyDataSetChanged();
        	} else {
        		item.setTitle(MENU_GROUP_NONE);
        		item.setIcon(R.drawable.ungrouped);
        		session.groupMode = GROUP_MODE_UNGROUPED;
        		session.SortCompetitors();
        		mListViewAdapter.notifyDataSetChanged();
        	}
    		
    		Intent intent = new Intent(HeadsUpDisplay.HEADS_UP_GROUP_MODE_UPDATED_INTENT);
    		sendBroadcast(intent);
    		
    		return false;
    	}
    };
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	// Only the up arrow is handled; it finishes the activity, and every other item returns
    	// false.
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		this.finish();
    		return true;
    	default:
    		return false;
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Only tablets with an open drawer need this; the width is measured again after the delay.
    	if (SettingsUtils.isTabletDevice(mCtx)) {
    		if (this.mHeadsUpDrawer.isOpened()) {
    			// resize our padding on a delay since the orientation change occurs
				new Handler().postDelayed(new Runnable() {
					public void run() {
						resizeTimingForHeadsUpDisplay();
					}
				}, 100L);
    		}
    	}
    	super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a two-item dialog titled with the trimmed full name. Favourites post the transponder
     * and name. Racer alerts need plus status and a device token; otherwise an upgrade prompt or
     * an OK alert explains why.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Competitor competitor = mListViewAdapter.getItem(position);
			final String competitorName = (competitor.firstName + " " + competitor.lastName).trim();
			
			ArrayList<String> items = new ArrayList<String>();
			items.add("Add to Favorites");
			items.add("Add Racer Alert");
			final CharSequence[] dialogItems = items.toArray(new CharSequence[items.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle(competitorName).setItems(dialogItems,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Items are matched by their text, so these labels must match the ones
							// added above.
							if (dialogItems[which].equals("Add to Favorites")) {
								addFavoriteRacer(competitor.transponder, competitor.firstName, competitor.lastName);
							} else {
								if (SettingsUtils.isPlus(mCtx)) {
									if (SettingsUtils.getAPID(mCtx) != null) {
										addNameNotification(competitorName);
									} else {
										AlertUtils.showOKAlert(mCtx, "Not available", "You must enable push notifications on your device to add racer alerts", null);
									}
								} else {
									displayUpsellToPlus("Upgrade to Race Monitor Plus to add Racer Alerts");
								}
							}
						}
					}).show();
			// Returns true: the long press is consumed, so lifting the finger does not also tap.
			return true;
		}
    };
    
    /**
     * Only dataReceived acts. Cached data, authorisation failures and retrieval failures are
     * ignored, so the activity then runs without sponsors or auto-subscription.
     */
    private class RaceInfoListener implements DataListener {
		@Override
		public void dataReceived(JSONObject data) {
			processRaceInfo(data);
		}

		@Override
		public void cachedDataRetrieved(JSONObject data) {
		}

		@Override
		public void notAuthorized(JSONObject data) {
		}

		@Override
		public void retrievalFailed() {
		}
		
	}
	
	/**
	 * Every callback is empty, so the subscription result has no effect here.
	 */
	private class SubscribeListener implements DataListener {
		@Override
		public void dataReceived(JSONObject data) {
		}
		@Override
		public void cachedDataRetrieved(JSONObject data) {
		}

		@Override
		public void notAuthorized(JSONObject data) {
		}

		@Override
		public void retrievalFailed() {
		}
	}
	
	/**
	 * Posts with no listener attached, so the result is never checked. The request sends the
	 * device ID, transponder, favorited=true and the name.
	 */
	private void addFavoriteRacer(String transponder, String firstName, String lastName) {
		String url = SettingsUtils.getAPIHost() + "/v2/Info/AddUpdateFavoriteRacer";
		HttpPostRequest request = new HttpPostRequest(mCtx, url);
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("deviceID", SettingsUtils.getDeviceID(mCtx));
		values.put("transponder", transponder);
		values.put("favorited", "true");	
		values.put("firstName", firstName);
		values.put("lastName", lastName);
		request.setPostValues(values);
		
		request.executeRequest();
	}
	
	/**
	 * Also posts without a listener; the long-press handler checks first that the device token is
	 * not null.
	 */
	private void addNameNotification(String competitorName) {
		String url = SettingsUtils.getAPIHost() + "/v2/Race/AddNameNotification";
		HttpPostRequest request = new HttpPostRequest(mCtx, url);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("raceID", "" + RACEID);
		parameters.put("deviceToken", SettingsUtils.getAPID(mCtx));
		parameters.put("deviceType", "2");
		parameters.put("name", competitorName);
		request.setPostValues(parameters);
		request.executeRequest();
	}
	
	/**
	 * An empty body, so no context menu entries are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}
	
    /**
     * Receives connection events. Each callback that touches views posts its work with
     * runOnUiThread.
     */
    private class TimingListener implements ConnectionListener {
    	@Override
    	public void connected(Boolean connected) {
    		// Sets the connected flag and the status line on the UI thread.
    		Log.e(this.toString(), "connected");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					TimingActivity.this.connected = true;
					updateStatusMessage();
				}
			};
			runOnUiThread(runnable);
    	}
    	
    	@Override
    	public void connectingFailed() {
			// The alert text depends on RACEID: a race connection asks about internet access, and
			// an address connection asks about the address and port.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					mServerStatus.setVisibility(View.VISIBLE);
					mServerStatus.setText("Unable to connect.");
					
					String message;
					if (RACEID != 0) {
						message = "Unable to connect.\n\nMake sure that you have internet access and try again";
					} else {
						message = "Unable to connect.\n\nMake sure that the address and port are correct and try again.";
					}
					new AlertDialog.Builder(TimingActivity.this.mCtx).setMessage(message)
						.setPositiveButton("OK", null).create().show();
				}
			};
			runOnUiThread(runnable);
    	}
    	
    	@Override
    	public void protocolFailed() {
    		// Swaps in a plain socket connection with the same listener and config. Later
    		// initiateServerConnection calls reuse this socket because mConnection is no longer
    		// null.
    		Log.e(this.toString(), "Websocket connection failed, falling back to socket connection");
    		
    		mConnection = new SocketConnection();
    		mConnection.setConnectionListener(mTimingListener);
    		mConnection.connect(mConnectionConfig);
    	}
    	
    	@Override
    	public void disconnected() {
    		// We don't do anything specific here
    	}
    	
    	@Override
    	public void reconnecting() {
    		// Only clears the flag and updates the status line and toast; no connect call is made
    		// here.
    		Runnable runnable = new Runnable() {
				@Override
				public void run() {
					TimingActivity.this.connected = false;
					mServerStatus.setText("Connection Lost");
					Toast.makeText(getApplicationContext(), "Connection lost, reconnecting...", Toast.LENGTH_LONG).show();
				}
			};
			runOnUiThread(runnable);
    	}
    	
    	@Override
    	public void receivedData(final String finalData) {
			// processData and the status update run together on the UI thread, the same thread
			// that draws the list from the session.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					processData(finalData);
					updateStatusMessage();
				}
			};
			runOnUiThread(runnable);
    	}
    }
    
	/* Adapter that feeds data to the list */
	private class TimingAdapter extends BaseAdapter {
		/**
		 * The constructor cast requires the context to be a TimingActivity; the session is read
		 * through it on every call.
		 */
		private TimingActivity timing;
		
		public TimingAdapter(Context context) {
			this.timing = (TimingActivity)context;
		}
		
		@Override
		public int getCount() {
			// In grouped mode one header row is added per category; 12 competitors in 3 categories
			// give 15 rows.
			if (timing.session.groupMode == GROUP_MODE_GROUPED) {
				return timing.session.competitors.size() + timing.session.getSizeOfCategories();
			}
			return timing.session.competitors.size();
		}
		
		@Override
		public Competitor getItem(int position) {
			// Positions beyond sortedCompetitors, or null slots, yield an empty placeholder
			// Competitor, so getItem never returns null.
			Competitor competitor = null;
			if (position < timing.session.sortedCompetitors.length) {
				competitor = timing.session.sortedCompetitors[position];
			}
			if (competitor == null) {
				competitor = new Competitor();
			}
			return competitor;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Header entries, marked by isHeader with their title in firstName, get a new Header
			// view each time. Other rows reuse convertView only when it is exactly a TimingRow. On
			// phones at Honeycomb or later, rows made for the names list are set up as its static
			// column.
			try {
				Competitor competitor = getItem(position);
				if (competitor.isHeader) {
					Header header = new Header(TimingActivity.this, null);
					header.setTitle(competitor.firstName);
					return header;
					
				} else {
					TimingRow row = null;
					if (convertView == null || convertView.getClass() != TimingRow.class) {
						row = new TimingRow(TimingActivity.this, null);
						
						if (!SettingsUtils.isTabletDevice(mCtx) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							row.updateForStatic(parent == mNamesListView);
						}
						
					} else {
						row = (TimingRow)convertView;					
					}
					row.setCompetitor(competitor, timing.session);
					return row;
				}
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Headers are never clickable. Competitor rows are clickable with plus status or a
			// race connection, the cases where the click listener has something to show.
			if (!getItem(position).isHeader) {
				return SettingsUtils.isPlus(mCtx) || RACEID != 0;
			}
			return false;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			// Some rows, the headers, are disabled, so not all items are enabled.
			return false;
		}
	}
}
