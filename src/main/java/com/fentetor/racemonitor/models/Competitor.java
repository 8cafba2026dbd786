/*
 * Holds one racer's identity, live standing and lap history, mostly as text that is parsed on
 * demand for Session's sorting and gap math. The integer views fall back to 2000 on empty or
 * unparsable text, so such racers sort after any numeric position below 2000. The name helpers
 * pick a default when the first name, last name and number are all empty. The update methods
 * broadcast an intent only when notificationsEnabled is true.
 */
package com.fentetor.racemonitor.models;

import android.content.Context;
import android.content.Intent;

import com.fentetor.racemonitor.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Competitor {
	public String racerID="";
	public String number="";
	public String transponder="";
	public String firstName="";
	public String lastName="";
	public String nationality="";
	public String additionalData="";
	public String category="";

	public String position="";
	public String laps="";
	public String totalTime="";
	/**
	 * Set only through setTotalTime; 0 means no usable total, and Session then returns an empty
	 * diff.
	 */
	public long totalTimeMilliseconds=0;
	public String bestPosition="";
	public String bestLap="";
	public String bestTime="";
	public String lastLapTime="";
	public String lastSplitTime="";
	
	
	/**
	 * These Boolean objects must stay non-null, since they are compared with == to true or false
	 * and unboxed; the constructor sets all three to false.
	 */
	public Boolean dataUpdated;
	public Boolean notificationsEnabled;
	
	/**
	 * True only for the category header rows that Session builds for grouped lists; such rows
	 * carry the description in firstName.
	 */
	public Boolean isHeader;
	
	/**
	 * Appended by updateHistoricalLap in arrival order and never trimmed here.
	 */
	public ArrayList<CompetitorLap> historicalTimes = new ArrayList<CompetitorLap>();
	
	
	public Competitor() {
		dataUpdated=false;
		isHeader=false;
		notificationsEnabled=false;
	}
	
	public Integer integerPosition() {
		// Empty or unparsable text gives 2000, so for example "" and "DNF" both sort after "12".
		if (position.equals("")) 
			return 2000;
			
		try {
			int p = Integer.parseInt(position);
			return p;
		} catch (Exception e) {
			return 2000;
		}
	}
	
	public Integer integerBestPosition() {
		if (bestPosition.equals("")) 
			return 2000;
			
		try {
			int p = Integer.parseInt(bestPosition);
			return p;
		} catch (Exception e) {
			return 2000;
		}
	}	
	
	/**
	 * A null time is ignored and the previous total is kept.
	 */
	public void setTotalTime(String time) {
		if (time==null) {
			return;
		}
		totalTime=time;
		// This exact text maps to 0 ms, the value Session treats as no total time; any other text
		// is converted by TimeUtils.
		if (time.equals("00:59:59.999")) {
			totalTimeMilliseconds=0;		
		} else {
			totalTimeMilliseconds = TimeUtils.convertTimeToMilliseconds(time);
		}
	}
	
	public static String getFullName(JSONObject item) {
		return getFullName(item, "Data unavailable");
	}	
	
	public static String getFullName(JSONObject item, String defaultName) {
		// optString returns "" for a missing key, so absent fields count as empty and all three
		// missing yields defaultName.
		return getFullName(item.optString("FirstName"), item.optString("LastName"), item.optString("Number"), defaultName);
	}
	
	public static String getFullName(String firstName, String lastName, String number, String defaultName) {
		// With number "7", first "X" and last "Y" the result is "#7 X Y"; with no number it is "X
		// Y"; an empty part still leaves its separating space.
		String racerName = "";
    	if (firstName.equals("") && lastName.equals("") && number.equals("")) {
    		racerName = defaultName;
    	} else {
	    	if (!number.equals("")) {
	    		racerName="#"+number+" "+firstName+" "+lastName;
	    	} else {
	    		racerName=firstName+" "+lastName;
	    	}
    	}
    	return racerName;
	}
	
	public String getFullName() {
		// A racer whose fields are not filled in yet shows "Waiting for data..." instead of the
		// JSON default "Data unavailable".
		return getFullName(firstName, lastName, number, "Waiting for data...");
	}
	
	public static final String HEADS_UP_COMPETITOR_UPDATED_INTENT = "headsUpCompetitorUpdated";
	public void sendUpdateNotification(Context context) {
		if (notificationsEnabled==false) {
	    	return;
	    }
		// The broadcast carries no extras; receivers read the racer's state themselves.
		Intent intent = new Intent(HEADS_UP_COMPETITOR_UPDATED_INTENT);
		context.sendBroadcast(intent);
	}

	public static final String HEADS_UP_HISTORICAL_UPDATED_INTENT = "headsUpHistoricalUpdated";
	/**
	 * The lap is always recorded, and the broadcast is sent only when notifications are on; flag
	 * must be non-null and is matched case-sensitively, so "green" gives -1.
	 */
	public void updateHistoricalLap(Context context, String lap, String time, String position, String flag) {
		CompetitorLap cl = new CompetitorLap();
		cl.lap=lap;
		cl.time=time;
		cl.position=position;
		cl.lapMilliseconds = TimeUtils.convertTimeToMilliseconds(time);

		// flag status: 0 green, 1 yellow, 2 red, -1 unknown
		if (flag.equals("Green")) {
			cl.flagStatus = 0;
		} else if (flag.equals("Yellow")) {
			cl.flagStatus = 1;
		} else if (flag.equals("Red")) {
			cl.flagStatus = 2;
		} else {
			cl.flagStatus = -1;
		}
		
		historicalTimes.add(cl);
		
		if (notificationsEnabled==true) {
	    	Intent intent = new Intent(HEADS_UP_HISTORICAL_UPDATED_INTENT);
	    	context.sendBroadcast(intent);
	    }
	}

}
