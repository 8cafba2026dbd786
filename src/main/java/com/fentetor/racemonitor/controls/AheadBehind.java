/*
 * A timing panel that shows the car directly ahead of or behind a chosen competitor: its name,
 * laps, last and best lap times, gap and diff, with best-lap highlighting. The constructor
 * inflates the layout and colors every label. setCompetitor stores the reference competitor and
 * draws once, and updateDisplay is then called again with each new Session to redraw. isAhead
 * picks which neighbour the session is asked for, and the session's sort mode decides whether last
 * lap or best lap takes the primary row, with updateSortMode keeping the row captions in step.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.models.Session;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.TimeUtils;

public class AheadBehind extends RelativeLayout {
	
	private Context mCtx;
	/**
	 * Set at the end of the constructor; updateDisplay draws nothing until it is true and a
	 * competitor has been set.
	 */
	private Boolean mInitialized = false;
	private Competitor mCompetitor;
	
	/**
	 * Public switch read on every redraw: true asks the session for the competitor ahead, false
	 * for the one behind.
	 */
	public Boolean isAhead = false;

	protected RelativeLayout mContainer;
	protected View mPurpleOverlay;
	protected Header mHeader;
	protected TextView mPrimaryLabel;
	protected TextView mPrimaryLabelValue;
	protected TextView mPrimaryLapTime;
	protected TextView mSecondaryLabel;
	protected TextView mSecondaryLabelValue;
	protected TextView mSecondaryLapTime;
	protected TextView mDiffValue;
	protected TextView mDiffLabel;
	protected TextView mGapValue;
	protected TextView mGapLabel;
	protected ImageView mHudBackground;
    protected ProgressBar mProgressBar;

    /**
     * Inflates ahead_behind into this layout, looks up the labels and gives each one the style's
     * primary font color.
     */
    public AheadBehind(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ahead_behind, this);

		mContainer = (RelativeLayout)findViewById(R.id.container);
		mPurpleOverlay = findViewById(R.id.purple_overlay);
		mHeader = (Header)findViewById(R.id.header);
		mPrimaryLabel = (TextView)findViewById(R.id.primary_label);
		mPrimaryLabelValue = (TextView)findViewById(R.id.primary_label_value);
		mPrimaryLapTime = (TextView)findViewById(R.id.primary_lap_time);
		mSecondaryLabel = (TextView)findViewById(R.id.secondary_label);
		mSecondaryLabelValue = (TextView)findViewById(R.id.secondary_label_value);
		mSecondaryLapTime = (TextView)findViewById(R.id.secondary_lap_time);
		mDiffValue = (TextView)findViewById(R.id.diff_value);
		mDiffLabel = (TextView)findViewById(R.id.diff_label);
		mGapValue = (TextView)findViewById(R.id.gap_value);
		mGapLabel = (TextView)findViewById(R.id.gap_label);
					
		IStyle style = Style.getStyle();
		
		mPrimaryLabel.setTextColor(style.primaryFontColor());
		mPrimaryLabelValue.setTextColor(style.primaryFontColor());
		mPrimaryLapTime.setTextColor(style.primaryFontColor());
		mSecondaryLabel.setTextColor(style.primaryFontColor());
		mSecondaryLabelValue.setTextColor(style.primaryFontColor());
		mSecondaryLapTime.setTextColor(style.primaryFontColor());
		mDiffValue.setTextColor(style.primaryFontColor());
		mDiffLabel.setTextColor(style.primaryFontColor());
		mGapValue.setTextColor(style.primaryFontColor());
		mGapLabel.setTextColor(style.primaryFontColor());
	
		mInitialized = true;
    }     
    
    public void setCompetitor(Competitor competitor, Session session) {
        mCompetitor = competitor;
        updateDisplay(session);
    }
    
    public void updateDisplay(Session session) {
    	Competitor sessionCompetitor;
    	String title;
    	
    	// With no competitor set yet, the call leaves the panel as it was.
    	if(mInitialized == true && mCompetitor != null) {
    		if(isAhead == true) {
    			sessionCompetitor = session.getAheadCompetitor(mCompetitor);
    		}
    		else {
    			sessionCompetitor = session.getBehindCompetitor(mCompetitor);
    		}

    		String aheadTitle = isAhead ? "Ahead: " : "Behind: ";
    		
    		// No neighbour: the title says Leader when looking ahead and None behind when looking
    		// behind, and the detail rows are hidden rather than cleared.
    		if(sessionCompetitor == null) {
    			title = isAhead ? "Leader" : "None behind";
    			
    			mHeader.setTitle(title);
    			mContainer.setVisibility(View.INVISIBLE);
    		}
    		else {
    			// The captions are refreshed on each redraw so they match the values placed in the
    			// rows below for the current sort mode.
    			updateSortMode(session);
    			
    			mContainer.setVisibility(View.VISIBLE);

    			// Sort mode 1 puts the last lap first
    			if(session.sortMode == TimingActivity.SORT_MODE_POSITION) {
			        mHeader.setTitle(aheadTitle + "   " + sessionCompetitor.getFullName());
			        mPrimaryLabelValue.setText(sessionCompetitor.laps);
			        mPrimaryLapTime.setText(TimeUtils.formatLapTime(sessionCompetitor.lastLapTime));
			        mSecondaryLabelValue.setText(sessionCompetitor.bestLap.equals("0") ? "" : sessionCompetitor.bestLap); // Show no lap if it is 0
			        mSecondaryLapTime.setText(TimeUtils.formatLapTime(sessionCompetitor.bestTime));
    			}
    			else {
			        mHeader.setTitle(aheadTitle + "   " + sessionCompetitor.getFullName());
		        
			        mPrimaryLabelValue.setText(sessionCompetitor.bestLap.equals("0") ? "" : sessionCompetitor.bestLap); // Show no lap if it is 0
			        mPrimaryLapTime.setText(TimeUtils.formatLapTime(sessionCompetitor.bestTime));
			        mSecondaryLabelValue.setText(sessionCompetitor.laps);
			        mSecondaryLapTime.setText(TimeUtils.formatLapTime(sessionCompetitor.lastLapTime));
    			}

		        // Gap and diff text come from the session for the neighbouring competitor, not for
		        // the reference one.
		        mGapValue.setText(session.getGapForCompetitor(sessionCompetitor));
		        mDiffValue.setText(session.getDiffForCompetitor(sessionCompetitor));
		        
    	        // The condition below reduces to: laps is not 0, bestLap is not empty, and bestLap
    	        // equals laps. For example, laps 12 with bestLap 12 highlights the four values,
    	        // while laps 12 with bestLap 9 restores the primary color. Both branches set
    	        // colors because the same views are redrawn on every update and would otherwise
    	        // keep the previous highlight.
    	        IStyle style = Style.getStyle();
        		
        		// Check if the competitor's latest lap is its best lap. If not, don't show a purple icon.
        		if(
        		(sessionCompetitor.laps.equals("0") == true || 
        		 sessionCompetitor.bestLap.equals("") == true ||
        		 sessionCompetitor.bestLap.equals(sessionCompetitor.laps) == false) == false
        		) {
		        	// Highlight the times
			        mPrimaryLabelValue.setTextColor(style.fontColorForBestTime());
			        mPrimaryLapTime.setTextColor(style.fontColorForBestTime());
			        mSecondaryLabelValue.setTextColor(style.fontColorForBestTime());
			        mSecondaryLapTime.setTextColor(style.fontColorForBestTime());

			        // bestPosition is compared as the string 1; any other value, including empty,
			        // hides the overlay.
			        if(sessionCompetitor.bestPosition.equals("1") == true) {
		        		// Only show the purple overlay if this competitor is the overall purple one
				        mPurpleOverlay.setBackgroundColor(style.purpleLapColor());
				        mPurpleOverlay.setVisibility(View.VISIBLE);
				    }
				    else {
				    	mPurpleOverlay.setVisibility(View.INVISIBLE);
				    }
        		}
        		else {
        			// Keep all the text the same color and hide the purple icon.
        			mPurpleOverlay.setVisibility(View.INVISIBLE);
			        mPrimaryLabelValue.setTextColor(style.primaryFontColor());
			        mPrimaryLapTime.setTextColor(style.primaryFontColor());
			        mSecondaryLabelValue.setTextColor(style.primaryFontColor());
			        mSecondaryLapTime.setTextColor(style.primaryFontColor());
        		}
    		}
    	}
    }

    /**
     * Sets the row captions for the session's sort mode: position sort puts Last Lap first, and
     * any other sort mode puts Best Lap first.
     */
    public void updateSortMode(Session session) {
		if(session.sortMode == TimingActivity.SORT_MODE_POSITION) {
	        mPrimaryLabel.setText("Last Lap:");
	        mSecondaryLabel.setText("Best Lap:");
		}
		else {
	        mPrimaryLabel.setText("Best Lap:");
	        mSecondaryLabel.setText("Last Lap:");
		}
    }
}
