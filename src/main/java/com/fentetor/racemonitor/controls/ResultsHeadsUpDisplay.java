/*
 * Shows one competitor's result in a heads-up panel and fetches that competitor's lap-by-lap
 * times. setRacer fills the header and two label/time pairs from a results row, empties the
 * competitor's lap list and calls loadData, which posts the competitor ID to the CompetitorDetails
 * endpoint. The reply reaches populateData through LapTimesListener, which rebuilds the lap list
 * and redraws the historical times view. The stored race mode picks the qualifying or race layout,
 * and also the sort mode passed to the lap view at both points where it is redrawn.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.models.CompetitorLap;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.TimeUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsHeadsUpDisplay extends HeadsUpDisplay {
	protected HttpPostRequest mLapTimesRequest;

	/**
	 * Set on every setRacer call and sent as competitorID by loadData.
	 */
	private long mCompetitorID;
	private String mResultsRaceMode;
	private Context mCtx;
	
	protected LapTimesListener mLapTimesListener;
	
	public ResultsHeadsUpDisplay(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		mCtx = context; 
		// Paging is switched off and the pager pinned to its first page; updatePageButtons also
		// keeps both page buttons hidden.
		mPagerAdapter.setPagingEnabled(false);
		mPager.setCurrentItem(0);
	}
	
	public long getCompetitorID() {
		return mCompetitorID;
	}
	
	/**
	 * Only the exact string "qualifying" takes the qualifying branch; any other mode shows race
	 * totals, and a null mode throws here. position is the row's index in resultsJsonArray, which
	 * getGap uses to find the row ahead.
	 */
	public void setRacer(JSONObject compJson, JSONArray resultsJsonArray, JSONObject seriesJson, int position, String resultsRaceMode) {
		if (mCompetitor == null) {
			mCompetitor = new Competitor();
		}
		
		mCompetitorID = compJson.optLong("ID");
		
		mResultsRaceMode = resultsRaceMode;
		if (resultsRaceMode.equals("qualifying")) {
			mHeader.setTitle(compJson.optString("BestPosition") + "   " + Competitor.getFullName(compJson));

			mPrimaryLabel.setText("Best Lap:");
			// A best lap of "0" is shown as blank rather than as lap zero.
			String lapNo = (compJson.optString("BestLap").equals("0")) ? "" : compJson.optString("BestLap");
			mPrimaryLabelValue.setText(lapNo);
			mPrimaryLapTime.setText(TimeUtils.formatLapTime(compJson.optString("BestLapTime")));

			mSecondaryLabel.setText("Laps:");
			lapNo = (!compJson.optString("Laps").equals("")) ? compJson.optString("Laps") : "";
			mSecondaryLabelValue.setText(lapNo);
			// INVISIBLE rather than GONE keeps the secondary time's space in the layout while
			// qualifying shows only a lap count.
			mSecondaryLapTime.setVisibility(View.INVISIBLE);
			
			mGapValue.setText(ResultsRacerQualifyingRow.getGap(compJson, resultsJsonArray, position));
			mDiffValue.setText(ResultsRacerQualifyingRow.getDiff(compJson, resultsJsonArray));			
		} else {
			mHeader.setTitle(compJson.optString("Position") + "   " + Competitor.getFullName(compJson));

			mPrimaryLabel.setText("Total:");
			// For example, Laps "12" shows as "12 laps"; an absent or empty value shows blank.
			String lapNo = (compJson.optString("Laps").equals("")) ? "" : compJson.optString("Laps") + " laps";
			mPrimaryLabelValue.setText(lapNo);
			mPrimaryLapTime.setText(TimeUtils.formatLapTime(compJson.optString("TotalTime")));
			mSecondaryLapTime.setVisibility(View.VISIBLE);

			mSecondaryLabel.setText("Best Lap:");
			lapNo = (!compJson.optString("BestLap").equals("0")) ? compJson.optString("BestLap") : "";
			mSecondaryLabelValue.setText(lapNo);
			mSecondaryLapTime.setText(TimeUtils.formatLapTime(compJson.optString("BestLapTime")));
			
			mGapValue.setText(ResultsRacerRaceRow.getGap(compJson, resultsJsonArray, position));
			mDiffValue.setText(ResultsRacerRaceRow.getDiff(compJson, resultsJsonArray));			
		}
		
		// The lap list is emptied before the request goes out, and only a successful reply in
		// populateData fills it again.
		mCompetitor.historicalTimes.clear();

		// view mode: 2 for qualifying, 1 for race
		int viewMode = mResultsRaceMode.equals("qualifying") ? TimingActivity.SORT_MODE_QUALIFYING : TimingActivity.SORT_MODE_POSITION;
		if (mHistoricalTimes != null) {
			mHistoricalTimes.updateHistoricalLapTimes(viewMode);
		}
		
		loadData();
	}

	private void loadData() {
		// The request and its listener are built once and reused; later calls only replace the
		// post values with the current competitor ID.
		if (mLapTimesRequest == null) {
			mLapTimesRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Results/CompetitorDetails");

			mLapTimesListener = new LapTimesListener();
			mLapTimesRequest.addListener(mLapTimesListener);
		}
		
		// Stays visible until populateData or retrievalFailed hides it.
		mProgressBar.setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("competitorID", String.valueOf(mCompetitorID));
		
		mLapTimesRequest.setPostValues(params);
		mLapTimesRequest.executeRequest();
	}

	/**
	 * Does nothing if loadData has never run.
	 */
	protected void cancelRequest() {
		if (mLapTimesRequest != null) {
			mLapTimesRequest.cancelRequest();
		}
	}
	
	private void populateData(JSONObject json) {
		if (mCompetitor == null) {
			mCompetitor = new Competitor();			
		}

		// Any response hides the progress bar; only a successful one fills the lap list.
		mProgressBar.setVisibility(View.GONE);
		if (json.optBoolean("Successful") == false) {
			return;
		}
		
		JSONObject compJson = json.optJSONObject("Competitor");

		mCompetitor.bestTime = compJson.optString("BestLapTime");
		mCompetitor.bestLap = compJson.optString("BestLap");
		
		JSONArray lapTimes = compJson.optJSONArray("LapTimes");
		// Laps are appended in reply order; each lap's time is converted to milliseconds here, and
		// FlagStatus falls back to 0 when absent.
		for (int icnt = 0; icnt < lapTimes.length(); ++icnt) {
			JSONObject ltJson = lapTimes.optJSONObject(icnt);
			CompetitorLap currLap = new CompetitorLap();

			currLap.lap = ltJson.optString("Lap");
			currLap.time = ltJson.optString("LapTime");
			currLap.position = ltJson.optString("Position");
			currLap.lapMilliseconds = TimeUtils.convertTimeToMilliseconds(currLap.time);
			currLap.flagStatus = ltJson.optInt("FlagStatus", 0);
			
			mCompetitor.historicalTimes.add(currLap);
		}

		// The view is handed the refilled competitor and redrawn with the same mode rule setRacer
		// used.
		if (mHistoricalTimes != null) {
			mHistoricalTimes.setCompetitor(mCompetitor);

			int viewMode = mResultsRaceMode.equals("qualifying") ? TimingActivity.SORT_MODE_QUALIFYING : TimingActivity.SORT_MODE_POSITION;
			mHistoricalTimes.updateHistoricalLapTimes(viewMode);
		}
	}

	@Override
	protected void updatePageButtons() {
		// Both buttons stay hidden because paging is disabled in the constructor.
		mPageLeft.setVisibility(GONE);
		mPageRight.setVisibility(GONE);
	}
	
	private class LapTimesListener implements DataListener {

		@Override
		public void dataReceived(JSONObject json) {
			populateData(json);
		}

		/**
		 * Cached replies are ignored, so only a live response fills the lap list.
		 */
		@Override
		public void cachedDataRetrieved(JSONObject json) {
			// do nothing
		}

		/**
		 * Logs the failure and hides the progress bar; the lap list stays as setRacer left it,
		 * which is empty.
		 */
		@Override
		public void retrievalFailed() {
			Log.e(this.toString(), "retrieval failed");
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void notAuthorized(JSONObject json) {
			// do nothing
		}
	}
}
