/*
 * Shows one race event in a list, with its name, an optional "@ track" line and a start-to-end
 * date range; setText instead reuses the row for a plain message.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ResultsRow extends RowBase {
	TextView mName;
	TextView mTrack;
	TextView mTimes;
	
	private Context mCtx;
	
	public ResultsRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.results_row, this);
		
		mName = (TextView) findViewById(R.id.name_label);
		mTrack = (TextView) findViewById(R.id.track_label);
		mTimes = (TextView) findViewById(R.id.times_label);
		
		IStyle style = Style.getStyle();
		mName.setTextColor(style.primaryFontColorStateList());
		mTrack.setTextColor(style.secondaryFontColorStateList());
		mTimes.setTextColor(style.secondaryFontColorStateList());
	}
	
	public void setRace(JSONObject race) {
		mName.setText(race.optString("Name"));
		
		// An empty or missing Track hides the line with GONE so it takes no space.
		if (!race.optString("Track").equals("")) {
			mTrack.setText("@ " + race.optString("Track"));
			mTrack.setVisibility(View.VISIBLE);
		} else {
			mTrack.setVisibility(View.GONE);			
		}
		
		// The epoch fields hold seconds and Date takes milliseconds, so 1000 seconds becomes
		// 1000000 ms; a missing field defaults to 0, the epoch start. SimpleDateFormat formats in
		// the device's default time zone.
		Date startD = new Date();
		startD.setTime(race.optLong("StartDateEpoc", 0) * 1000);
		Date endD = new Date();
		endD.setTime(race.optLong("EndDateEpoc", 0) * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
		String timeAndDate = sdf.format(startD) + " - " + sdf.format(endD);
		mTimes.setText(timeAndDate);
		
	}
	
	/**
	 * Clears the track and dates so no earlier race's details remain under the message.
	 */
	public void setText(String text) {
		mName.setText(text);
		mTrack.setText("");
		mTimes.setText("");
	}
}
