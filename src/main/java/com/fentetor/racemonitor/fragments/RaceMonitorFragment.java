/*
 * Base fragment for the app's screens. On creation it styles the Sherlock action bar unless a
 * subclass cleared mStylesActionBar first. updateBackground schedules repeated redraws of an
 * optional background image.
 */
package com.fentetor.racemonitor.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fentetor.racemonitor.styles.Style;

public class RaceMonitorFragment extends SherlockFragment {

	public ImageView mBackgroundImage;
	
	// Styles the action bar by default
	protected Boolean mStylesActionBar = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The flag is read only here, so a subclass must change it before calling super.onCreate.
		if(mStylesActionBar) {
			Style.styleActionBar(
				getActivity(), 
				getSherlockActivity().getSupportActionBar(), 
				getResources());
		}
	}
	
	/**
	 * Invalidates the background image three times, at 100, 500 and 1000 ms, on the thread whose
	 * looper the new Handler binds to; each run checks for null because the image may never be
	 * set.
	 */
	public void updateBackground() {
		Handler h = new Handler();
		h.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(mBackgroundImage != null)
					mBackgroundImage.invalidate();
			}}, 100);	
		
		h.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(mBackgroundImage != null)
					mBackgroundImage.invalidate();
			}}, 500);
		
		h.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(mBackgroundImage != null)
					mBackgroundImage.invalidate();
			}}, 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
