/*
 * Lets the user type a share code and redeem it with the web API so this device becomes tied to a
 * subscription. The button listener checks the code, locks the form and posts it; redeemListener
 * receives the outcome, unlocks the form and shows a dialog. The two listeners share the form
 * state through enableFormItems and the progress bar. On success the activity returns RESULT_OK to
 * its caller and closes.
 */
package com.fentetor.racemonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SubscriptionRedeemShareCodeActivity extends RaceMonitorFragmentActivity {

	private Context mCtx;
	private ProgressBar mProgressBar;
	private EditText mRedeemCode;
	private Button mRedeemButton;

	private Drawable mBackgroundDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.subscription_redeem_share_code);
        // Kept as the Context for the dialogs and requests built inside the anonymous listeners
        // below, where this would refer to the listener.
        mCtx = this;


		// Configure the action bar
	    ActionBar bar = getSupportActionBar();
	    bar.setTitle("Redeem");
	    bar.setDisplayHomeAsUpEnabled(true);

	    mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
	    mRedeemCode = (EditText)findViewById(R.id.redeem_code);
	    mRedeemButton = (Button)findViewById(R.id.redeem_button);
	    mRedeemButton.setOnClickListener(redeemButtonClickListener);
	    
		IStyle style = Style.getStyle();
		
        ImageView background = (ImageView)findViewById( R.id.background );
        
        // The background drawable comes from the current style, with a tablet or phone variant
        // chosen by device type; the null checks build it only while the field is still empty.
        if(SettingsUtils.isTabletDevice(mCtx) == true) {
	        if(mBackgroundDrawable == null) {
		        mBackgroundDrawable = style.tabletBackground(getResources(), mCtx);	        
	        }
	        
	        background.setImageDrawable(mBackgroundDrawable );
        }
        else {
	        if(mBackgroundDrawable == null) {
		        mBackgroundDrawable = style.phoneBackground(getResources(), mCtx);	        
	        }
	        
	        background.setImageDrawable(mBackgroundDrawable );
        }
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	 	
		case android.R.id.home:
			finish();
			return true;

	        // Returning false leaves other menu items to other handlers.
	        default:
	            return false;
	    }
	}
	
	private View.OnClickListener redeemButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Check to make sure we have some text
			String value = mRedeemCode.getText().toString().trim();

			if(value.equals("") == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Error")
		           .setMessage("You must enter a share code")
		           .setCancelable(true)
		           .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    //nothing here
		               }
		           });
		        
				builder.create().show();				
			}
			else {
				// Lock the field and button while the request runs so the same code can't be
				// posted twice; every redeemListener callback except cachedDataRetrieved unlocks
				// them again.
				enableFormItems(false);
				mProgressBar.setVisibility(View.VISIBLE);

				String url = SettingsUtils.getAPIHost() + "/v2/Subscription/RedeemSubscriptionOrShareCode";
				HttpPostRequest request = new HttpPostRequest(mCtx, url);
				request.executeAlways = true;
				request.isCacheable = false;
				request.addListener(redeemListener);
		        
				// Form fields the endpoint receives: the device identity from SettingsUtils, a
				// fixed device type of 2, and the trimmed code.
				HashMap<String, String> postValues = new HashMap<String, String>();
				postValues.put("deviceID", SettingsUtils.getDeviceID(mCtx));
				postValues.put("deviceName", SettingsUtils.getDeviceName());
				postValues.put("deviceType", "2");
				postValues.put("code", value);
				
				request.setPostValues(postValues);
				
				request.executeRequest();
			}
		}
	};
	
	private DataListener redeemListener = new DataListener() {

    	@Override
		public void retrievalFailed() {
			mProgressBar.setVisibility(View.GONE);
			enableFormItems(true);
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle("Error")
				.setMessage("An unknown error occurred. Please try again.")
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
			            	//nothing here
						}
	       			});
			
			builder.create().show();
		}

		// An authorization failure gets the same generic message as a failed retrieval.
		@Override
		public void notAuthorized(JSONObject jsonObject) {
			mProgressBar.setVisibility(View.GONE);
			enableFormItems(true);
    			
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle("Error")
				.setMessage("An unknown error occurred. Please try again.")
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
			            	//nothing here
						}
	       			});
			
			builder.create().show();
		}

    	// Ignored, so a cached payload never unlocks the form or shows a result.
    	@Override
		public void cachedDataRetrieved(JSONObject jsonObject) {
			// do nothing
		}
    	
    	@Override
    	public void dataReceived(JSONObject jsonObject) {
    		mProgressBar.setVisibility(View.GONE);
    		enableFormItems(true);

    		// A missing or non-boolean Successful key counts as failure.
    		if(jsonObject.optBoolean("Successful", false) == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Redeemed")
					.setMessage("Your device is now associated with a subscription.")
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
				    			// Close the modal window.
				    			Intent returnIntent = new Intent();
				    			// RESULT_OK with an empty intent tells the launching activity that
				    			// the device is now subscribed; the activity closes only after the
				    			// user taps OK.
				    			setResult(RESULT_OK, returnIntent);
				    			finish();
			            	}
			           });
				
				builder.create().show();
    		}
    		else {
				// The server's Message text is shown as it is; without one, the dialog has a title
				// and an empty body.
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Error")
					.setMessage(jsonObject.optString("Message", ""))
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
				            	//nothing here
							}
				       });
				
				builder.create().show();
    		}
    	}			
	};

	/**
	 * Enables or disables the code field and the redeem button together.
	 */
	private void enableFormItems(boolean enable) {
		mRedeemCode.setEnabled(enable);
		mRedeemButton.setEnabled(enable);
	}
}
