/*
 * Tabbed race results screen. Watched, Recent, Search and Favorite tabs are each bound to a
 * fragment class through TabsAdapter over a ViewPager. The "appSectionID" extra is kept and
 * exposed through getAppSectionID. The background image comes from the current style by device
 * type, and rotation either schedules a redraw on tablets or restyles the action bar on phones.
 */
package com.fentetor.racemonitor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.fragments.ResultsFavoriteFragment;
import com.fentetor.racemonitor.fragments.ResultsRecentFragment;
import com.fentetor.racemonitor.fragments.ResultsSearchFragment;
import com.fentetor.racemonitor.fragments.ResultsWatchedFragment;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.TabsAdapter;

public class ResultsActivity extends RaceMonitorFragmentActivity {

	private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    /**
     * Stays 0 when the extra is missing or reading the intent throws.
     */
    private int mAppSectionID = 0;
    private Drawable mBackgroundDrawable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);

        try {
	        Intent intent = this.getIntent();
	        mAppSectionID = intent.getIntExtra("appSectionID", 0);
        } catch (Exception ex) { 
        	
        }
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Tab navigation is set before any tab is added.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        if (SettingsUtils.isTabletDevice(this.getBaseContext())) {
	        if (!Style.getStyle().displayTitle()) {
	        	// Tablets with hidden titles use a run of spaces, while phones use an empty
	        	// string.
	        	actionBar.setTitle("                                    ");
	        } else {
	        	actionBar.setTitle("Race Results");
	        }
        } else {
	        actionBar.setTitle(Style.getStyle().displayTitle() ? "Race Results" : "");
        }
        
        ActionBar.Tab tab1 = actionBar.newTab().setText("Watched");
        ActionBar.Tab tab2 = actionBar.newTab().setText("Recent");
        ActionBar.Tab tab3 = actionBar.newTab().setText("Search");
        ActionBar.Tab tab4 = actionBar.newTab().setText("Favorite");

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Tabs appear in the order addTab is called, so Watched comes first.
        mTabsAdapter = new TabsAdapter(this, getSupportActionBar(), mViewPager);
        
        // Assigns the inherited field, so the delayed invalidations queued by the base class's
        // updateBackground act on this view.
        mBackgroundImage = (ImageView)findViewById(R.id.background);
        
        mTabsAdapter.addTab(tab1, ResultsWatchedFragment.class);
        mTabsAdapter.addTab(tab2, ResultsRecentFragment.class);
        mTabsAdapter.addTab(tab3, ResultsSearchFragment.class);
        mTabsAdapter.addTab(tab4, ResultsFavoriteFragment.class);

        IStyle style = Style.getStyle();
        if (SettingsUtils.isTabletDevice(this)) {
        	if (mBackgroundDrawable == null) {
        		mBackgroundDrawable = style.tabletBackground(getResources(), this);
        	}
    		mBackgroundImage.setImageDrawable(mBackgroundDrawable);
        } else {
        	if (mBackgroundDrawable == null) {
        		mBackgroundDrawable = style.phoneBackground(getResources(), this);
        	}
        	mBackgroundImage.setImageDrawable(mBackgroundDrawable);
        }
    }

    @Override
    protected void onDestroy() {
    	// Drops the drawable reference as the activity is destroyed.
    	this.mBackgroundDrawable = null;
    	super.onDestroy();
    }
    
    public int getAppSectionID() {
    	return mAppSectionID;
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
    
    @SuppressWarnings("deprecation")
	@Override
    public void onConfigurationChanged(Configuration config) {        
        if (SettingsUtils.isTabletDevice(this.getBaseContext())) {
        	// Tablets only redraw the background, 100 ms later; mBackgroundImage was set in
        	// onCreate.
        	new Handler().postDelayed(new Runnable() {
        	    public void run() {
        			mBackgroundImage.invalidate();
        	    }
        	}, 100);
        } else {        
	        // Phones use the action bar style without a logo in landscape and the full style in
	        // portrait; any other orientation value leaves the bar as it is.
	        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	Style.styleActionBarWithoutLogo(getSupportActionBar(), getResources());
	        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	Style.styleActionBar(this.getBaseContext(), getSupportActionBar(), getResources());
	        }
        }
        
        // The base class call runs last and also shows or hides the status bar for the new
        // orientation.
        super.onConfigurationChanged(config);
    }
}
