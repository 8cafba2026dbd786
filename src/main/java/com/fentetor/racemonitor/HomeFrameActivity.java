/*
 * Hosts the home screen. It picks a tablet or phone content fragment, wraps the window in a
 * sliding side menu holding a MenuFragment, and restores the last section and style saved in
 * settings. The Search and Refresh action items are created in onCreateOptionsMenu and shown or
 * hidden by two broadcast receivers, which are registered in onCreate and unregistered in
 * onDestroy. mContent records the current content fragment so that changeSection, switchContent
 * and the option handler can test its type before casting.
 */
package com.fentetor.racemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.fragments.ConnectDialogFragment;
import com.fentetor.racemonitor.fragments.DirectoryFragment;
import com.fentetor.racemonitor.fragments.HelpDialogFragment;
import com.fentetor.racemonitor.fragments.MenuFragment;
import com.fentetor.racemonitor.fragments.TabletHomeFragment;
import com.fentetor.racemonitor.utils.AlertUtils;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.slidingmenu.lib.SlidingMenu;

public class HomeFrameActivity extends RaceMonitorFragmentActivity {

	/**
	 * The fragment now in content_frame; switchContent keeps it in step so later instanceof checks
	 * and casts see the fragment on screen.
	 */
	private Fragment mContent;
	private SlidingMenu mMenu;
	/**
	 * Both items stay null until onCreateOptionsMenu runs, which is why the receivers check for
	 * null before toggling them.
	 */
	private MenuItem mRefreshMenu;
	private MenuItem mSearchMenu;

	public static final String SHOW_REFRESH_INTENT = "showRefresh";
	public static final String HIDE_REFRESH_INTENT = "hideRefresh";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// The same tablet test decides, in onOptionsItemSelected and changeSection, whether
		// mContent is treated as a TabletHomeFragment.
		if (SettingsUtils.isTabletDevice(this)) {
			mContent = new TabletHomeFragment();
		} else {
			mContent = new DirectoryFragment();
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// configure the SlidingMenu
		mMenu = new SlidingMenu(this);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mMenu.setShadowWidthRes(R.dimen.shadow_width);
		mMenu.setShadowDrawable(R.drawable.shadow);
		// Must run after mMenu is constructed, because updateMenuOffset writes the offset straight
		// into mMenu.
		updateMenuOffset();
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mMenu.setMenu(R.layout.menu_frame);

		// menu_frame is the container from the layout passed to setMenu on the line above.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();

		// Opens the menu at startup only when the settings say the "showMenu" hint is still due.
		if (SettingsUtils.shouldHint(this, "showMenu")) {
			mMenu.showMenu();
		}

		((RaceMonitorApplication) getApplication()).setStyleKey(SettingsUtils
				.getLastSectionStyle(this));

		// With forceNew true, a phone always gets a new DirectoryFragment that replaces the one
		// committed above. A tablet updates the TabletHomeFragment just created, because its
		// branch ignores forceNew.
		this.changeSection(SettingsUtils.getLastSectionID(this),
				SettingsUtils.getLastSectionTitle(this), true);

		// These registrations are paired with the unregister calls in onDestroy.
		registerReceiver(hideRefreshReceiver, new IntentFilter(HIDE_REFRESH_INTENT));
		registerReceiver(showRefreshReceiver, new IntentFilter(SHOW_REFRESH_INTENT));
		
		// Check to see if activity was launched by push notification.
		try {
			Intent intent = getIntent();
			String pushMessage = intent.getStringExtra("pushMessage");
			Log.e(this.toString(), pushMessage);
			if (pushMessage != null) AlertUtils.showOKAlert(this, "Notification", pushMessage, null);
		} catch (Exception ex) {
			// no push notification message.
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(hideRefreshReceiver);
		unregisterReceiver(showRefreshReceiver);
		super.onDestroy();
	}
	
	protected BroadcastReceiver hideRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRefreshMenu != null) {
				mRefreshMenu.setVisible(false);
			}
			
			if(mSearchMenu != null) {
				mSearchMenu.setVisible(false);
			}
		}
	};

	protected BroadcastReceiver showRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRefreshMenu != null) {
				mRefreshMenu.setVisible(true);
			}
			
			if(mSearchMenu != null) {
				mSearchMenu.setVisible(true);
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by title text, so these strings must equal the titles given in
		// onCreateOptionsMenu. Any other item, the home button included, opens the sliding menu,
		// and every path returns true.
		if (item.getTitle().equals("Refresh")) {
			// On a tablet the fragment is called directly, and the broadcast is still sent on both
			// device types for any receiver of "reloadDirectory".
			if (SettingsUtils.isTabletDevice(this)) {
				((TabletHomeFragment) mContent).reloadDirectory();
			}
			sendBroadcast(new Intent("reloadDirectory"));
		} else if (item.getTitle().equals("Search")) {
			if (SettingsUtils.isTabletDevice(this)) {
				((TabletHomeFragment) mContent).displaySearch();
			}
			sendBroadcast(new Intent("displaySearch"));
		} else {
			mMenu.showMenu();
		}
		return true;
	}

	/**
	 * Switch the primary fragment
	 * 
	 * @param fragment
	 */
	public void switchContent(Fragment fragment) {
		// Record the fragment before replacing it so type checks made later see the new content;
		// showContent then closes the menu.
		mContent = fragment;
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		mMenu.showContent();
	}

	/**
	 * Change to a specific section
	 * 
	 * @param sectionID
	 * @param sectionTitle
	 * @param forceNew
	 */
	public void changeSection(int sectionID, String sectionTitle, Boolean forceNew) {
		// A tablet always reuses an existing TabletHomeFragment, whatever forceNew is. A phone
		// reuses its DirectoryFragment only when forceNew is false. For example, a phone call with
		// forceNew true builds a fresh DirectoryFragment and switches to it.
		if (SettingsUtils.isTabletDevice(this)) {
			if (mContent instanceof TabletHomeFragment) {
				TabletHomeFragment fragment = (TabletHomeFragment) mContent;
				fragment.changeSection(sectionID, sectionTitle);
				fragment.updateStyle();
				mMenu.showContent();
			} else {
				TabletHomeFragment fragment = new TabletHomeFragment();
				fragment.changeSection(sectionID, sectionTitle);
				fragment.updateStyle();
				switchContent(fragment);
			}
		} else {
			if (mContent instanceof DirectoryFragment && forceNew == false) {
				DirectoryFragment fragment = (DirectoryFragment) mContent;
				fragment.setSectionID(sectionID);
				fragment.setTitle(sectionTitle);
				mMenu.showContent();
			} else {
				DirectoryFragment fragment = new DirectoryFragment();
				fragment.setSectionID(sectionID);
				fragment.setTitle(sectionTitle);
				switchContent(fragment);
			}
		}
	}

	/**
	 * Display Help Dialog
	 */
	public void displayHelpDialog() {
		// Close the menu first so the dialog appears over the content rather than over the open
		// menu.
		mMenu.showContent();
		HelpDialogFragment.newInstance().show(getSupportFragmentManager(),
				"help");
	}

	/**
	 * Display Connect Dialog
	 */
	public void displayConnectDialog() {
		mMenu.showContent();
		ConnectDialogFragment.newInstance().show(getSupportFragmentManager(),
				"connect");
	}

	/**
	 * Create Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keep references so the refresh receivers can toggle visibility; the titles double as the
		// keys checked in onOptionsItemSelected.
		mSearchMenu = menu.add("Search");
		mSearchMenu
				.setIcon(R.drawable.search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		mRefreshMenu = menu.add("Refresh");
		mRefreshMenu
				.setIcon(R.drawable.refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * On tablets the behind offset is the screen width minus 300 pixels, so the menu stays 300
	 * pixels wide; a 1280-pixel-wide screen gives an offset of 980. Phones take the offset from a
	 * dimension resource.
	 */
	@SuppressWarnings("deprecation")
	private void updateMenuOffset() {
		if (SettingsUtils.isTabletDevice(this)) {
			// Display.getSize needs HONEYCOMB_MR2 or later; older versions fall back to the
			// deprecated getWidth.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
					display.getSize(size);
				}
				int width = size.x;
				mMenu.setBehindOffset(width - 300);
			} else {
				int width = this.getWindowManager().getDefaultDisplay()
						.getWidth();
				mMenu.setBehindOffset(width - 300);
			}
		} else {
			mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration config) {
		// The screen width changes on rotation, so tablets recompute the menu offset and redraw
		// the home fragment's background.
		if (SettingsUtils.isTabletDevice(this.getBaseContext())) {
			// Update sliding menu offset
			updateMenuOffset();
			if (mContent instanceof TabletHomeFragment) {
				((TabletHomeFragment) mContent).redrawBackground();
			}
		}
		super.onConfigurationChanged(config);
	}
}
