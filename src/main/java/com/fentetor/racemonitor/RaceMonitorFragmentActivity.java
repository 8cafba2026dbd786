/*
 * Base activity for the app's screens. NotificationBroadcastReceiver is registered for
 * "pushNotification" between onStart and onStop. At creation the action bar is styled, any theme
 * from the current style is applied, and background redraws are scheduled. On resume and on
 * configuration change the status bar is shown or hidden to suit the orientation.
 */
package com.fentetor.racemonitor;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fentetor.racemonitor.notifications.NotificationBroadcastReceiver;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.WindowUtils;

public class RaceMonitorFragmentActivity extends SherlockFragmentActivity {

	/**
	 * Subclasses assign this after inflating their layout; it stays null otherwise, so the delayed
	 * redraws check it first.
	 */
	public ImageView mBackgroundImage;
	
	private BroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while the activity is started; onStop unregisters it.
		IntentFilter filter = new IntentFilter("pushNotification");
		registerReceiver(notificationBroadcastReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(notificationBroadcastReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Style the action bar
		Style.styleActionBar(this.getBaseContext(),
				getSupportActionBar(), getResources());

		// A theme value of -1 means the style sets no theme, and the current one is kept.
		if (Style.getStyle().theme(getResources()) != -1) {
			setTheme(Style.getStyle().theme(getResources()));
		}
		
		// Called before a subclass's onCreate continues. The redraws are delayed, so a subclass
		// that sets mBackgroundImage there is usually done before the first runs.
		updateBackground();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
  
	@Override
	protected void onResume() {
		super.onResume();

		WindowUtils.showHideStatusBarForOrientation(this, this.getWindow());
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		WindowUtils.showHideStatusBarForOrientation(this, this.getWindow());
	}
	
	/**
	 * Queues three invalidations at 100, 500 and 1000 ms on a Handler bound to the calling thread.
	 * Each one does nothing if mBackgroundImage is still null.
	 */
	public void updateBackground() { // Redraw the background image a few times.
		Handler handler = new Handler();
		handler.postDelayed(
				new Runnable() {
					public void run() {
						if (mBackgroundImage != null){
							mBackgroundImage.invalidate();
						}
					}
				}, 100);
		handler.postDelayed(
				new Runnable() {
					public void run() {
						if (mBackgroundImage != null){
							mBackgroundImage.invalidate();
						}
					}
				}, 500);
		handler.postDelayed(
				new Runnable() {
					public void run() {
						if (mBackgroundImage != null){
							mBackgroundImage.invalidate();
						}
					}
				}, 1000);
	}
}
