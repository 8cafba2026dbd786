/*
 * Shows a toggle that subscribes this device to push notifications for one race, plus an
 * expandable list whose single "Race Notifications" group holds received notifications. When the
 * user flips the toggle, the new state is posted to the server. setSubscribed sets the toggle from
 * outside without posting, by raising mBypassCheckedChanged around the change. The progress bar,
 * error text and list visibility are driven by outside calls: showProgressBar hides the list, and
 * setNotifications shows it again after refilling mNotifications. Call setRaceID before the toggle
 * can be used, since mRaceID goes into each request.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaceInfoNotifications extends RelativeLayout {
	private Context mCtx;
	private ToggleButton mSubscribeButton;
	private TextView mLabel2;
	private ProgressBar mProgressBar;
	private TextView mFailedMessage;
	private ExpandableListView mNotificationsList;
	private NotificationsAdapter mNotificationsAdapter;
	/**
	 * Children of the single group. It is created once and refilled in place by setNotifications,
	 * so the adapter always reads the same list object.
	 */
	private ArrayList<JSONObject> mNotifications;
	
	private int mRaceID;
	private HttpPostRequest mSubscribeRequest;
	private SubscribeListener mSubscribeListener;
	/**
	 * True only while setSubscribed runs, so the listener skips the server update for that change.
	 */
	private Boolean mBypassCheckedChanged = false;
	
	/***************************************************************************************
	 * Constructor
	 **************************************************************************************/
	public RaceInfoNotifications(Context context, AttributeSet attrs){
		super(context, attrs);
		mCtx = context;		
		
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.race_info_notifications, this);		
		mSubscribeButton = (ToggleButton)this.findViewById(R.id.notifications_toggle);
		// Without a push ID the toggle cannot be used at all.
		mSubscribeButton.setEnabled(SettingsUtils.getAPID(mCtx) != null);
		mSubscribeButton.setOnCheckedChangeListener(subscribeCheckedChangeListener);
		mLabel2 = (TextView)this.findViewById(R.id.label_2);
		mProgressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
		mFailedMessage = (TextView) this.findViewById(R.id.failed_message);
		
		mNotifications = new ArrayList<JSONObject>();
		mNotificationsAdapter = new NotificationsAdapter();
		mNotificationsList = (ExpandableListView)this.findViewById(R.id.notification_list);		
		mNotificationsList.setChildDivider(new DividerDrawable());
		mNotificationsList.setDividerHeight(1);
		mNotificationsList.setAdapter(mNotificationsAdapter);
		// getGroupCount is always 1, so the loop below expands that one group once, at
		// construction.
		mNotificationsAdapter.notifyDataSetChanged();
		
		// Expand the group
 		for (int i = 0; i < mNotificationsAdapter.getGroupCount(); i++)
 			mNotificationsList.expandGroup(i);
 		
		// Set style
		IStyle style = Style.getStyle();
		RelativeLayout header = (RelativeLayout)this.findViewById(R.id.header);
		header.setBackgroundColor(style.lightBackgroundColor());
		TextView label1 = (TextView)this.findViewById(R.id.label_1);
		label1.setTextColor(style.primaryFontColor());
		mLabel2.setTextColor(style.primaryFontColor());
		mSubscribeButton.setTextColor(style.primaryFontColor());
		// With no push ID the label reports that notifications are disabled. On SDK levels below
		// FROYO that text is replaced with the not-available message, and both versions use the
		// alert color.
		if (SettingsUtils.getAPID(mCtx) == null){
			mLabel2.setText("Push notifications are currently disabled");
			mLabel2.setTextColor(style.fontColorForAlert());
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				mLabel2.setText("Push notifications not available in your version of Android");
		}		
	}
	
	/***************************************************************************************
	 * setRaceID: Sets the race ID used for subscription requests
	 **************************************************************************************/
	public void setRaceID(int raceID) {
		mRaceID = raceID;
	}
	
	/***************************************************************************************
	 * setSubscribed: Set whether the user is subscribed or not
	 **************************************************************************************/
	public void setSubscribed(Boolean subscribed){
		// setChecked calls the change listener synchronously when the state changes, so the flag
		// must be set before it and cleared after it.
		mBypassCheckedChanged = true;
		mSubscribeButton.setChecked(subscribed);
		mBypassCheckedChanged = false;
	}
	
	/***************************************************************************************
	 * onCheckedChangeListener: Handles subscribe switch changes
	 **************************************************************************************/
	public CompoundButton.OnCheckedChangeListener subscribeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only changes made by the user reach the server.
			if (mBypassCheckedChanged) return;
			updateSubscribedValue();
		}
	};
	
	/***************************************************************************************
	 * updateSubscribedValue
	 **************************************************************************************/
	private void updateSubscribedValue(){
    	// Update the server with the new value
    	if (SettingsUtils.getAPID(mCtx) == null) return;
    	
		// Initialize request if needed
		if (mSubscribeRequest == null){
			// Built on the first toggle and reused for later ones, with one listener attached.
			mSubscribeRequest = new HttpPostRequest(mCtx, 
					SettingsUtils.getAPIHost() + "/v2/Race/ConfigureRaceNotification");
			mSubscribeListener = new SubscribeListener();
			mSubscribeRequest.addListener(mSubscribeListener);
		}
		
		// Set values and execute request
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", String.valueOf(mRaceID));
		values.put("deviceToken", SettingsUtils.getAPID(mCtx));
		values.put("deviceType", "2");
		// Sends the toggle's state after the change, as "true" or "false".
		values.put("subscribe", String.valueOf(mSubscribeButton.isChecked()).toLowerCase());
		mSubscribeRequest.setPostValues(values);
		
		mSubscribeRequest.executeRequest();
	}
	
	/***************************************************************************************
	 * hideProgressBar
	 **************************************************************************************/
	public void hideProgressBar(){
		// This only hides the spinner; the list is made visible again by setNotifications.
		mProgressBar.setVisibility(GONE);
	}
	
	/***************************************************************************************
	 * showProgressBar
	 **************************************************************************************/
	public void showProgressBar(){
		// The error message is left untouched here; hideErrorMessage clears it separately.
		mNotificationsList.setVisibility(GONE);
		mProgressBar.setVisibility(VISIBLE);
	}
	
	/***************************************************************************************
	 * showErrorMessage
	 **************************************************************************************/
	public void showErrorMessage(String message){
		hideProgressBar();
		mFailedMessage.setText(message);
		mFailedMessage.setVisibility(VISIBLE);
	}
	
	/***************************************************************************************
	 * hideErrorMessage
	 **************************************************************************************/
	public void hideErrorMessage(){
		mFailedMessage.setVisibility(GONE);
	}
	
	/***************************************************************************************
	 * setNotifications
	 **************************************************************************************/
	public void setNotifications(JSONArray notifications){
		hideProgressBar();
		mNotificationsList.setVisibility(VISIBLE);
		
		// Existing items are cleared first, then only entries that are JSON objects are copied
		// over. For example, [object, 5, object] gives two rows.
		mNotifications.clear();
		for (int i = 0; i < notifications.length(); i++){
			JSONObject notification = notifications.optJSONObject(i);
			if (notification != null)
				mNotifications.add(notification);
		}
		
		mNotificationsAdapter.notifyDataSetChanged();
	}
	
	/*===============================================================================================
	 * Data Classes
	 *==============================================================================================*/	
	
	/***************************************************************************************
	 * NotificationsAdapter
	 **************************************************************************************/	
	private class NotificationsAdapter extends BaseExpandableListAdapter{
		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An empty list still reports one child so the "No notifications" placeholder appears.
			return mNotifications.size() == 0 ? 1 : mNotifications.size();
		} 

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
			// A new header view is built on every call.
			Header header = new Header(mCtx, null);
			header.setTitle("Race Notifications");
			return header;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent) {
			// The placeholder is always a new row and never has a sent date set. A recycled
			// convertView is always a RaceInfoNotificationsRow, so the cast is valid, and its
			// message and date are overwritten below.
			if (mNotifications.size() == 0){
				RaceInfoNotificationsRow row = new RaceInfoNotificationsRow(mCtx, null);
				row.setMessage("No notifications");
				return row;
			}
			
			RaceInfoNotificationsRow row;
			if (convertView == null)
				row = new RaceInfoNotificationsRow(mCtx, null);
			else
				row = (RaceInfoNotificationsRow)convertView;
			
			JSONObject notification = getChild(groupPosition, childPosition);
			row.setMessage(notification.optString("Message"));			
			Date notificationDate = new Date();
			// "SendDateEpoc" is in seconds, and Date needs milliseconds. For example, 60 becomes
			// 60000 ms, one minute after the epoch. A missing value gives 0, the epoch itself.
			notificationDate.setTime(notification.optLong("SendDateEpoc", 0) * 1000);
			row.setSentDate(notificationDate);
			
			return row;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Notification rows cannot be selected, which matches the rows' own
			// setSelectable(false).
			return false;
		}

		@Override
		public JSONObject getChild(int groupPosition, int childPosition) {
			// The group position is ignored because there is only one group. getChildView returns
			// early when the list is empty, so this is never reached with an empty list.
			return mNotifications.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
	}
	
	/***************************************************************************************
	 * SubscribeListener
	 **************************************************************************************/
	private class SubscribeListener implements DataListener{
		/**
		 * Every callback is empty, so the subscribe response is not shown, and the toggle keeps
		 * the user's choice whatever the outcome.
		 */
		public void dataReceived(JSONObject json){}
		public void retrievalFailed(){}
		public void cachedDataRetrieved(JSONObject json){}
		public void notAuthorized(JSONObject json){}
	}
}
