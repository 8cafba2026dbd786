/*
 * Hosts the tablet home screen: a Directory view over a styled background image, plus an upgrade
 * prompt that is hidden once SettingsUtils reports the Plus tier. onCreateView wires the views and
 * sets mCtx, so it must run before onResume, reloadDirectory and displaySearch, which use those
 * fields without null checks. Each onResume processes the launching intent's data URI at most once
 * per fragment instance, registers the upgrade-success receiver that onPause unregisters, and
 * reloads the directory. changeSection records the section id and title so they reach the
 * Directory and action bar either at once or when the view is later created.
 */
package com.fentetor.racemonitor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.RaceMonitorApplication;
import com.fentetor.racemonitor.controls.Directory;
import com.fentetor.racemonitor.controls.UpgradePrompt;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.URIUtils;

public class TabletHomeFragment extends RaceMonitorFragment {
	private Context mCtx;
	private UpgradePrompt mUpgradePrompt;
	private Directory mDirectory;
	/**
	 * Title shown in the action bar; updateStyle and changeSection show it only when the current
	 * Style's displayTitle is true.
	 */
	private String mSectionTitle = "Race Monitor";
	private URIUtils mURIUtils;
	/**
	 * Starts true and is cleared on the first onResume, so later resumes of the same instance do
	 * not reprocess the same intent URI.
	 */
	private Boolean mIntentValid = true;
	/**
	 * Kept here so a section chosen before the view exists is still passed to the Directory in
	 * onCreateView.
	 */
	private int mSectionID = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tablet_home, container, false);
        mCtx = getActivity();
        mDirectory = (Directory)rootView.findViewById(R.id.directory);
        // The Directory needs this fragment's manager; it is set before the section id and before
        // any loadDirectory call in onResume.
        mDirectory.fragmentManager = this.getFragmentManager();
        mDirectory.setSectionID(mSectionID);
        mBackgroundImage = (ImageView)rootView.findViewById(R.id.tablet_background);
        mUpgradePrompt = (UpgradePrompt)rootView.findViewById(R.id.upgrade_container);
        
    	// Keeps the soft keyboard hidden when the screen appears and pans the window rather than
    	// resizing it when the keyboard does open.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
    			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
 
    	getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
    	RaceMonitorApplication app = (RaceMonitorApplication)getSherlockActivity().getApplication();
    	// The application's temporary style is cleared before updateStyle reads Style.getStyle()
    	// just below.
    	app.clearTempStyle();

    	// Applies the background and action bar styling now that mBackgroundImage is set;
    	// updateStyle returns early without it.
    	updateStyle();
        return rootView;
    }
	
	@Override
	public void onResume() {
		// Hides the prompt for Plus users before the directory loads; the upgrade broadcast hides
		// it for an upgrade that completes while the screen is showing.
		if (SettingsUtils.isPlus(mCtx)==true) {
			mUpgradePrompt.setVisibility(View.GONE);
		}

		RaceMonitorApplication app = (RaceMonitorApplication)getSherlockActivity().getApplication();
		app.clearTempStyle();

		Uri uri = getActivity().getIntent().getData();
        
        if (mURIUtils==null) {
        	// Created lazily on the first resume, since it needs the activity.
        	mURIUtils = new URIUtils(getActivity());
        }

		if (mIntentValid == true) {
			mIntentValid=false;
			mURIUtils.processData(uri);
		}
		

        // Registered on every resume and removed in onPause, so upgrade broadcasts are heard only
        // while the fragment is resumed.
        mCtx.registerReceiver(upgradeSuccessfulReceiver, new IntentFilter("com.fentetor.racemonitor.upgradeSuccessful"));
		
		if (SettingsUtils.isPlus(mCtx)==true) {
			mUpgradePrompt.setVisibility(View.GONE);
		}
		
		// Reloads on every resume, so returning to the screen refreshes the list.
		mDirectory.loadDirectory();
		super.onResume();
	}
	
	/**
	 * Shows a confirmation toast and hides the upgrade prompt when the upgrade broadcast arrives.
	 */
	protected BroadcastReceiver upgradeSuccessfulReceiver = new BroadcastReceiver() {
	    @Override
		public void onReceive(Context context, Intent intent) {
	    	Toast.makeText(mCtx, "Successfully upgraded to Race Monitor Plus", Toast.LENGTH_LONG).show();
	    	mUpgradePrompt.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onPause() {
		try {
			mCtx.unregisterReceiver(upgradeSuccessfulReceiver);
		} catch (Exception e) {
			//Don't throw an exception here.  It just means onResume didn't get called before onPause.
		}
		super.onPause();
	}


	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stores the id and title first so a later onCreateView or updateStyle uses them; the
	 * Directory and action bar are updated now only if they already exist.
	 */
	public void changeSection(int sectionID, String sectionTitle) {
		mSectionID=sectionID;
		if (mDirectory!=null) {
			mDirectory.setSectionID(sectionID);
		}
		mSectionTitle=sectionTitle;
		
		// Any failure while setting the title, such as having no activity yet, is swallowed; the
		// stored title is applied by the next updateStyle.
		try {
			ActionBar bar = getSherlockActivity().getSupportActionBar();
			bar.setTitle((Style.getStyle().displayTitle())?mSectionTitle:"");
		} catch (Exception e) {
			
		}
	}
	
	
	private MenuItem.OnMenuItemClickListener refreshMenuClickListener = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Asks listeners of the "reloadDirectory" broadcast to reload; returning false leaves
			// the menu event unconsumed.
			Intent intentReload = new Intent("reloadDirectory");
			mCtx.sendBroadcast(intentReload);
			return false;
		}
	};
	
	public void updateStyle() {
		// Before onCreateView there is no image view, so styling is skipped and done later by
		// onCreateView.
		if (mBackgroundImage == null) {
			return;
		}
    	mBackgroundImage.setImageDrawable(Style.getStyle().tabletBackground(getResources(), mCtx));
    	
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setIcon(R.drawable.hamburger);
		bar.setTitle((Style.getStyle().displayTitle())?mSectionTitle:"");
		
		// Runs after the icon and title are set, letting the style adjust the action bar as a
		// whole.
		Style.styleActionBar(mCtx, bar, getResources());
	}
	
	public void redrawBackground() {
    	// slight delay to make sure device is rotated and backgrounds resized before redrawing
    	Handler handler = new Handler();
    	// Posts to the handler of the calling thread; the 100 ms delay is the only wait before the
    	// invalidate.
    	handler.postDelayed(new Runnable() {
    	    @Override
    	    public void run() {
    			mBackgroundImage.invalidate(); // redraw background
        	}
    	}, 100);  
	}
	
	
	public void reloadDirectory() {
		mDirectory.loadDirectory();
	}


    public void displaySearch() {
        mDirectory.displaySearch();
    }
}
