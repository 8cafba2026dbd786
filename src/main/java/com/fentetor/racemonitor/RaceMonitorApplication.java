/*
 * Holds process-wide state: a static application context, the current style key with an optional
 * temporary override, and a section ID. setTempStyleKey applies a style while keeping the base key
 * in mStyleKey, so clearTempStyle can restore it. Flurry analytics is configured at startup.
 */
package com.fentetor.racemonitor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.fentetor.racemonitor.styles.Style;

public class RaceMonitorApplication extends Application {	
	private RaceMonitorApplication mCtx;
	private String mStyleKey = "";
	private String mTempStyleKey;
	private int mSectionID = 0;
	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mCtx = this;
		RaceMonitorApplication.context = getApplicationContext();

		// Initialize Flurry
        new FlurryAgent.Builder()
        .withLogEnabled(true)
        .withLogLevel(Log.WARN)
        .withContinueSessionMillis(5000)
        .withCaptureUncaughtExceptions(false)
        .withPulseEnabled(false)
        .build(context, "YOUR_FLURRY_API_KEY");
        
        Style.getInstance().setPackageName(this.getPackageName());
	}
	
	public void setStyleKey(String aStyleKey) {
		mStyleKey = aStyleKey;
		Style.setStyleKey(mCtx, aStyleKey);
	}
	
	public void setTempStyleKey(String aStyleKey) {
		mTempStyleKey = aStyleKey;
		Style.setStyleKey(mCtx, aStyleKey);
	}
	
	/**
	 * Reapplies the base key; if setStyleKey was never called, that key is the empty string it
	 * started with.
	 */
	public void clearTempStyle() {
		mTempStyleKey = null;
		Style.setStyleKey(mCtx, mStyleKey);
	}
	
	public void setSectionID(int aSectionID) {
		mSectionID = aSectionID;
	}
	
	public int getSectionID() {
		return mSectionID;
	}
	
	public static Context getAppContext() {
        return RaceMonitorApplication.context;
    }
}
