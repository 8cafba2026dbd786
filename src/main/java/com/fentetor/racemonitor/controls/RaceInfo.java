/*
 * Race detail view. It builds a three-page pager with arrow buttons and a styled background, then
 * loads the race over HTTP. loadRaceInfo posts the race and device identifiers to
 * /v2/Race/RaceInfo. RaceInfoListener hands the reply to populateRaceInfo, which fills the pages,
 * shows or hides the upsell, and reports the favorite state. setRaceID should come before
 * loadRaceInfo, because the request sends mRaceID, which stays -1 until it is set. The adapter and
 * populateRaceInfo share the page fields and the cached mRaceInfo, so whichever one runs first
 * creates a page and the other reuses it.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.SubscriptionOptionsActivity;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.FavoriteStatusListener;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Race detail panel with three swipeable pages (info, notifications, name alerts) and a
 * subscription upsell. The adapter creates the page views, so mInfo, mNotifications and mAlerts
 * stay null until the pager first builds them; race info that arrives first makes mInfo and
 * mNotifications, which the adapter then adds.
 */
public class RaceInfo extends RelativeLayout 
{
    /**
     * The adapter has to be attached before updatePageButtons runs, since that method reads the
     * pager's current item and the adapter's page count.
     */
    public RaceInfo(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        mCtx = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.race_info, this);

        mSubscriptionContainer = (RelativeLayout)findViewById(R.id.subscription_container);

        mSubscribeButton = (Button)findViewById(R.id.subscribe_button);
        mSubscribeButton.setOnClickListener(subscribeClickListener);

        mPagerAdapter = new InfoPagerAdapter();

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(pageChangeListener);

        mPageLeft = (ImageButton)findViewById(R.id.page_left);
        mPageLeft.setOnClickListener(pageLeftClickListener);
        mPageRight = (ImageButton)findViewById(R.id.page_right);
        mPageRight.setOnClickListener(pageRightClickListener);

        // The pager starts on page 0, so this hides the left arrow and shows the right one.
        updatePageButtons();
        
        // style
        IStyle style = Style.getStyle();

        mBackgroundImage = (ImageView)findViewById(R.id.phone_background);
        // A custom style also gets the context when it builds the phone background.
        if (style.isCustomStyle()) 
        {
        	mBackgroundImage.setImageDrawable(style.phoneBackground(getResources(), mCtx));
        }
        else
        {
        	mBackgroundImage.setImageDrawable(style.phoneBackground(getResources()));
        }
        
        mSubscriptionContainer.setBackgroundColor(style.subscriptionUpsellBackgroundColor());
        
        // Redraws the background image one second after construction, through a Handler on the
        // looper of the thread that built this view.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
            	mBackgroundImage.invalidate();
            }
        }, 1000);
    }    

    /**
     * Stores the id for the next request and passes it to the notifications page if that page
     * already exists. Pages built later get it from the adapter.
     */
    public void setRaceID(int raceID)
    {
        mRaceID = raceID;
        
        if (mNotifications != null)
        {
            mNotifications.setRaceID(raceID);
        }
    }
    
    public void setFavoriteStatusListener(FavoriteStatusListener listener)
    {
        mFavoriteStatusListener = listener;
    }
        
    /**
     * Puts any pages that already exist into their loading state and clears old errors before the
     * request is sent.
     */
    public void loadRaceInfo()
    {
        if (mInfo != null)
        {
            mInfo.showProgressBar();
            mInfo.hideErrorMessage();
        }
        
        if (mNotifications != null)
        {
            mNotifications.showProgressBar();
            mNotifications.hideErrorMessage();
        }
        
        // The request and its listener are made once and then reused, so calling again does not
        // add a second listener.
        if (mRaceInfoRequest == null)
        {
            mRaceInfoRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Race/RaceInfo");
            mRaceInfoListener = new RaceInfoListener();
            mRaceInfoRequest.addListener(mRaceInfoListener);
        }
        
        // The body is raceID, deviceType "2" and deviceID. deviceToken is only added when
        // SettingsUtils has an APID to send.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("raceID", String.valueOf(mRaceID));
        data.put("deviceType", "2");
        data.put("deviceID", SettingsUtils.getDeviceID(mCtx));
        if (SettingsUtils.getAPID(mCtx) != null)
        {
        	data.put("deviceToken", SettingsUtils.getAPID(mCtx));
        }
        
        mRaceInfoRequest.setPostValues(data);
        
        mRaceInfoRequest.executeAlways = true;
        mRaceInfoRequest.isCacheable = false;
        
        mRaceInfoRequest.executeRequest();
    }

    /**
     * A reply with no "Info" object changes nothing, so any progress bars stay on screen.
     */
    private void populateRaceInfo(JSONObject data)
    {
        JSONObject info = data.optJSONObject("Info");
        if (info != null)
        {
            // The info is cached so the alerts page can still get it if the adapter builds that
            // page after this reply.
            mRaceInfo = info;

            String schedule = info.optString("Schedule");
            Boolean hasResults = info.optBoolean("HasResults", false);
            
            // The page is created here if the pager has not built it yet. The adapter then adds
            // this same instance instead of making a new one.
            if (mInfo == null)
            {
                mInfo = new RaceInfoInformation(mCtx, null);
            }
            mInfo.setRaceInformation(mRaceID, schedule, hasResults);

            if (mNotifications == null)
            {
                mNotifications = new RaceInfoNotifications(mCtx, null);
                mNotifications.setRaceID(mRaceID);
            }

            JSONArray notifications = info.optJSONArray("RaceNotifications");
            if (notifications != null)
            {
                mNotifications.setNotifications(notifications);
            }

            mNotifications.setSubscribed(info.optBoolean("SubscribedToNotifications", false));

            // The upsell is hidden when the user has an active subscription or the race is free.
            // Example: ActiveSubscription false and IsFree true gives GONE, and both false gives
            // VISIBLE.
            int subscriptionVisiblity;
            if (info.optBoolean("ActiveSubscription", false))
            {
                subscriptionVisiblity = View.GONE;
            }
            else if (info.optBoolean("IsFree", false))
            {
                subscriptionVisiblity = View.GONE;
            }
            else
            {
                subscriptionVisiblity = View.VISIBLE;
            }

            mSubscriptionContainer.setVisibility(subscriptionVisiblity);

            // Only an alerts page that already exists is updated here; one created later gets
            // mRaceInfo from the adapter.
            if (mAlerts != null)
            {
                mAlerts.setRaceInfo(info);
            }

            // A missing "Favorited" key is reported as not favorited.
            if (mFavoriteStatusListener != null)
            {
                mFavoriteStatusListener.updateFavorite(info.optBoolean("Favorited", false));
            }
        }
    }

    // subscription
    private OnClickListener subscribeClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(mCtx, SubscriptionOptionsActivity.class);
            mCtx.startActivity(intent);
        }
    };

    // viewpager
    private OnClickListener pageLeftClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The arrows are hidden at the ends, so this index stays from 0 to 2 while a button
            // can be clicked.
            int index = mPager.getCurrentItem() - 1;
            mPager.setCurrentItem(index, true);
        }
    };

    private OnClickListener pageRightClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int index = mPager.getCurrentItem() + 1;
            mPager.setCurrentItem(index, true);
        }
    };

    /**
     * Only page selection matters here; it refreshes the arrows after a swipe as well as after a
     * button press.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            updatePageButtons();
        }
    };

    /**
     * With 3 pages, page 0 shows only the right arrow, page 2 only the left, and page 1 both.
     */
    private void updatePageButtons()
    {
        int currentPage = mPager.getCurrentItem();
        if (currentPage == 0)
        {
            mPageLeft.setVisibility(View.GONE);
            mPageRight.setVisibility(View.VISIBLE);
        }
        else if ((currentPage + 1) == mPagerAdapter.getCount())
        {
            mPageLeft.setVisibility(View.VISIBLE);
            mPageRight.setVisibility(View.GONE);
        }
        else
        {
            mPageLeft.setVisibility(View.VISIBLE);
            mPageRight.setVisibility(View.VISIBLE);
        }

        // Takes focus off the alerts page each time the arrows are refreshed, so after every page
        // change.
        if (mAlerts != null)
        {
            mAlerts.clearFocus();
        }
    }

    // adapter
    public class InfoPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public Object instantiateItem(View pager, int position)
        {
            // May reuse a page that populateRaceInfo has already filled.
            if (position == 0) // info
            {
                if (mInfo == null)
                {
                    mInfo = new RaceInfoInformation(mCtx, null);
                }

                ((ViewPager)pager).addView(mInfo, 0);

                return mInfo;
            }
            else if (position == 1)
            {
                if (mNotifications == null)
                {
                    mNotifications = new RaceInfoNotifications(mCtx, null);

                    // -1 means setRaceID has not been called yet, so the page is left without an
                    // id.
                    if (mRaceID != -1)
                    {
                        mNotifications.setRaceID(mRaceID);
                    }
                }

                ((ViewPager)pager).addView(mNotifications, 1);

                return mNotifications;
            }
            else
            {
                if (mAlerts == null)
                {
                    mAlerts = new RaceInfoNameAlerts(mCtx, null);

                    if (mRaceID != -1)
                    {
                        mAlerts.setRaceID(mRaceID);
                    }
                }

                if (mAlerts != null)
                {
                    // Gives the page race info that was loaded before the page existed.
                    if (mRaceInfo != null)
                    {
                        mAlerts.setRaceInfo(mRaceInfo);
                    }

                    ((ViewPager)pager).addView(mAlerts, 2);
                }

                return mAlerts;
            }
        }

        @Override
        public void destroyItem(final View pager, final int position, final Object object)
        {
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            container.removeViewAt(position);
        }

        /**
         * Each page view is also its own key object, so the pager matches them by identity.
         */
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
    
    // race info
    private class RaceInfoListener implements DataListener
    {
        /**
         * Only fresh data fills the pages; cached data and unauthorized replies are ignored.
         */
        public void dataReceived(JSONObject value)
        {
            populateRaceInfo(value);
        }

        public void cachedDataRetrieved(JSONObject value)
        {
        }

        public void notAuthorized(JSONObject value) { }

        /**
         * Pages that do not exist yet get no error; they show whatever is set up when they are
         * built.
         */
        public void retrievalFailed()
        {
            if (mInfo != null)
            {
                mInfo.hideProgressBar();
                mInfo.showErrorMessage("Unable to load race information");
            }
            
            if (mNotifications != null)
            {
                mNotifications.hideProgressBar();
                mNotifications.showErrorMessage("Unable to load race information");
            }
        }
    }
    
    private RaceInfoListener mRaceInfoListener;
    private HttpPostRequest mRaceInfoRequest;

	
    /**
     * -1 marks an id that has not been set, and the adapter checks for it.
     */
    private int mRaceID = -1;
    private FavoriteStatusListener mFavoriteStatusListener;

    private JSONObject mRaceInfo;

    public RaceInfoInformation mInfo;
    public RaceInfoNotifications mNotifications;
    public RaceInfoNameAlerts mAlerts;

    private InfoPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private ImageButton mPageLeft;
    private ImageButton mPageRight;
    private RelativeLayout mSubscriptionContainer;
    private Button mSubscribeButton;
    private ImageView mBackgroundImage;

    private Context mCtx;
}
