/*
 * Requests a share code for this device from the server, shows it, and offers to send it by email
 * or text message. The request starts from onCreate. The spinner stays up until a successful reply
 * puts "ShareCode" into the text view and reveals the container. A failed retrieval or an
 * unsuccessful reply shows an error dialog whose OK button closes the screen. The share button
 * builds its message from the text the code view holds at the moment it is tapped.
 */
package com.fentetor.racemonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SubscriptionGenerateShareCodeActivity extends RaceMonitorFragmentActivity {
	private ProgressBar mProgressBar;
	private RelativeLayout mShareContainer;
	private TextView mShareCode;
	private Button mShareButton;
	private Context mCtx;
	private Drawable mBackgroundDrawable;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_generate_share_code);
        
        mCtx = this;
        
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("Share Code");
        actionbar.setDisplayHomeAsUpEnabled(true);
        
        mProgressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        mShareContainer = (RelativeLayout)this.findViewById(R.id.share_code_container);
        mShareCode = (TextView)this.findViewById(R.id.share_code);
        mShareButton = (Button)this.findViewById(R.id.share_button);
        
        mShareButton.setOnClickListener(shareButtonClickListener);
        
        IStyle style = Style.getStyle();
		ImageView background = (ImageView)findViewById(R.id.background);
		
		// The background is chosen by device class from the current style.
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
        
        // The code is requested once per onCreate, not on each resume as the devices list is.
        GenerateShareCode();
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
    
    private void GenerateShareCode() {
    	// The code and its share button stay hidden until a code has arrived.
    	mShareContainer.setVisibility(View.GONE);
    	mProgressBar.setVisibility(View.VISIBLE);
    	
    	HttpPostRequest request = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost()+"/v2/Subscription/GenerateShareCode");
    	request.executeAlways = true;
    	request.isCacheable = false;
    	request.addListener(new DataListener() {
			public void retrievalFailed() {
				// Pressing OK closes the screen; because the dialog is cancelable, it can also be
				// dismissed without closing it.
				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
				builder.setTitle("Error").setMessage("An unspecified error occured. Please try again")
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				
				AlertDialog alert = builder.create();;
				alert.show();
			}
			
			public void notAuthorized(JSONObject response) {
			}
			
			public void dataReceived(JSONObject response) {
				// A missing "Successful" counts as false and leads to the error dialog, which
				// shows the server's "Message" or an empty string.
				if (response.optBoolean("Successful", false)) {
					mProgressBar.setVisibility(View.GONE);
			    	mShareContainer.setVisibility(View.VISIBLE);
			    	
			    	mShareCode.setText(response.optString("ShareCode"));
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
					builder.setTitle("Error").setMessage(response.optString("Message"))
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
					
					AlertDialog alert = builder.create();;
					alert.show();
				}
			}
			
			public void cachedDataRetrieved(JSONObject response) {
			}
		});
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	// Only this device's ID is posted.
    	map.put("deviceID", SettingsUtils.getDeviceID(mCtx));
    	
    	request.setPostValues(map);
    	request.executeRequest();
    }
    
    private View.OnClickListener shareButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The order of entries matters: index 0 sends by email, and any other index sends by
			// text message.
			CharSequence[] values = {"Email", "Text Message"};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
			builder.setTitle("Send Code");
			builder.setItems(values, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	String message = "Race Monitor Share Code: " + mShareCode.getText();

			        if (which == 0) {
			        	// The mailto URI has no recipient, and its subject is URI-encoded; the
			        	// message travels as EXTRA_TEXT.
			        	Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?subject=" + StringUtils.encodeURIComponent("Race Monitor Share Code")));
			    		i.putExtra(Intent.EXTRA_TEXT, message);
			    		
			    		startActivity(i);
			        }
			        else {
			        	// The sms: URI names no number; the message goes in the "sms_body" extra.
			        	Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
				    	sendIntent.setData(Uri.parse("sms:"));
				    	sendIntent.putExtra("sms_body", message); 
				    	mCtx.startActivity(sendIntent); 
			        }
			    }
			}).show();
		}
	};
}
