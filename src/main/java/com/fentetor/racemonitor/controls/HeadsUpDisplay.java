/*
 * Shows a detail panel for one competitor in the timing session: a header with position and name,
 * last and best lap rows, gap and diff values, and a ViewPager of extra pages. setCompetitor binds
 * the competitor, session and race ID, registers five broadcast receivers on the context and
 * pushes the data into the header and pages, while dismissHeadsUp unregisters them and clears the
 * competitor's notification flag, so the two calls pair up. Incoming broadcasts re-run
 * updateCompetitor, updateGapDiff or updateSortMode, which all read the shared mSession and
 * mCompetitor. Pages are built on demand by the inner adapter and cached in fields, so most
 * updates to them check for null first.
 */
package com.fentetor.racemonitor.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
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

/**
 * Hosts a pager of up to four pages: 0 ahead/behind, 1 historical times, 2 session results, 3 long
 * lap alerts (2 and 3 only with a race ID). Pages are built by HeadsUpPagerAdapter, so the fields
 * for them stay null until the pager asks for that page.
 */
public class HeadsUpDisplay extends RelativeLayout {
    /**
     * Broadcast actions that setCompetitor registers receivers for, next to the literal actions
     * "headsUpCompetitorUpdated" and "headsUpHistoricalUpdated".
     */
    public static String HEADS_UP_SORT_OCCURRED_INTENT = "headsUpSortOccurred";
    public static String HEADS_UP_SORT_MODE_UPDATED_INTENT = "headsUpSortModeUpdated";
    public static String HEADS_UP_GROUP_MODE_UPDATED_INTENT = "headsUpGroupModeUpdated";

    protected Competitor       mCompetitor;
    private Context            mCtx;
    private Session            mSession;

    protected ViewPager        mPager;
    protected HeadsUpPagerAdapter mPagerAdapter;
    /**
     * Zero means no race ID: the adapter then offers only the ahead/behind and historical pages,
     * and the results and long lap pages get no details from setCompetitor.
     */
    private int mRaceID;

    /**
     * Page views, created by HeadsUpPagerAdapter when first requested and kept for reuse after the
     * pager removes them.
     */
    protected HeadsUpHistoricalTimes mHistoricalTimes;
    private HeadsUpAheadBehind mAheadBehind;
    private HeadsUpResults mResults;
    private HeadsUpLongLapNotifications mLongLapNotifications;

    protected ImageButton      mPageLeft,
                               mPageRight;

    /**
     * Shown in the purple lap colour only when the competitor's latest lap is their best and their
     * best position is "1".
     */
    protected View             mPurpleOverlay;

    protected Header           mHeader;

    protected RelativeLayout   mHeaderContent;
    protected TextView         mHeaderLabel;

    protected TextView         mPrimaryLabel,
                               mPrimaryLabelValue,
                               mPrimaryLapTime;

    protected TextView         mSecondaryLabel,
                               mSecondaryLabelValue,
                               mSecondaryLapTime;

    protected TextView         mDiffValue,
                               mDiffLabel,
                               mGapValue,
                               mGapLabel;

    protected ProgressBar      mProgressBar;

    protected ImageView        mHudBackground;

    public HeadsUpDisplay(Context context, AttributeSet attrs){
        super(context, attrs);
        mCtx = context;

        // Inflated into this view itself, so the findViewById calls below find the children of
        // heads_up_display.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.heads_up_display, this);

        mPagerAdapter = new HeadsUpPagerAdapter();

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(pageChangeListener);

        mPageLeft = (ImageButton)findViewById(R.id.page_left);
        mPageLeft.setOnClickListener(pageLeftClickListener);

        mPageRight = (ImageButton)findViewById(R.id.page_right);
        mPageRight.setOnClickListener(pageRightClickListener);

        // Starts on page 1, historical times, not page 0; with the initial count of 2 (mRaceID is
        // still 0) page 1 is the last page, so only the left arrow shows.
        mPager.setCurrentItem(1);
        updatePageButtons();

        mPurpleOverlay = findViewById(R.id.purple_overlay);

        mHeader         = (Header)findViewById(R.id.header);
        mHeaderContent  = (RelativeLayout)findViewById(R.id.header_content);
        mHeaderLabel    = (TextView)findViewById(R.id.header_label);

        mPrimaryLabel       = (TextView)findViewById(R.id.primary_label);
        mPrimaryLabelValue  = (TextView)findViewById(R.id.primary_label_value);
        mPrimaryLapTime     = (TextView)findViewById(R.id.primary_lap_time);

        mSecondaryLabel         = (TextView)findViewById(R.id.secondary_label);
        mSecondaryLabelValue    = (TextView)findViewById(R.id.secondary_label_value);
        mSecondaryLapTime       = (TextView)findViewById(R.id.secondary_lap_time);

        mDiffValue  = (TextView)findViewById(R.id.diff_value);
        mDiffLabel  = (TextView)findViewById(R.id.diff_label);
        mGapValue   = (TextView)findViewById(R.id.gap_value);
        mGapLabel   = (TextView)findViewById(R.id.gap_label);

        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mHudBackground = (ImageView)findViewById(R.id.hud_background);

        // Tapping the header asks for dismissal, while the header content gets a no-op listener
        // and is disabled; a clickable view that is disabled still consumes touches, so taps on
        // the content do not act as header taps.
        mHeader.setOnClickListener(headerClickListener);
        mHeaderContent.setOnClickListener(nullClickListener);
        mHeaderContent.setEnabled(false);

        // Colours come from the style current at construction; only the four lap value colours are
        // re-read later, in updateCompetitor.
        IStyle style = Style.getStyle();

        mHeaderContent.setBackgroundColor(style.lightBackgroundColor());
        setBackgroundColor(style.hudBackgroundColor());

        mHeaderLabel.setTextColor(style.tableHeaderTextColor());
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

        mHudBackground.setImageDrawable(style.hudBackground(getResources()));
    }

    /**
     * mSession must be assigned before updateSortMode, which reads its sort mode, and each call
     * registers all five receivers again, which dismissHeadsUp is the counterpart to.
     */
    public void setCompetitor(Competitor competitor, Session session, int raceID){
        mRaceID = raceID;
        // сохраняем ссылку на текущего competitor
        mCompetitor = competitor;
        // Cleared again by dismissHeadsUp.
        mCompetitor.notificationsEnabled = true;
        // The page count depends on mRaceID (2 pages when it is 0, 4 otherwise), so the adapter
        // must be told after mRaceID changes.
        mPagerAdapter.notifyDataSetChanged();
        updatePageButtons();

        mSession = session;
        updateSortMode();

        mCtx.registerReceiver(competitorUpdatedReceiver, new IntentFilter("headsUpCompetitorUpdated"));
        mCtx.registerReceiver(historicalUpdatedReceiver, new IntentFilter("headsUpHistoricalUpdated"));
        mCtx.registerReceiver(headsUpSortOccurredReceiver, new IntentFilter(HEADS_UP_SORT_OCCURRED_INTENT));
        mCtx.registerReceiver(sortModeUpdatedReceiver, new IntentFilter(HEADS_UP_SORT_MODE_UPDATED_INTENT));
        mCtx.registerReceiver(groupModeUpdatedReceiver, new IntentFilter(HEADS_UP_GROUP_MODE_UPDATED_INTENT));

        // Called without a null check, so the historical times page must already have been built
        // by the pager when this runs.
        mHistoricalTimes.setCompetitor(mCompetitor);
        mHistoricalTimes.updateHistoricalLapTimes(mSession.sortMode);

        updateCompetitor(false);

        if (mAheadBehind != null) {
            mAheadBehind.setCompetitor(mCompetitor, session);
        }

        // The results are reset for the new competitor but reloaded at once only when page 2 is
        // showing; otherwise onPageSelected or instantiateItem loads them when the user reaches
        // that page.
        if (mResults != null && mRaceID != 0) {
            mResults.setDetails(mRaceID, mCompetitor);
            mResults.resetSessions();
            if (mPager.getCurrentItem() == 2) {
                mResults.loadSessons();
            }
        }
        if (mLongLapNotifications != null && mRaceID != 0) {
            mLongLapNotifications.setDetails(mRaceID, mSession.sessionID, mCompetitor.racerID);
        }
    }

    public Competitor getCompetitor() {
        return mCompetitor;
    }

    public void updateCompetitor(){
        updateCompetitor(true);
    }

    /**
     * The sort mode decides which row gets which time: in position mode the header shows position,
     * the primary row the last lap and the secondary row the best lap; in other modes the header
     * shows bestPosition and the rows swap, matching the labels set by updateSortMode.
     */
    public void updateCompetitor(Boolean animate){
        // если в режиме сортировки по последнему кругу
        if(mSession.sortMode == TimingActivity.SORT_MODE_POSITION){
            mHeaderLabel.setText( mCompetitor.position + "   " + mCompetitor.getFullName() );

            mPrimaryLabelValue.setText( mCompetitor.laps );
            mPrimaryLapTime.setText( TimeUtils.formatLapTime(mCompetitor.lastLapTime) );

            // A best lap number of "0" is shown blank, while its time is still formatted.
            mSecondaryLabelValue.setText( mCompetitor.bestLap.equals("0") ? "" : mCompetitor.bestLap );
            mSecondaryLapTime.setText( TimeUtils.formatLapTime(mCompetitor.bestTime));
        }else{
            mHeaderLabel.setText( mCompetitor.bestPosition + "   " + mCompetitor.getFullName() );

            mPrimaryLabelValue.setText( mCompetitor.bestLap.equals("0") ? "" : mCompetitor.bestLap );
            mPrimaryLapTime.setText( TimeUtils.formatLapTime(mCompetitor.bestTime) );

            mSecondaryLabelValue.setText( mCompetitor.laps );
            mSecondaryLapTime.setText( TimeUtils.formatLapTime(mCompetitor.lastLapTime) );
        }

        updateGapDiff();

        IStyle style = Style.getStyle();
        // если текущий круг считается пурпурным
        if( !mCompetitor.laps.equals("0") &&
          ! mCompetitor.bestLap.equals("") &&
            mCompetitor.bestLap.equals( mCompetitor.laps ) ){
            // меняем цвет отдельных элементов на цвет лучшего времени
            mPrimaryLabelValue.setTextColor( style.fontColorForBestTime() );
            mPrimaryLapTime.setTextColor( style.fontColorForBestTime() );
            mSecondaryLabelValue.setTextColor( style.fontColorForBestTime() );
            mSecondaryLapTime.setTextColor( style.fontColorForBestTime() );

            // если первый - то и весь хеадер заливаем пурпурным
            if( mCompetitor.bestPosition.equals("1")){
                mPurpleOverlay.setBackgroundColor( style.purpleLapColor() );
                mPurpleOverlay.setVisibility( VISIBLE );
            } else {
                mPurpleOverlay.setVisibility( INVISIBLE );
            }
        } else { // меняем на дефолтный цвет
            // The same views keep any purple colour from an earlier update, so the default colours
            // must be restored here.
            mPurpleOverlay.setVisibility( INVISIBLE );

            mPrimaryLabelValue.setTextColor(style.primaryFontColor());
            mPrimaryLapTime.setTextColor(style.primaryFontColor());
            mSecondaryLabelValue.setTextColor(style.primaryFontColor());
            mSecondaryLapTime.setTextColor(style.primaryFontColor());
        }

        // Fades fade_view from opaque to transparent over 1000 ms; setCompetitor and
        // updateSortMode pass false, so only the no-argument call used by
        // competitorUpdatedReceiver animates.
        if(animate){
            // анимируем затухание плашки
            View v = findViewById(R.id.fade_view);
            AnimationSet fadeAnimation = new AnimationSet(true);
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            fadeAnimation.addAnimation(animation);
            v.setAnimation(animation);
        }

        // The ahead/behind page is refreshed only while page 0 is current; setCompetitor rebinds
        // it regardless.
        if (mAheadBehind != null && isAheadBehindDisplayed()) {
            mAheadBehind.updateDisplay(mSession);
        }
    }

    private Boolean isAheadBehindDisplayed() {
        if (mPager.getCurrentItem() == 0) return true;
        return false;
    }

    /**
     * Labels must agree with the branch taken in updateCompetitor, so values and historical times
     * are redrawn right after the labels change.
     */
    private void updateSortMode(){
        if(mSession.sortMode == TimingActivity.SORT_MODE_POSITION){
            mPrimaryLabel.setText("Last Lap:");
            mSecondaryLabel.setText("Best Lap:");
        }else{
            mPrimaryLabel.setText("Best Lap:");
            mSecondaryLabel.setText("Last Lap:");
        }

        updateCompetitor(false);
        mHistoricalTimes.updateHistoricalLapTimes(mSession.sortMode);
    }

    /**
     * Gap and diff strings are computed by the session for the bound competitor.
     */
    private void updateGapDiff(){
        mGapValue.setText( mSession.getGapForCompetitor(mCompetitor) );
        mDiffValue.setText( mSession.getDiffForCompetitor(mCompetitor) );

        if (mAheadBehind != null && isAheadBehindDisplayed()) {
            mAheadBehind.updateDisplay(mSession);
        }
    }

    /**
     * Uses the animated update, so each competitor update flashes the fade view.
     */
    protected BroadcastReceiver competitorUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCompetitor();
        }
    };

    protected BroadcastReceiver historicalUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHistoricalTimes.updateHistoricalLapTimes(mSession.sortMode);
        }
    };

    /**
     * A sort change redraws gap and diff and then the whole sort-dependent layout, the same steps
     * as a group mode change.
     */
    protected BroadcastReceiver headsUpSortOccurredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGapDiff();
            updateSortMode();
        }
    };

    protected BroadcastReceiver sortModeUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSortMode();
        }
    };

    protected BroadcastReceiver groupModeUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGapDiff();
            updateSortMode();
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The header does not hide the panel itself; it only broadcasts "dismissHeadsUp", and
            // dismissHeadsUp must still be called to unregister the receivers.
            Intent i = new Intent("dismissHeadsUp");
            mCtx.sendBroadcast(i);
        }
    };

    private View.OnClickListener nullClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener pageLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No bounds check here: updatePageButtons hides the arrow on the first page, and
            // ViewPager clamps an out-of-range item to the valid range.
            int cp = mPager.getCurrentItem() - 1;
            mPager.setCurrentItem(cp, true);
        }
    };

    private View.OnClickListener pageRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int cp = mPager.getCurrentItem() + 1;
            mPager.setCurrentItem(cp, true);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            updatePageButtons();
            // Results load on arriving at page 2 only with paging on; with paging off the count is
            // 1 and index 2 does not exist.
            if (mPagerAdapter.getPagingEnabled() && i == 2 && mResults != null) {
                mResults.loadSessons();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Page 0 hides the left arrow; any other index is made 1-based and compared with the count,
     * e.g. page 3 of 4 gives 4 == 4 and hides the right arrow, while page 1 of 4 shows both.
     */
    protected void updatePageButtons() {
        int cp = mPager.getCurrentItem();

        if (cp == 0) {
            mPageLeft.setVisibility(View.GONE);
            mPageRight.setVisibility(View.VISIBLE);
        } else {
            cp++;
            if (cp == mPagerAdapter.getCount()) {
                mPageLeft.setVisibility(View.VISIBLE);
                mPageRight.setVisibility(View.GONE);
            } else {
                mPageLeft.setVisibility(View.VISIBLE);
                mPageRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Page views live in the outer fields, so destroying an item only detaches its view, and a
     * later instantiateItem reattaches the same object with fresh details.
     */
    public class HeadsUpPagerAdapter extends PagerAdapter {

        private boolean mPagingEnabled = true;

        /**
         * Changing paging changes getCount, so the pager is notified straight away.
         */
        public void setPagingEnabled(boolean b) {
            mPagingEnabled = b;
            notifyDataSetChanged();
        }

        public boolean getPagingEnabled() {
            return mPagingEnabled;
        }

        @Override
        public int getCount() {
            // Without a race ID there is no results or long lap alerts page. With paging disabled
            // only the historical times page remains.
            if (mPagingEnabled) {
                if (mRaceID == 0) {
                    return 2;
                } else {
                    return 4;
                }
            } else {
                return 1;
            }
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            // With paging off every position maps to page 1, the historical times, the only page
            // getCount then reports.
            if (!mPagingEnabled) position = 1;

            switch (position) {
                case 0: // ahead / behind
                    if (mAheadBehind == null) {
                        mAheadBehind = new HeadsUpAheadBehind(mCtx, null);
                    }
                    ((ViewPager)pager).addView(mAheadBehind);
                    if (mSession != null && mCompetitor != null) {
                        mAheadBehind.setCompetitor(mCompetitor, mSession);
                    }
                    return mAheadBehind;
                case 2: // session times
                    if (mResults == null) {
                        mResults = new HeadsUpResults(mCtx, null);
                    }
                    ((ViewPager)pager).addView(mResults);

                    // Details are set and sessions loaded on every instantiation, since the cached
                    // view may have been detached while the competitor changed.
                    mResults.setDetails(mRaceID, mCompetitor);
                    mResults.loadSessons();

                    return mResults;
                case 3: // long lap alerts
                    if (mLongLapNotifications == null) {
                        mLongLapNotifications = new HeadsUpLongLapNotifications(mCtx, null);
                    }
                    ((ViewPager)pager).addView(mLongLapNotifications);

                    // Reads mSession and mCompetitor directly, so this page has to be built after
                    // setCompetitor supplied them; with mRaceID 0 the count is 2 and position 3 is
                    // never requested.
                    mLongLapNotifications.setDetails(mRaceID, mSession.sessionID, mCompetitor.racerID);

                    return mLongLapNotifications;
                default: // historical times
                    if (mHistoricalTimes == null) {
                        mHistoricalTimes = new HeadsUpHistoricalTimes(mCtx, null);
                    }
                    ((ViewPager)pager).addView(mHistoricalTimes);
                    return mHistoricalTimes;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the view itself, so identity comparison is enough; the cast
            // requires every page to be a RelativeLayout.
            return view == ((RelativeLayout) o);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }
    }

    /**
     * Each step sits in its own try so one failure does not skip the rest: unregisterReceiver
     * throws for a receiver that is not registered, as when this runs twice or before
     * setCompetitor, and a null mCompetitor throws in the first step.
     */
    public void dismissHeadsUp(){
        try {
            mCompetitor.notificationsEnabled = false;
        } catch (Exception e) {}
        try {
            mCtx.unregisterReceiver(competitorUpdatedReceiver);
        } catch (Exception e) {}
        try {
            mCtx.unregisterReceiver(historicalUpdatedReceiver);
        } catch (Exception e) {}
        try {
            mCtx.unregisterReceiver(headsUpSortOccurredReceiver);
        } catch (Exception e) {}
        try {
            mCtx.unregisterReceiver(sortModeUpdatedReceiver);
        } catch (Exception e) {}
        try {
            mCtx.unregisterReceiver(groupModeUpdatedReceiver);
        } catch (Exception e) {}
    }


}
