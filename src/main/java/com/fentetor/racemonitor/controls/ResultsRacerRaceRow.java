/*
 * Renders one race result as a list row, comparing competitors by total elapsed time. The
 * constructor inflates the race row layout and colours values with the style's primary colour and
 * labels with its secondary colour. updateForStatic toggles between identity fields and lap
 * statistics and stores the flag that setCompetitor reads when deciding whether to fill the
 * category. The static getDiff and getGap measure TotalTime against the leader and against the row
 * ahead, and ResultsHeadsUpDisplay calls them for its race layout.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsRacerRaceRow extends RowBase implements IResultsRacerRow {
	public TextView name;
	public TextView category;
	public TextView racePosition;
	public TextView lapsLabel;
	public TextView laps;
	public TextView totalTimeLabel;
	public TextView totalTime;
	public TextView bestLapLabel;
	public TextView bestLap;
	public TextView bestTimeLabel;
	public TextView bestTime;
	public TextView diffLabel;
	public TextView diff;
	public TextView gapLabel;
	public TextView gap;
	public TextView tabletAdditionalData;
	public TextView additionalData;
	public TextView nationality;

	private Context mCtx;
	/**
	 * Written by updateForStatic; when true, setCompetitor fills the category even on a phone.
	 */
	private Boolean mIsStatic = false;

	public ResultsRacerRaceRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.results_racer_race_row, this);
		
		name = (TextView) findViewById(R.id.txtName);
		category = (TextView) findViewById(R.id.txtCategory);
		racePosition = (TextView) findViewById(R.id.txtPosition);
		laps = (TextView) findViewById(R.id.txtLaps);
		lapsLabel = (TextView) findViewById(R.id.lblLaps);
		totalTime = (TextView) findViewById(R.id.txtTotalTime);
		totalTimeLabel = (TextView) findViewById(R.id.lblTotalTime);
		bestLap = (TextView) findViewById(R.id.txtBestLap);
		bestLapLabel = (TextView) findViewById(R.id.lblBestLap);
		bestTime = (TextView) findViewById(R.id.txtBestTime);
		bestTimeLabel = (TextView) findViewById(R.id.lblBestTime);
		diff = (TextView) findViewById(R.id.txtDiff);
		diffLabel = (TextView) findViewById(R.id.lblDiff);
		gap = (TextView) findViewById(R.id.txtGap);
		gapLabel = (TextView) findViewById(R.id.lblGap);
		tabletAdditionalData = (TextView)findViewById(R.id.txtTabletAdditionalData);
		additionalData = (TextView)findViewById(R.id.txtAdditionalData);
		nationality = (TextView)findViewById(R.id.txtNationality);

		IStyle style = Style.getStyle();
		name.setTextColor(style.primaryFontColorStateList());
		racePosition.setTextColor(style.primaryFontColorStateList());
		laps.setTextColor(style.primaryFontColorStateList());
		totalTime.setTextColor(style.primaryFontColorStateList());
		bestLap.setTextColor(style.primaryFontColorStateList());
		bestTime.setTextColor(style.primaryFontColorStateList());
		diff.setTextColor(style.primaryFontColorStateList());
		gap.setTextColor(style.primaryFontColorStateList());
		// These three views are null-checked because findViewById returns null when the inflated
		// layout lacks them.
		if (tabletAdditionalData != null) {
			tabletAdditionalData.setTextColor(style.primaryFontColorStateList());
		}
		if (additionalData != null) {
			additionalData.setTextColor(style.primaryFontColorStateList());
		}	
		
		if (nationality != null) {
			nationality.setTextColor(style.primaryFontColorStateList());
		}

		category.setTextColor(style.secondaryFontColorStateList());
		lapsLabel.setTextColor(style.secondaryFontColorStateList());
		totalTimeLabel.setTextColor(style.secondaryFontColorStateList());
		bestLapLabel.setTextColor(style.secondaryFontColorStateList());
		bestTimeLabel.setTextColor(style.secondaryFontColorStateList());
		diffLabel.setTextColor(style.secondaryFontColorStateList());
		gapLabel.setTextColor(style.secondaryFontColorStateList());
	}
	
	@Override
	protected void finalize() {
		// Any Throwable from the superclass finalizer is caught and discarded.
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void updateForStatic(boolean isStatic) {
		mIsStatic = isStatic;
		// Static mode shows name, position and category and hides the laps, total, best lap, diff
		// and gap fields; otherwise the reverse. INVISIBLE keeps the hidden views' space in the
		// layout, and additionalData and nationality keep whatever visibility they had.
		int resultsConfigVisibility = (isStatic) ? View.VISIBLE : View.INVISIBLE;
		int resultsLapVisibility = (isStatic == true) ? View.INVISIBLE : View.VISIBLE;

		name.setVisibility(resultsConfigVisibility);
		racePosition.setVisibility(resultsConfigVisibility);
		category.setVisibility(resultsConfigVisibility);

		lapsLabel.setVisibility(resultsLapVisibility);
		laps.setVisibility(resultsLapVisibility);
		totalTimeLabel.setVisibility(resultsLapVisibility);
		totalTime.setVisibility(resultsLapVisibility);
		bestLapLabel.setVisibility(resultsLapVisibility);
		bestLap.setVisibility(resultsLapVisibility);
		bestTimeLabel.setVisibility(resultsLapVisibility);
		bestTime.setVisibility(resultsLapVisibility);
		diffLabel.setVisibility(resultsLapVisibility);
		diff.setVisibility(resultsLapVisibility);
		gapLabel.setVisibility(resultsLapVisibility);
		gap.setVisibility(resultsLapVisibility);
		
		// Non-static rows get a fully transparent background (alpha 0).
		if (!isStatic) {
			setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		}
	}
	
	@Override
	public void setCompetitor(JSONObject compJson, JSONArray resultsJsonArray, JSONObject seriesJson, int position, String resultsRaceMode) {
		// Qualifying mode ranks by BestPosition; any other mode uses Position, so this row can
		// also show qualifying order.
		if (resultsRaceMode.equals("qualifying")) {
			racePosition.setText(compJson.optString("BestPosition"));
		} else {
			racePosition.setText(compJson.optString("Position"));			
		}
		name.setText(Competitor.getFullName(compJson));

		// On a phone in non-static mode the category view is left as it was.
		if (mIsStatic || SettingsUtils.isTabletDevice(mCtx)) {
			JSONObject categories = seriesJson.optJSONObject("Categories");
			JSONObject categoryJson = null;

			// The category is shown only when the competitor has a category key, the series
			// defines more than one category, and that key maps to an object in Categories;
			// otherwise it is hidden with GONE and cleared.
			if (compJson.optString("Category").equals("") == false && categories.length() > 1 && (categoryJson = categories.optJSONObject(compJson.optString("Category"))) != null) {
				category.setVisibility(View.VISIBLE);
				category.setText(categoryJson.optString("Name"));				
			} else {
				category.setVisibility(View.GONE);
				category.setText("");
			}
		}

		laps.setText(compJson.optString("Laps"));
		totalTime.setText(TimeUtils.formatLapTime(compJson.optString("TotalTime")));
		// A best lap of "0" is blanked rather than shown as lap zero.
		if (compJson.optString("BestLap").equals("0")) {
			bestLap.setText("");
		} else {
			bestLap.setText(compJson.optString("BestLap"));
		}
		bestTime.setText(TimeUtils.formatLapTime(compJson.optString("BestLapTime")));		
		
		diff.setText(getDiff(compJson, resultsJsonArray));
		gap.setText(getGap(compJson, resultsJsonArray, position));
		additionalData.setText(compJson.optString("AdditionalData"));		
		
		nationality.setText(compJson.optString("Nationality"));
	}
	
	/**
	 * Returns how far this competitor's total time trails the leader, the first element of
	 * resultsJsonArray. The leader's own row, a missing TotalTime on either side, or a negative
	 * difference each yield an empty string. For example, totals converting to 3600000 ms for the
	 * leader and 3612500 ms here give gapTime 12500, which getTimeFromMilliseconds formats.
	 */
	public static String getDiff(JSONObject compJson, JSONArray resultsJsonArray) {
		JSONObject leaderJson = resultsJsonArray.optJSONObject(0);

		String diff = "";
		
		if (!leaderJson.optString("ID").equals(compJson.optString("ID"))) {
			if (!leaderJson.optString("TotalTime").equals("") && !compJson.optString("TotalTime").equals("")) {
				long leaderMilliseconds = TimeUtils.convertTimeToMilliseconds(leaderJson.optString("TotalTime"));
				long totalMilliseconds = TimeUtils.convertTimeToMilliseconds(compJson.optString("TotalTime"));
				long gapTime = totalMilliseconds - leaderMilliseconds;
	
				if (gapTime >= 0) {
					diff = TimeUtils.getTimeFromMilliseconds(gapTime);
				}	
			}
		}
		
		return diff;		
	}
	
	/**
	 * Returns how far this competitor's total time trails the row ahead, the element at position -
	 * 1, so position must be this competitor's index in resultsJsonArray. Position 0 or below
	 * returns empty at once. For example at position 2, totals converting to 3605000 ms for row 1
	 * and 3605800 ms here give 800 ms; a smaller total here gives a negative result, left empty.
	 */
	public static String getGap(JSONObject compJson, JSONArray resultsJsonArray, int position) {
		if (position <= 0) {
			return "";
		}
		
		JSONObject lastCompetitorJson = resultsJsonArray.optJSONObject((position - 1));
		
		String gap = "";
		
		if (!lastCompetitorJson.optString("TotalTime").equals("") && !compJson.optString("TotalTime").equals("")) {
			long bestCurrentMilliseconds = TimeUtils.convertTimeToMilliseconds(lastCompetitorJson.optString("TotalTime"));
			long bestLastMilliseconds = TimeUtils.convertTimeToMilliseconds(compJson.optString("TotalTime"));
			long gapTime = bestLastMilliseconds - bestCurrentMilliseconds;
			
			if (gapTime >= 0) {
				gap = TimeUtils.getTimeFromMilliseconds(gapTime);
			}
		}
		
		return gap;		
	}
}
