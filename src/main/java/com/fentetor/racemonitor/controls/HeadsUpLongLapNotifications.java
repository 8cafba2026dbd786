/*
 * Lets the user subscribe this device to push alerts when a competitor's lap runs longer than a
 * chosen percentage, stored on the server per race, session and racer. setDetails records those
 * IDs. When the race has an ID and the device has a push ID, it also asks the server for the
 * current subscription. A successful reply enables the toggle and fills in the checked state and
 * the percent. Flipping the toggle or picking a percent from a dialog posts the whole current
 * configuration back to the server. Without a push ID both controls stay disabled and a message
 * explains why.
 */
package com.fentetor.racemonitor.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadsUpLongLapNotifications extends RelativeLayout {
	private Context mCtx;
	private int mRaceID;
	private String mSessionID;
	private String mRacerID;
	
	private ToggleButton mAlertsToggle;
	private Button mExceedsButton;
	/**
	 * Set while the server reply sets the toggle, so that change is not taken as a user choice and
	 * posted back.
	 */
	private Boolean mBypassCheckedChanged = false;
	/**
	 * Threshold percent sent with each configure request; 25 until the server reply or the dialog
	 * changes it.
	 */
	private int mPercent = 25;
	private TextView mMessage;

	private LoadLongLapListener mLoadLongLapListener;
	private HttpPostRequest mLoadLongLapRequest;
	
	private ConfigureListener mConfigureListener;
	private HttpPostRequest mConfigureRequest;
	
	public HeadsUpLongLapNotifications(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.heads_up_long_lap_notifications, this);
		
		mAlertsToggle = (ToggleButton)findViewById(R.id.alerts_toggle);
		mAlertsToggle.setOnCheckedChangeListener(alertsToggleCheckedChanged);
		
		mExceedsButton = (Button)findViewById(R.id.exceeds_button);
		mExceedsButton.setOnClickListener(exceedsClickListener);
		
		mMessage = (TextView)findViewById(R.id.info_label);
		
		IStyle style = Style.getStyle();
		
		setBackgroundColor(style.darkBackgroundColor());
		mAlertsToggle.setTextColor(style.primaryFontColor());
		mExceedsButton.setTextColor(style.primaryFontColor());
		
		TextView getAlertsLabel = (TextView)findViewById(R.id.get_alerts_label);
		TextView exceedsLabel = (TextView)findViewById(R.id.exceeds_label);
		
		getAlertsLabel.setTextColor(style.primaryFontColor());
		exceedsLabel.setTextColor(style.primaryFontColor());
		mMessage.setTextColor(style.primaryFontColor());
		
		// With no push ID there is no device token to send, so both controls are disabled and an
		// alert-coloured message is shown.
		if (SettingsUtils.getAPID(mCtx) == null) {
			mAlertsToggle.setEnabled(false);
			mExceedsButton.setEnabled(false);
			mMessage.setText("Android Push Notifications are not currently available on this device.");
			mMessage.setTextColor(style.fontColorForAlert());
		}
		else {
			// The toggle stays disabled even with a push ID; only a successful server reply
			// enables it.
			mAlertsToggle.setEnabled(false);
			mExceedsButton.setEnabled(mAlertsToggle.isChecked());
		}
	}
	
	public void setDetails(int raceID, String sessionID, String racerID) {
		mRaceID = raceID;
		mSessionID = sessionID;
		mRacerID = racerID;
		
		// A race ID of 0 gets no server lookup; the controls are disabled and a message is shown
		// instead.
		if (raceID == 0) {
			mAlertsToggle.setEnabled(false);
			mExceedsButton.setEnabled(false);
			mMessage.setText("Long lap alerts are only available for races in the directory.");
			mMessage.setTextColor(Style.getStyle().fontColorForAlert());
		}
		else if (SettingsUtils.getAPID(mCtx) != null) {
			loadLongLapData();
		}
	}
	
	private void loadLongLapData() {
		// The request and its listener are created once and reused, so later setDetails calls send
		// through the same request object.
		if (mLoadLongLapRequest == null) {
			mLoadLongLapRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/Info/GetLongLapNotification");
			mLoadLongLapListener = new LoadLongLapListener();
			mLoadLongLapRequest.addListener(mLoadLongLapListener);
		}
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", String.valueOf(mRaceID));
		values.put("deviceToken", SettingsUtils.getAPID(mCtx));
		values.put("deviceType", "2");
		values.put("session", mSessionID);
		values.put("racerID", mRacerID);
		
		mLoadLongLapRequest.setPostValues(values);
		mLoadLongLapRequest.executeRequest();
	}
	
	private class LoadLongLapListener implements DataListener {

		/**
		 * A reply without a true "successful" flag changes nothing, so the toggle stays disabled.
		 */
		public void dataReceived(JSONObject data) {
			if (data.optBoolean("successful", false) == false)
				return;
			
			mAlertsToggle.setEnabled(true);
			
			// Raised around setChecked because that call fires alertsToggleCheckedChanged; without
			// it, loading the saved state would post a configure request at once.
			mBypassCheckedChanged = true;
			Boolean subscribed = data.optBoolean("subscribed", false);
			mAlertsToggle.setChecked(subscribed);
			mExceedsButton.setEnabled(subscribed);
			mPercent = data.optInt("percent", 25);
			// The label shows mPercent, which falls back to 25 if the server sends none.
			mExceedsButton.setText(mPercent + "%");
			mBypassCheckedChanged = false;
		}

		public void cachedDataRetrieved(JSONObject data) {
			
		}

		public void retrievalFailed() {
			
		}

		public void notAuthorized(JSONObject data) {
			
		}
		
	}
	
	/**
	 * Posts the full settings each time: the toggle state as "subscribe" plus mPercent. The server
	 * therefore gets both values whichever control changed, along with the IDs stored by
	 * setDetails.
	 */
	private void configureLongLapNotification() {
		if (mConfigureRequest == null) {
			mConfigureRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/Info/ConfigureLongLapNotification");
			mConfigureListener = new ConfigureListener();
			mConfigureRequest.addListener(mConfigureListener);
		}
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", String.valueOf(mRaceID));
		values.put("deviceToken", SettingsUtils.getAPID(mCtx));
		values.put("deviceType", "2");
		values.put("session", mSessionID);
		values.put("racerID", mRacerID);
		values.put("percent", String.valueOf(mPercent));
		values.put("subscribe", mAlertsToggle.isChecked() ? "true" : "false");
		
		mConfigureRequest.setPostValues(values);
		mConfigureRequest.executeRequest();
	}
	
	/**
	 * Replies to the configure request are ignored; the controls keep what the user set whatever
	 * the server answers.
	 */
	private class ConfigureListener implements DataListener {

		public void dataReceived(JSONObject data) {
			
		}

		public void cachedDataRetrieved(JSONObject data) {
			
		}

		public void retrievalFailed() {
			
		}

		public void notAuthorized(JSONObject data) {
			
		}
		
	}
	
	public CompoundButton.OnCheckedChangeListener alertsToggleCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Skips the change made while a server reply is applied in LoadLongLapListener.
			if (mBypassCheckedChanged)
				return;
			
			// The percent button only applies while subscribed, so its enabled state follows the
			// toggle.
			mExceedsButton.setEnabled(mAlertsToggle.isChecked());
			configureLongLapNotification();
		}
    };
	
    public View.OnClickListener exceedsClickListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		// text and percentValues are parallel arrays indexed by the chosen item, so they must
    		// stay the same length and order.
    		final CharSequence[] text = { "10%", "25%", "50%"};
			
			AlertDialog.Builder b = new AlertDialog.Builder(mCtx);
			b.setTitle("When lap time exceeds:");
			
			final int[] percentValues = { 10, 25, 50 };
			
			b.setItems(text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Picking the third item gives which = 2, so mPercent becomes 50 and the
					// button shows "50%" before the new setting is posted.
					mPercent = percentValues[which];
					mExceedsButton.setText(text[which]);
					configureLongLapNotification();
				}
			});
			
			AlertDialog alert = b.create();
			alert.show();
    	}
    };
}
