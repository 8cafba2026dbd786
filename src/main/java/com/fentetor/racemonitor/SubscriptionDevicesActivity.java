/*
 * Lists the devices attached to the current subscription and lets the user remove any device
 * except this one. Each resume posts this device's details to the subscription-details endpoint. A
 * successful reply's "Details" object is stored in mData, and the inner adapter reads its
 * "AssociatedDevices" array on every count, item and row lookup. Tapping a row either refuses,
 * when it is this device, or asks for confirmation and posts a removal, after whose answer the
 * list is loaded again. The menu's add action opens the share-code screen.
 */
package com.fentetor.racemonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.SubscriptionDeviceRow;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SubscriptionDevicesActivity extends RaceMonitorFragmentActivity {
	private ProgressBar mProgressBar;
	private ListView mListView;
	private DevicesAdapter mListAdapter;
	private Context mCtx;
	private HttpPostRequest mDevicesRequest;
	/**
	 * Holds the "Details" object of the last successful load; while it is null the adapter reports
	 * zero rows.
	 */
	private JSONObject mData;
	private Drawable mBackgroundDrawable;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_devices);
        
        mCtx = this;
        
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("Devices");
        actionbar.setDisplayHomeAsUpEnabled(true);
        
        mProgressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        mListView = (ListView)this.findViewById(R.id.list_view);
        
        mListAdapter = new DevicesAdapter();
        mListView.setAdapter(mListAdapter);
        
        mListView.setOnItemClickListener(itemClickListener);
        
        IStyle style = Style.getStyle();
		ImageView background = (ImageView)findViewById(R.id.background);
		
		// The background is picked by device class from the current style and kept in
		// mBackgroundDrawable.
		if (SettingsUtils.isTabletDevice(mCtx)) {
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = style.tabletBackground(getResources(), mCtx);
			}
			
			background.setImageDrawable(mBackgroundDrawable);
		}
		else {
			if (mBackgroundDrawable == null) {
				mBackgroundDrawable = style.phoneBackground(getResources(), mCtx);
			}
			
			background.setImageDrawable(mBackgroundDrawable);
		}
    }
    
    @Override
	protected void onResume() {
		// Loading runs on every resume, so coming back from the share-code screen fetches the list
		// again; it is started before the superclass's onResume.
		LoadData();
		super.onResume();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The item is always shown in the action bar; its listener opens the share-code screen.
    	MenuItem addDevice = menu.add("Add Device");
    	addDevice.setIcon(R.drawable.add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	addDevice.setOnMenuItemClickListener(addDeviceClickListener);
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home (up) item is handled, by closing this screen; every other
        // item returns false.
        switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
        }
        
        return false;
    }
    
    private void LoadData() {
    	// The list stays hidden behind the spinner until a successful reply arrives.
    	mListView.setVisibility(View.GONE);
    	mProgressBar.setVisibility(View.VISIBLE);
    	
    	mDevicesRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost()+"/v2/Subscription/SubscriptionDetails");
    	mDevicesRequest.executeAlways = true;
    	mDevicesRequest.isCacheable = false;
    	mDevicesRequest.addListener(new DataListener() {
			public void retrievalFailed() {
			}
			
			public void notAuthorized(JSONObject response) {
			}
			
			public void dataReceived(JSONObject response) {
				// A missing "Successful" counts as false, so only an explicit success swaps the
				// spinner for the list.
				if (response.optBoolean("Successful", false)) {
					mListView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					
					// optJSONObject gives null when "Details" is absent or not an object, which
					// makes the adapter show zero rows.
					mData = response.optJSONObject("Details");
					
					mListAdapter.notifyDataSetChanged();
				}
			}
			
			public void cachedDataRetrieved(JSONObject response) {
			}
		});
    	
    	// The post body names the calling device: its ID, a fixed type value and its name.
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("deviceID", SettingsUtils.getDeviceID(mCtx));
    	map.put("deviceType", "2");
    	map.put("deviceName", SettingsUtils.getDeviceName());
    	mDevicesRequest.setPostValues(map);
    	
    	mDevicesRequest.executeRequest();
    }
    
    /**
     * Removal is confirmed by the server, not applied locally. The list is rebuilt from a fresh
     * load after an answer, and shown again as it was when the request fails.
     */
    private void RemoveDevice(final JSONObject device) {
    	// The spinner covers the list while the removal is pending, so no second row can be
    	// tapped.
    	mListView.setVisibility(View.GONE);
    	mProgressBar.setVisibility(View.VISIBLE);
    	
    	HttpPostRequest devicesRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost()+"/v2/Subscription/RemoveDevice");
    	
    	devicesRequest.executeAlways = true;
    	devicesRequest.isCacheable = false;
    	
    	devicesRequest.addListener(new DataListener() {
			public void retrievalFailed() {
				// Nothing was removed: the list shows again as it was. A refusal as not authorized
				// also ends here.
				mListView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Error").setMessage("An unspecified error occured. Please try again")
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				
				AlertDialog alert = builder.create();;
				alert.show();
			}
			
			public void notAuthorized(JSONObject response) {
			}
			
			public void dataReceived(JSONObject response) {
				// A refused removal shows the server's "Message", or an empty one if that field is
				// absent.
				if (!response.optBoolean("Successful", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
					builder.setTitle("Error").setMessage(response.optString("Message"))
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					
					AlertDialog alert = builder.create();;
					alert.show();
				}
				
				// Runs after both success and refusal, so the list always ends up matching the
				// server; LoadData hides the list again and refetches.
				LoadData();
			}
			
			public void cachedDataRetrieved(JSONObject response) {
			}
		});
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	// The source is this device; the target is the tapped row's "DeviceID", which optString
    	// turns into an empty string when it is missing.
    	map.put("sourceDeviceID", SettingsUtils.getDeviceID(mCtx));
    	map.put("removeDeviceID", device.optString("DeviceID"));
    	devicesRequest.setPostValues(map);
    	
    	devicesRequest.executeRequest();
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			final JSONObject device = mListAdapter.getItem(position);
			
			// For example, a row whose "DeviceID" equals the local device ID only gets the refusal
			// dialog, and no request is sent.
			if (device.optString("DeviceID").equals(SettingsUtils.getDeviceID(mCtx))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Can't Remove").setMessage("You can't remove this device from the subscription because it is the primary device")
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				
				AlertDialog alert = builder.create();;
				alert.show();
			}
			else {
				// Only the Remove button calls RemoveDevice; Cancel or dismissing the dialog
				// leaves everything unchanged.
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Remove Device?").setMessage("Are you sure you wish to remove this device from the current subscription?")
				.setCancelable(true)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setPositiveButton("Remove", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RemoveDevice(device);
					}
				});
				
				AlertDialog alert = builder.create();;
				alert.show();
			}
		}
	};
	
	private MenuItem.OnMenuItemClickListener addDeviceClickListener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			Intent deviceActivity = new Intent(mCtx, SubscriptionGenerateShareCodeActivity.class);
	    	mCtx.startActivity(deviceActivity);
	    	
	    	// Returning false leaves the click unconsumed after the share-code screen has been
	    	// started.
	    	return false;
		}
	};
	
	/**
	 * Holds no copy of the data and reads mData on each call, so replacing mData and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	public class DevicesAdapter extends BaseAdapter {
		public int getCount() {
			if (mData == null) {
				return 0;
			}
			
			// The row count equals the length of the "AssociatedDevices" array.
			return mData.optJSONArray("AssociatedDevices").length();
		}
		
		public JSONObject getItem(int position) {
			if (mData == null) {
				return new JSONObject();
			}
			
			// Before any load this yields an empty object; afterwards optJSONObject gives null for
			// an index out of range or for an entry that is not an object.
			return mData.optJSONArray("AssociatedDevices").optJSONObject(position);
		}
		
		public long getItemId(int position) {
			// Every row has ID 0, so rows are told apart only by position.
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			SubscriptionDeviceRow row;
			// A recycled view is reused only when its class is exactly SubscriptionDeviceRow; any
			// other view gets a fresh row.
			if (convertView == null || convertView.getClass() != SubscriptionDeviceRow.class) {
				row = new SubscriptionDeviceRow(mCtx, null);
			}
			else {
				row = (SubscriptionDeviceRow)convertView;
			}
			
			row.setDevice(getItem(position));
			
			return row;
		}
	}
}
