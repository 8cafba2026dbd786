/*
 * Shows the race directory for one section, with a banner prompting for a subscription or an
 * upgrade. The section ID and title can be set before the view exists; onCreateView then applies
 * the stored values to the Directory control and the action bar. Four broadcast receivers are
 * built in the constructor, registered on each resume and unregistered on each pause. They reload
 * the directory, open its search, react to a successful upgrade, and refresh the banner. Each
 * resume also clears the application's temporary style and loads the directory.
 */
package com.fentetor.racemonitor.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.RaceMonitorApplication;
import com.fentetor.racemonitor.controls.Directory;
import com.fentetor.racemonitor.controls.SubscriptionPrompt;
import com.fentetor.racemonitor.controls.UpgradePrompt;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

public class DirectoryFragment extends RaceMonitorFragment {
	
	public static final String RELOAD_DIRECTORY_INTENT = "reloadDirectory";
	public static final String SUBSCRIPTION_UPDATE_INTENT = "subscriptionUpdate";
	public static final String DISPLAY_SEARCH_INTENT = "displaySearch";

	private SubscriptionPrompt mSubscriptionPrompt;
	private UpgradePrompt mUpgradePrompt;
	private Directory mDirectory;
	
	/**
	 * Default title used until setTitle supplies a section name.
	 */
	private String mSectionTitle = "Race Monitor";

	/**
	 * Stored here so it can be set before the Directory view exists.
	 */
	private int mSectionID = 0;

	private Activity mCtx;
	
	 protected BroadcastReceiver reloadDirectoryReceiver;
	 protected BroadcastReceiver displaySearchReceiver;
	 
	 protected BroadcastReceiver upgradeSuccessfulReceiver;
	 protected BroadcastReceiver subscriptionUpdateReceiver;
	 
	 
	/**
	 * The receivers are created once per fragment but only registered while resumed, which is
	 * after onCreateView has set mDirectory and the prompts they use.
	 */
	public DirectoryFragment(){ 
    	reloadDirectoryReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	mDirectory.loadDirectory(false);
		    }
    	};
    	
    	displaySearchReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	mDirectory.displaySearch();
		    }
    	};
    	
    	upgradeSuccessfulReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	// The upgrade prompt is hidden straight away; the banner is not re-evaluated here.
		    	Toast.makeText(mCtx, "Successfully upgraded to Race Monitor Plus", Toast.LENGTH_LONG).show();
		    	
		    	mUpgradePrompt.setVisibility(View.GONE);
		    }
    	};
    	
    	subscriptionUpdateReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	showBanner();
		    }
    	};
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.directory_fragment, container, false);
		
		mCtx = getActivity();
		
		mDirectory = ((Directory)v.findViewById(R.id.directory));
		// The Directory control gets the fragment manager and the stored section ID before any
		// load runs in onResume.
		mDirectory.fragmentManager = getFragmentManager();
		mDirectory.setSectionID(mSectionID);
		
		if(!SettingsUtils.isTabletDevice(mCtx)){
			mBackgroundImage = (ImageView)v.findViewById(R.id.phone_background);
			updateBackgroundImage();
			getSherlockActivity().getSupportActionBar().setIcon(R.drawable.hamburger);
		}
		
		mUpgradePrompt = ((UpgradePrompt)v.findViewById(R.id.upgrade_prompt));
		mSubscriptionPrompt = ((SubscriptionPrompt)v.findViewById(R.id.subscription_prompt));
		
		// Applies the title that was stored before the view existed, honoring the style's
		// display-title setting.
		setTitle(mSectionTitle);
		
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((RaceMonitorApplication)getSherlockActivity().getApplication()).clearTempStyle();
        
		super.updateBackground();
		
		return v;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		((RaceMonitorApplication)getSherlockActivity().getApplication()).clearTempStyle();
		
		// Receivers are registered against the activity and paired with the unregister calls in
		// onPause.
		mCtx.registerReceiver(subscriptionUpdateReceiver, new IntentFilter(SUBSCRIPTION_UPDATE_INTENT));
		mCtx.registerReceiver(reloadDirectoryReceiver, new IntentFilter(RELOAD_DIRECTORY_INTENT));
    	
		mCtx.registerReceiver(displaySearchReceiver, new IntentFilter(DISPLAY_SEARCH_INTENT));
    	mCtx.registerReceiver(upgradeSuccessfulReceiver, new IntentFilter("com.fentetor.racemonitor.upgradeSuccessful"));
		
		// The directory reloads on every resume, not only on first creation.
		mDirectory.loadDirectory();
	}
	
	/**
	 * Both prompts are hidden first, so at most one is visible afterwards. With no active
	 * subscription the subscription prompt shows; with a subscription but no Plus, the upgrade
	 * prompt shows; with both, neither shows.
	 */
	private void showBanner(){
		mSubscriptionPrompt.setVisibility(View.GONE);
		mUpgradePrompt.setVisibility(View.GONE);
		
		if(!mDirectory.hasActiveSubscription){
			mSubscriptionPrompt.setVisibility(View.VISIBLE);
		}
		else if(!SettingsUtils.isPlus(mCtx)){
			mUpgradePrompt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause(){
		// Each unregister has its own try block so one failure, such as a receiver that was never
		// registered, does not skip the rest.
		try{
			mCtx.unregisterReceiver(reloadDirectoryReceiver);
		}catch(Exception e){}
		
		try{
			mCtx.unregisterReceiver(upgradeSuccessfulReceiver);
		}catch(Exception e){}
		
		try{
    		mCtx.unregisterReceiver(subscriptionUpdateReceiver);
    	}catch(Exception e){}
		
		try{
    		mCtx.unregisterReceiver(displaySearchReceiver);
    	}catch(Exception e){}
        
		super.onPause();
	}
	
	/**
	 * Any exception while setting the image is swallowed, so this is a no-op when the image view
	 * is unavailable.
	 */
	public void updateBackgroundImage(){
		try{
			if(Style.getStyle().isCustomStyle()){
				mBackgroundImage.setImageDrawable(Style.getStyle().phoneBackground(getResources(), mCtx));
			}
			else{
				mBackgroundImage.setImageDrawable(Style.getStyle().phoneBackground(getResources(), mCtx));
			}
		}
    	catch(Exception e){ }
	}
	
	/**
	 * Works before or after the view is created; the Directory is updated only if it already
	 * exists.
	 */
	public void setSectionID(int sectionID){
		mSectionID = sectionID;
	
		if(mDirectory != null){
    		mDirectory.setSectionID(mSectionID);
    	}
		
		updateBackgroundImage();
	}
	
	/**
	 * The title is always stored, even without an action bar, so onCreateView can apply it later.
	 * If the style hides titles, the action bar shows an empty string instead.
	 */
	public void setTitle(String title){
		mSectionTitle = title;
		
		if(getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null){
    		if(!Style.getStyle().displayTitle()){
    			getSherlockActivity().getSupportActionBar().setTitle("");
    		}else{
    			getSherlockActivity().getSupportActionBar().setTitle(mSectionTitle);
    		}
    	}
	}
}
