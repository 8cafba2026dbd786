/*
 * Fills one lap row from a CompetitorLap and marks it with the current Style. The constructor
 * inflates historical_row into this view and caches its child views. setCompetitorLap then writes
 * the lap, position and formatted time, the flag text and overlay, the best-lap color and weight,
 * and the lap-length bar. setPositionStatus sets the up or down arrow on its own and can be called
 * in any order with setCompetitorLap. Both methods set lap and time colors for either case, so a
 * second call with another lap replaces the first call's highlighting.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.RaceMonitorApplication;
import com.fentetor.racemonitor.models.CompetitorLap;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.TimeUtils;

/**
 * One read-only row per recorded lap: lap number, position, time, flag state, and a bar whose
 * length compares the lap to the median lap.
 */
public class HistoricalRow extends RowBase
{
    private Context mCtx;

    private TextView mLap;
    private TextView mPosition;
    private TextView mTime;
    private TextView mFlagStatus;
    private ImageView mPositionIndicator;
    private RelativeLayout mFlagStatusOverlay;
    private View mLapLengthIndicator;    

    /**
     * The layout is inflated with this row as its root, so the findViewById lookups below only
     * work after the inflate call.
     */
    public HistoricalRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mCtx = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.historical_row, this);

        // Marks the row as not selectable through the RowBase setter, because history rows are
        // display only.
        super.setSelectable(false);

        mLap = (TextView)findViewById(R.id.lap);
        mPosition = (TextView)findViewById(R.id.position);
        mTime = (TextView)findViewById(R.id.time);
        mFlagStatus = (TextView)findViewById(R.id.flag_status);
        mPositionIndicator = (ImageView)findViewById(R.id.position_indicator);
        mFlagStatusOverlay = (RelativeLayout)findViewById(R.id.flag_status_overlay);
        mLapLengthIndicator = (View)findViewById(R.id.lap_length_indicator);

        // These are starting colors from the current style; setCompetitorLap sets lap and time
        // colors again on every call.
        IStyle style = Style.getStyle();

        mLap.setTextColor(style.primaryFontColor());
        mPosition.setTextColor(style.primaryFontColor());
        mTime.setTextColor(style.primaryFontColor());
        mFlagStatus.setTextColor(style.primaryFontColor());
    }

    /**
     * isBestLap turns on the best-time color, and bold type too if the style asks for it. A
     * medianLapMilliseconds of zero or less hides the bar.
     */
    public void setCompetitorLap(CompetitorLap row, boolean isBestLap, long medianLapMilliseconds)
    {
        mLap.setText(row.lap);
        mPosition.setText(row.position);
        mTime.setText(TimeUtils.formatLapTime(row.time));

        IStyle style = Style.getStyle();

        // Flag codes: 1 is yellow and 2 is red. Any other value, 0 included, clears the flag text
        // and hides the overlay.
        if (row.flagStatus == 1) // yellow
        {
            mFlagStatus.setText("Yellow");
            mFlagStatus.setTextColor(style.fontColorForFlagYellow());

            // The tinted overlay is only applied when SettingsUtils reports alpha support, so
            // without it the flag text alone shows the yellow state.
            if (SettingsUtils.supportsAlpha())
            {
                mFlagStatusOverlay.setBackgroundColor(style.yellowFlagOverlayColor());
                mFlagStatusOverlay.setAlpha(style.yellowFlagOverlayAlpha());
                mFlagStatusOverlay.setVisibility(View.VISIBLE);
            }
        }
        else if (row.flagStatus == 2) // red
        {
            mFlagStatus.setText("Red");
            mFlagStatus.setTextColor(style.fontColorForFlagRed());

            if (SettingsUtils.supportsAlpha())
            {
                mFlagStatusOverlay.setBackgroundColor(style.redFlagOverlayColor());
                mFlagStatusOverlay.setAlpha(style.redFlagOverlayAlpha());
                mFlagStatusOverlay.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mFlagStatus.setText("");
            mFlagStatusOverlay.setVisibility(View.INVISIBLE);
        }

        if (isBestLap)
        {
            mLap.setTextColor(style.fontColorForBestTime());
            mTime.setTextColor(style.fontColorForBestTime());
        }
        else
        {
            mLap.setTextColor(style.primaryFontColor());
            mTime.setTextColor(style.primaryFontColor());
        }

        // The current weight is read back from mTime, and the typeface only changes when it
        // differs from the wanted state. Example: a bold row that is now given a lap that is not
        // the best is found to be DEFAULT_BOLD and is set back to DEFAULT. The reference check
        // works because only these two constants are ever set here. If the style turns bold off,
        // the typeface is left as it is.
        if (style.boldBestLap())
        {
            Boolean boldBestLap;
            if (mTime.getTypeface() == Typeface.DEFAULT_BOLD)
            {
                boldBestLap = true;
            }
            else
            {
                boldBestLap = false;
            }

            if (isBestLap && !boldBestLap)
            {
                mLap.setTypeface(Typeface.DEFAULT_BOLD);
                mTime.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else if (!isBestLap && boldBestLap)
            {
                mLap.setTypeface(Typeface.DEFAULT);
                mTime.setTypeface(Typeface.DEFAULT);
            }
        }

        // lap length indicator
        if (medianLapMilliseconds > 0)
        {
            // Ratio of this lap to the median lap. Example: 66,000 ms against 60,000 ms gives 1.10.
            // At density 2.0 the width is 1.10 * 70 * 2 = 154 px, and the bar is green. Below 1.20
            // is green, from 1.20 up to 1.50 is yellow, and 1.50 or more is red.
            double difference = (double)row.lapMilliseconds / (double)medianLapMilliseconds;

            // Screen density is read from the application context's default display on each call,
            // to turn dp into pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)RaceMonitorApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            // width is baseWidth dp scaled by the ratio of this lap to the median lap
            int baseWidth = 70;

            double width = difference * baseWidth * metrics.density;
            // The new width is written straight into the bar's existing layout params, and the
            // cast drops the fraction, so 154.9 becomes 154 px.
            mLapLengthIndicator.getLayoutParams().width = (int)width;

            if (difference < 1.20)
            {
                mLapLengthIndicator.setBackgroundColor(Style.getStyle().lapLengthIndicatorGreen());
            }
            else if (difference < 1.50)
            {
                mLapLengthIndicator.setBackgroundColor(Style.getStyle().lapLengthIndicatorYellow());
            }
            else
            {
                mLapLengthIndicator.setBackgroundColor(Style.getStyle().lapLengthIndicatorRed());
            }

            mLapLengthIndicator.setVisibility(View.VISIBLE);
        }
        else
        {
            // Without a positive median lap there is no ratio, so the bar is removed and the
            // division is never reached.
            mLapLengthIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * A direction of 0 uses INVISIBLE, so the arrow keeps its space in the layout. Values other
     * than -1, 0 and 1 leave the arrow unchanged.
     */
    public void setPositionStatus(int direction)
    // 1 = up, 0 = same, -1 = down
    {
        if (direction == 0)
        {
            mPositionIndicator.setVisibility(View.INVISIBLE);
        }
        else
        {
            IStyle style = Style.getStyle();

            if (direction == 1)
            {
                mPositionIndicator.setImageDrawable(style.positionIndicatorUp(getResources()));
                mPositionIndicator.setVisibility(View.VISIBLE);
            }
            else if (direction == -1)
            {
                mPositionIndicator.setImageDrawable(style.positionIndicatorDown(getResources()));
                mPositionIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
