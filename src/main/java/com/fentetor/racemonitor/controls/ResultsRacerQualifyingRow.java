/*
 * Renders one qualifying result as a list row, ranking competitors by best lap time. The
 * constructor inflates the row layout, colouring values with the style's primary colour and labels
 * with its secondary colour. updateForStatic switches between showing identity fields (name,
 * position, category) and lap statistics, and records the mode that setCompetitor later reads when
 * deciding whether to fill the category. The static getDiff and getGap compare best lap times
 * against the leader and against the row ahead, and ResultsHeadsUpDisplay calls them too.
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

public class ResultsRacerQualifyingRow extends RowBase implements IResultsRacerRow {
	public TextView name;
	public TextView category;
	public TextView racePosition;
	public TextView lapsLabel;
	public TextView laps;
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
	
	public ResultsRacerQualifyingRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.results_racer_qualifying_row, this);
		
		name = (TextView) findViewById(R.id.txtName);
		category = (TextView) findViewById(R.id.txtCategory);
		racePosition = (TextView) findViewById(R.id.txtPosition);
		laps = (TextView) findViewById(R.id.txtLaps);
		lapsLabel = (TextView) findViewById(R.id.lblLaps);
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
		bestLapLabel.setTextColor(style.secondaryFontColorStateList());
		bestTimeLabel.setTextColor(style.secondaryFontColorStateList());
		diffLabel.setTextColor(style.secondaryFontColorStateList());
		gapLabel.setTextColor(style.secondaryFontColorStateList());
	}
	
	@Override
	public void updateForStatic(boolean isStatic) {
		mIsStatic = isStatic;
		// Static mode shows the identity fields and hides lap statistics; otherwise the reverse.
		// INVISIBLE keeps the hidden views' space in the layout.
		int resultsConfigVisibility = (isStatic) ? View.VISIBLE : View.INVISIBLE;
		int resultsLapVisibility = (isStatic) ? View.INVISIBLE : View.VISIBLE;

		name.setVisibility(resultsConfigVisibility);
		racePosition.setVisibility(resultsConfigVisibility);
		category.setVisibility(resultsConfigVisibility);

		lapsLabel.setVisibility(resultsLapVisibility);
		laps.setVisibility(resultsLapVisibility);
		bestLapLabel.setVisibility(resultsLapVisibility);
		bestLap.setVisibility(resultsLapVisibility);
		bestTimeLabel.setVisibility(resultsLapVisibility);
		bestTime.setVisibility(resultsLapVisibility);
		diffLabel.setVisibility(resultsLapVisibility);
		diff.setVisibility(resultsLapVisibility);
		gapLabel.setVisibility(resultsLapVisibility);
		gap.setVisibility(resultsLapVisibility);
		
		additionalData.setVisibility(resultsLapVisibility);
		nationality.setVisibility(resultsLapVisibility);
		
		if (!isStatic) {
			// Non-static rows get a fully transparent background (alpha 0).
			setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		}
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
	public void setCompetitor(JSONObject compJson, JSONArray resultsJsonArray, JSONObject seriesJson, int position, String resultsRaceMode) {
		// Qualifying mode ranks by BestPosition; any other mode uses Position.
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
			// defines more than one category, and that key maps to an object in Categories; a
			// series with a single category always hides it with GONE.
			if (compJson.optString("Category").equals("") == false && categories.length() > 1 && (categoryJson = categories.optJSONObject(compJson.optString("Category"))) != null) {
				category.setVisibility(View.VISIBLE);
				category.setText(categoryJson.optString("Name"));				
			} else {
				category.setVisibility(View.GONE);
				category.setText("");
			}
		}

		laps.setText(compJson.optString("Laps"));
		// A best lap of "0" is blanked, matching the heads-up display.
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
	 * Returns the competitor's best-lap deficit to the leader, the first element of
	 * resultsJsonArray. The leader's own row, a missing time on either side, or a negative
	 * difference each yield an empty string. For example, best times converting to 90000 ms for
	 * the leader and 91250 ms here give gapTime 1250, which getTimeFromMilliseconds formats.
	 */
	public static String getDiff(JSONObject compJson, JSONArray resultsJsonArray) {
		JSONObject leaderJson = resultsJsonArray.optJSONObject(0);
		
		String diff = "";
		
		if (!leaderJson.optString("ID").equals(compJson.optString("ID"))) {
			if (!leaderJson.optString("BestLapTime").equals("") && !compJson.optString("BestLapTime").equals("")) {
				long bestCurrentMilliseconds = TimeUtils.convertTimeToMilliseconds(leaderJson.optString("BestLapTime"));
				long bestLastMilliseconds = TimeUtils.convertTimeToMilliseconds(compJson.optString("BestLapTime"));
				long gapTime = bestLastMilliseconds - bestCurrentMilliseconds;
	
				if (gapTime >= 0) {
					diff = TimeUtils.getTimeFromMilliseconds(gapTime);
				}	
			}
		}

		return diff;			
	}
	
	/**
	 * Returns the best-lap deficit to the row ahead, the element at position - 1, so position must
	 * be this competitor's index in resultsJsonArray. Position 0 or below returns empty at once,
	 * since the first row has nobody ahead. For example at position 3, times converting to 92000
	 * ms for row 2 and 92400 ms here give 400 ms; a faster time here gives a negative result, left
	 * empty.
	 */
	public static String getGap(JSONObject compJson, JSONArray resultsJsonArray, int position) {
		if (position <= 0) {
			return "";
		}
		
		JSONObject lastCompetitorJson = resultsJsonArray.optJSONObject((position - 1));
		
		String gap = "";
		
		if (!lastCompetitorJson.optString("BestLapTime").equals("") && !compJson.optString("BestLapTime").equals("")) {
			long bestCurrentMilliseconds = TimeUtils.convertTimeToMilliseconds(lastCompetitorJson.optString("BestLapTime"));
			long bestLastMilliseconds = TimeUtils.convertTimeToMilliseconds(compJson.optString("BestLapTime"));
			long gapTime = bestLastMilliseconds - bestCurrentMilliseconds;
			
			if (gapTime >= 0) {
				gap = TimeUtils.getTimeFromMilliseconds(gapTime);
			}
		}
		
		return gap;
	}
}
