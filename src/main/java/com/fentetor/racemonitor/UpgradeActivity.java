/*
 * Screen that hosts the Upgrade control, handing it this activity, and offers action-bar
 * navigation back to the previous screen.
 */
package com.fentetor.racemonitor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.Upgrade;
import com.fentetor.racemonitor.styles.Style;

public class UpgradeActivity extends RaceMonitorFragmentActivity {
    /**
     * Action string offered to other classes; nothing in this class sends or reads it.
     */
    public static final String UPGRADE_SUCCESSFUL_INTENT = "com.fentetor.racemonitor.upgradeSuccessful";

	private Upgrade mUpgrade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.upgrade);

	    // Configure the action bar
	    ActionBar bar = getSupportActionBar();
	    // The title is shown only when the current style says titles should be displayed;
	    // otherwise it is set to empty.
	    bar.setTitle(Style.getStyle().displayTitle() ? "Upgrade to Plus" : "");
	    bar.setDisplayHomeAsUpEnabled(true);

	    mUpgrade = (Upgrade)findViewById(R.id.upgrade);
	    mUpgrade.setActivity(this, null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	 	
		case android.R.id.home:
			finish();
			return true;

	        default:
	            return false;
	    }
	}  	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results delivered to this activity are only logged.
		Log.e(this.toString(), "onActivityResult");
	}
}
