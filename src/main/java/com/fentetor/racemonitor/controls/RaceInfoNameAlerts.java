/*
 * A layout control that lets the user keep a list of racer names to be alerted about for one race,
 * and remove names from that list. The constructor inflates and styles the layout, then shows
 * either the form and list or an explanatory message, depending on SettingsUtils.isPlus and the
 * stored push ID. setRaceInfo loads the "NameNotifications" array into mNameNotifications, the
 * list that NameAlertsAdapter draws. Adding posts the typed name through a lazily built
 * HttpPostRequest, and AddNameListener appends the returned "Subscription". Removing posts a
 * subscription ID, and RemoveNameListener replaces the whole array with the server's copy. Call
 * setRaceID before any add or remove, because mRaceID is sent with every request.
 */
package com.fentetor.racemonitor.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaceInfoNameAlerts extends RelativeLayout {
	private Context mCtx;
	private RelativeLayout mListContainer;
	private RelativeLayout mMessageContainer;
	private TextView mMessage;
	private EditText mNameText;
	private Button mAddButton;
	private ListView mListView;
	private NameAlertsAdapter mListAdapter;
	/**
	 * Null until setRaceInfo finds the key or the first add succeeds; the adapter treats null and
	 * an empty array the same way and shows one placeholder row.
	 */
	private JSONArray mNameNotifications;
	/**
	 * Each request object is built on first use and reused afterward, so it only ever has its one
	 * listener attached.
	 */
	private HttpPostRequest mAddNameRequest;
	private DataListener mAddNameListener;
	private HttpPostRequest mRemoveNameRequest;
	private DataListener mRemoveNameListener;	
	private JSONObject mRaceInfo;
	/**
	 * Sent as "raceID" with every add and remove request; it stays 0 until setRaceID is called.
	 */
	private int mRaceID;
	
	/***************************************************************************************
	 * Constructor
	 **************************************************************************************/
	public RaceInfoNameAlerts(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;		
		
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.race_info_name_alerts, this);
		
		mNameText = (EditText)findViewById(R.id.name_text);
		mNameText.setOnEditorActionListener(new DoneOnEditorActionListener());
		mAddButton = (Button)findViewById(R.id.add_button);
		mAddButton.setOnClickListener(addButtonClickListener);
		mListContainer = (RelativeLayout)findViewById(R.id.list_container);
		mMessageContainer = (RelativeLayout)findViewById(R.id.message_container);
		mMessage = (TextView) findViewById(R.id.message_text);
		mListView = (ListView)findViewById(R.id.following_list);
		mListAdapter = new NameAlertsAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(listItemClickListener);
		mListAdapter.notifyDataSetChanged();
		mListView.setDivider(new DividerDrawable());
		// Each divider between names is one pixel high.
		mListView.setDividerHeight(1);
		
		// Set the style
		IStyle style = Style.getStyle();
		RelativeLayout headerContainer = (RelativeLayout)this.findViewById(R.id.header_container);
		headerContainer.setBackgroundColor(style.lightBackgroundColor());
		TextView description = (TextView)this.findViewById(R.id.description);
		description.setTextColor(style.primaryFontColor());
		mAddButton.setTextColor(style.primaryFontColor());
		mNameText.setTextColor(style.primaryFontColor());
		mMessageContainer.setBackgroundColor(style.darkBackgroundColor());
		
		// Determine if the notification controls should be enabled
		boolean isPlus = SettingsUtils.isPlus(mCtx);
		String apid = SettingsUtils.getAPID(mCtx);
		// The form and list are enabled only when both checks pass. A Plus user with no push ID
		// gets the not-available text, and any non-Plus user gets the upgrade text. INVISIBLE
		// hides a view but keeps its layout space, unlike GONE.
		if (isPlus && apid != null){
			setFormEnabled(true);
			mListContainer.setVisibility(VISIBLE);
			mMessageContainer.setVisibility(INVISIBLE);			
		}
		else{
			setFormEnabled(false);
			mListContainer.setVisibility(INVISIBLE);
			mMessageContainer.setVisibility(VISIBLE);
			mMessage.setTextColor(style.fontColorForAlert());
			if (isPlus) 
				mMessage.setText("Android Push Notifications are not currently available on this device.");
			else
				mMessage.setText("Upgrade to Race Monitor Plus to get alerted when racers you follow are on track.");
		}
	}
	
	/***************************************************************************************
	 * setRaceID: Sets the race ID used for name alert requests
	 **************************************************************************************/
	public void setRaceID(int raceID){
		mRaceID = raceID;
	}
	
	/***************************************************************************************
	 * setRaceInfo: Sets the race info and the name notifications in the list
	 **************************************************************************************/
	public void setRaceInfo(JSONObject raceInfo){
		mRaceInfo = raceInfo;
		// optJSONArray returns null when the key is missing or is not an array, and the adapter
		// copes with that null.
		mNameNotifications = raceInfo.optJSONArray("NameNotifications");
		mListAdapter.notifyDataSetChanged();
	}
	
	/***************************************************************************************
	 * Clear Focus: Hides keyboard
	 **************************************************************************************/
	public void clearFocus(){
		// Overrides View.clearFocus and also dismisses the soft keyboard, using this control's
		// window token.
		super.clearFocus();
		mNameText.clearFocus();
		InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.getWindowToken(),0);
	}
	
	/*===============================================================================================
	 * Asynchronous calls
	 *==============================================================================================*/	
	/***************************************************************************************
	 * validateAndAddName
	 **************************************************************************************/
	private void validateAndAddName(){
		// The form is disabled first so a second tap cannot send a duplicate request. It is
		// re-enabled here when validation fails, or by AddNameListener once the response arrives.
		// For example, "   " trims to "" and shows the alert. Otherwise the untrimmed text is
		// sent.
		setFormEnabled(false);
		String name = mNameText.getText().toString();
		if (name.trim().equals("")){
			showErrorAlert("You must enter a name to add.");
			setFormEnabled(true);
		}
		else{
			addName(name);
		}		
	}
	
	/***************************************************************************************
	 * addName
	 **************************************************************************************/
	private void addName(String name){
		// Initialize request if needed
		if (mAddNameRequest == null){
			// On the first call this builds the request and attaches the listener; later calls
			// only refresh the post values.
			mAddNameRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Race/AddNameNotification");
			mAddNameListener = new AddNameListener();
			mAddNameRequest.addListener(mAddNameListener);
		}
		
		// Set values and execute request
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", String.valueOf(mRaceID));
		// The push ID is read from settings again for each request, not cached from the
		// constructor.
		values.put("deviceToken", SettingsUtils.getAPID(mCtx));
		values.put("deviceType", "2");
		values.put("name", name);
		mAddNameRequest.setPostValues(values);
		
		mAddNameRequest.executeRequest();
	}
	
	/***************************************************************************************
	 * removeName
	 **************************************************************************************/
	private void removeName(int notificationID){
		// Initialize request if needed
		if (mRemoveNameRequest == null){
			// Built lazily in the same way as the add request, with its own listener.
			mRemoveNameRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Race/RemoveNameNotification");
			mRemoveNameListener = new RemoveNameListener();
			mRemoveNameRequest.addListener(mRemoveNameListener);
		}
		
		// Set values and execute request
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("raceID", String.valueOf(mRaceID));
		values.put("deviceToken", SettingsUtils.getAPID(mCtx));
		values.put("deviceType", "2");
		// The value is the "ID" field of the tapped subscription, checked against -1 by the
		// caller.
		values.put("notificationID", String.valueOf(notificationID));
		mRemoveNameRequest.setPostValues(values);
		
		mRemoveNameRequest.executeRequest();
	}
	
	/***************************************************************************************
	 * setFormEnabled
	 **************************************************************************************/
	private void setFormEnabled(boolean enabled){
		// Only the text field and button are toggled; the list stays clickable while an add is in
		// progress.
		mAddButton.setEnabled(enabled);
		mNameText.setEnabled(enabled);
	}
	
	/***************************************************************************************
	 * showAddErrorAlert
	 **************************************************************************************/
	private void showAddErrorAlert(){
		showErrorAlert("An error occurred while trying to add a name alert. Please try again.");
	}	
	
	/***************************************************************************************
	 * showRemoveErrorAlert
	 **************************************************************************************/
	private void showRemoveErrorAlert(){
		showErrorAlert("An error occured while trying to remove a name alert. Please try again.");
	}	
		
	/***************************************************************************************
	 * showErrorAlert
	 **************************************************************************************/
	private void showErrorAlert(String message){
		// The dialog is not cancelable, so the back key does not close it and only the OK button
		// does. The empty handler is enough because the positive button dismisses the dialog
		// itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*===============================================================================================
	 * Data Classes
	 *==============================================================================================*/
	private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's Done action submits a name. Returning true consumes it; any
			// other action returns false so default handling runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    validateAndAddName();
			    return true;
			}
			return false;
		}		
	}
	
	private class AddNameListener implements DataListener{
		@Override
		public void dataReceived(JSONObject json) {
			// A response without "Successful" counts as a failure. On success, the new
			// subscription is appended locally instead of reloading the list, and the text is
			// cleared. On failure the typed name stays so the user can retry.
			if (json.optBoolean("Successful", false)){
				if (mNameNotifications == null)
					mNameNotifications = new JSONArray();
				mNameNotifications.put(json.optJSONObject("Subscription"));
				mListAdapter.notifyDataSetChanged();
				mNameText.setText("");
			}
			else{
				showAddErrorAlert();
			}
			// Runs in both branches because validateAndAddName left the form disabled.
			setFormEnabled(true);
		}

		@Override
		public void retrievalFailed() {
			showAddErrorAlert();
			setFormEnabled(true);
		}		
		public void cachedDataRetrieved(JSONObject json){}
		public void notAuthorized(JSONObject json){}
	}
	
	private class RemoveNameListener implements DataListener{
		@Override
		public void dataReceived(JSONObject json) {
			if (json.optBoolean("Successful", false)){
				// The server's full list replaces the local one. If the key is missing the list
				// becomes null and the placeholder row appears. Removal never disables the form,
				// so nothing needs re-enabling here.
				mNameNotifications = json.optJSONArray("NameNotifications");
				mListAdapter.notifyDataSetChanged();
			}
			else{
				showRemoveErrorAlert();
			}
		}

		@Override
		public void retrievalFailed() {
			showRemoveErrorAlert();
		}		
		public void cachedDataRetrieved(JSONObject json){}
		public void notAuthorized(JSONObject json){}
	}
	
	/***************************************************************************************
	 * NameAlertsAdapter
	 **************************************************************************************/
	private class NameAlertsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// At least one row is always reported so the placeholder can show: a null or empty
			// list gives 1, and three subscriptions give 3.
			if (mNameNotifications == null || mNameNotifications.length() == 0) return 1;
			return mNameNotifications.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// For the placeholder, position 0 of an empty array passes this test, but
			// optJSONObject returns null for an index out of range. Tapping the placeholder
			// therefore yields null.
			if (mNameNotifications == null || position > mNameNotifications.length()) return null;
			return mNameNotifications.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// A new row is built on every call and convertView is not reused. The placeholder row
			// is made non-highlightable so it does not look tappable.
			RaceInfoNameAlertsRow row = new RaceInfoNameAlertsRow(mCtx, null);
			if (mNameNotifications == null || mNameNotifications.length() == 0){
				row.setName("Not following any racers");
				row.setHighlightable(false);
			}
			else{
				JSONObject subscription = getItem(position); 
				// optString returns "" when the subscription has no "Name".
				row.setName(subscription.optString("Name"));
				row.setHighlightable(true);
			}
			return row;
		}	
	}
	
	/***************************************************************************************
	 * Event listeners
	 **************************************************************************************/
	private OnClickListener addButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			validateAndAddName();
		}
	};
	
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		// Asks for confirmation and removes the selected name alert
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			// A null item, such as the placeholder row, is ignored and no dialog opens.
			JSONObject subscription = mListAdapter.getItem(position);
			if (subscription == null) return;
			String name = subscription.optString("Name", "");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle("Confirm Delete")
			       .setMessage("Remove notifications for '" + name + "'?")
			       .setCancelable(true)
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {	           	   
			           }
			       })
			       .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   // The item is looked up again when Remove is pressed, so the ID comes
			        	   // from whatever sits at that position then. A missing item or a missing
			        	   // "ID" (defaulted to -1) sends nothing.
			        	   JSONObject subscription = mListAdapter.getItem(position);
			       			if (subscription == null) return;
			       		int notficationID = subscription.optInt("ID", -1);
			       		if (notficationID == -1) return;
			       		removeName(notficationID);
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
}
