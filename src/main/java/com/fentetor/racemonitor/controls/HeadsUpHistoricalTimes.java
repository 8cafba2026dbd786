/*
 * Shows a competitor's past laps as a list, marking each row whose time equals the competitor's
 * best time and giving every row the median lap time for comparison. A caller sets the competitor
 * with setCompetitor, then calls updateHistoricalLapTimes. That call computes the median, sorts a
 * copy of the competitor's laps into mHistoricalTimes and tells the adapter to redraw. In position
 * mode the laps run from the highest lap number down. Each row then compares its position with the
 * next row's, which is the previous lap, to show whether the competitor gained, lost or held a
 * place.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.models.CompetitorLap;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HeadsUpHistoricalTimes extends RelativeLayout {
	private Context mCtx;
	private ListView mList;
	
	/**
	 * Source of the laps and the best time; while it is null the adapter reports no rows.
	 */
	private Competitor mComp; 
	// 1 = sorted by lap, anything else = sorted by time
	private int mSortMode = TimingActivity.SORT_MODE_POSITION;	
	
	private HistoricalTimesAdapter mListAdapter;
	/**
	 * Sorted copy of the competitor's laps that the adapter reads; only updateHistoricalLapTimes
	 * refills it.
	 */
	private ArrayList<CompetitorLap> mHistoricalTimes = new ArrayList<CompetitorLap>();
	/**
	 * Median lap time handed to every row; -1 until it is computed, or when there are no laps.
	 */
	private long mMedianMilliseconds = -1;
	
	public HeadsUpHistoricalTimes(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.heads_up_historical_times, this);
		
		mList = (ListView)findViewById(R.id.time_list);
		mList.setDivider(new DividerDrawable());
		mList.setDividerHeight(1);

		mListAdapter = new HistoricalTimesAdapter();
		mList.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();	
		
		IStyle style = Style.getStyle();
		((TextView)findViewById(R.id.lap)).setTextColor(style.tableHeaderTextColor());
		((TextView)findViewById(R.id.pos)).setTextColor(style.tableHeaderTextColor());
		((TextView)findViewById(R.id.time)).setTextColor(style.tableHeaderTextColor());
	}
	
	public void setCompetitor(Competitor comp) {
		mComp = comp;
		// Only redraws; the row list is not rebuilt until updateHistoricalLapTimes runs.
		mListAdapter.notifyDataSetChanged();
	}
	
	public void updateHistoricalLapTimes(int sortMode) {
		if (mComp == null || mComp.historicalTimes == null) 
			return;
		
		mSortMode = sortMode;
		// The median comes from its own time-sorted copy, so it does not depend on the display
		// order chosen below.
		mMedianMilliseconds = findMedianMilliseconds();
		CompetitorLap[] items = mComp.historicalTimes.toArray(new CompetitorLap[0]);
		
		// Position mode lists laps with the highest lap number first, so neighbouring rows can be
		// compared for position change; any other mode lists the fastest lap first.
		if (sortMode == TimingActivity.SORT_MODE_POSITION)
			Arrays.sort(items, new CompetitorLapLapComparator(false));
		else 
			Arrays.sort(items, new CompetitorLapTimeComparator(true));
		
		// Cleared and refilled in place because the adapter reads this same list object.
		mHistoricalTimes.clear();
		
		for (int i = 0; i < items.length; i++)
			mHistoricalTimes.add(items[i]);
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the median lap time in milliseconds from a copy sorted fastest first, or -1 for no
	 * laps. With times 60000, 61000, 62000 and 64000, the middle entries are at indices 1 and 2,
	 * giving (61000 + 62000) / 2 = 61500.
	 */
	private long findMedianMilliseconds() {
		CompetitorLap[] items = mComp.historicalTimes.toArray(new CompetitorLap[0]);
		Arrays.sort(items, new CompetitorLapTimeComparator(true));
		
		if (items.length == 0)
			return -1;
		
		if (items.length == 1)
			return items[0].lapMilliseconds;
		
		if (items.length % 2 == 0) {
			int first = items.length / 2;
			int second = first - 1;
			
			// cannot find median, instead pick value closest
			if (first == mComp.historicalTimes.size() || second < 0) 
				return items[(int)Math.round(items.length / 2)].lapMilliseconds;
			
			CompetitorLap cl1 = items[second];
			CompetitorLap cl2 = items[first];
			
			// Long division truncates, so the median of 61000 and 61001 is 61000.
			return (cl1.lapMilliseconds + cl2.lapMilliseconds) / 2;
		}
		
		// For an odd count, integer division gives the middle index: five laps give index 2.
		int index = (int)Math.round(items.length / 2);
		return items[index].lapMilliseconds;
	}
	
	private class HistoricalTimesAdapter extends BaseAdapter {

		public int getCount() {
			if (mComp == null) 
				return 0;
			
			return mHistoricalTimes.size();
		}

		public CompetitorLap getItem(int position) {
			return mHistoricalTimes.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CompetitorLap lap = getItem(position);
			// Compares the time field with the competitor's best time, so every lap whose time
			// equals the best is marked.
			boolean bestLap = lap.time.equals(mComp.bestTime);
			HistoricalRow view;
		
			// Reuses a recycled view only if its class is exactly HistoricalRow.
			if (convertView != null && convertView.getClass() == HistoricalRow.class)  
				view = (HistoricalRow)convertView;
			else 
				view = new HistoricalRow(mCtx, null);
			
			view.setCompetitorLap(lap, bestLap, mMedianMilliseconds);
			
			if (mSortMode == TimingActivity.SORT_MODE_POSITION) {		
				// In position mode the next row holds the previous lap. If that lap's position
				// number is larger, the competitor moved up and gets status 1; if it is smaller,
				// they moved down and get -1. For example, previous 5 and current 3 gives 1. The
				// last row has no earlier lap and gets 0.
				if (position + 1 < mHistoricalTimes.size()) {
					int prevPos = mHistoricalTimes.get(position + 1).integerPosition();
					int curPos = lap.integerPosition();
					
					if (prevPos == curPos)
						view.setPositionStatus(0);
					else if (prevPos > curPos) 
						view.setPositionStatus(1);
					else if (prevPos < curPos)
						view.setPositionStatus(-1);
				}
				else 
					view.setPositionStatus(0);
			}
			else 
				view.setPositionStatus(0);
			
			return view;
		}

	}
	
	/**
	 * Orders laps by their milliseconds as Long values; ascending puts the fastest lap first.
	 */
	private class CompetitorLapTimeComparator implements Comparator<CompetitorLap> {
		boolean ascending = true;
		
		public CompetitorLapTimeComparator(boolean ascending) {
			this.ascending = ascending;
		}
		
		public int compare(CompetitorLap cl1, CompetitorLap cl2) {
			if (ascending)
				return cl1.longLapMilliseconds().compareTo(cl2.longLapMilliseconds());
			
			return cl2.longLapMilliseconds().compareTo(cl1.longLapMilliseconds());
		}
		
	}
	
	/**
	 * Orders laps by lap number as Integer values; descending puts the highest lap number first.
	 */
	private class CompetitorLapLapComparator implements Comparator<CompetitorLap> {
		boolean ascending = true;
		
		public CompetitorLapLapComparator(boolean ascending) {
			this.ascending = ascending;
		}
		
		public int compare(CompetitorLap cl1, CompetitorLap cl2) {
			if (ascending)
				return cl1.integerLap().compareTo(cl2.integerLap());
			
			return cl2.integerLap().compareTo(cl1.integerLap());
		}
		
	}
}
