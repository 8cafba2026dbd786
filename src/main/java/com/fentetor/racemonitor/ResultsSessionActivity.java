/*
 * Shows the results table for one race session. onCreate reads the session ID from the launching
 * intent and posts it to the SessionDetails endpoint; the reply reaches populateData through
 * SectionsListener and is stored in mSession. SessionAdapter reads rows through
 * getSortedCompetitors, which re-sorts the server's competitor array whenever the chosen sort mode
 * differs from the one the server used. The action bar toggle flips mSortMode, a row tap opens the
 * heads-up drawer for that competitor, and a long press offers to add the racer to favorites.
 */
package com.fentetor.racemonitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fentetor.racemonitor.controls.IResultsRacerRow;
import com.fentetor.racemonitor.controls.ResultsHeadsUpDisplay;
import com.fentetor.racemonitor.controls.ResultsRacerQualifyingRow;
import com.fentetor.racemonitor.controls.ResultsRacerRaceRow;
import com.fentetor.racemonitor.controls.drawable.DividerDrawable;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.AlertUtils;
import com.fentetor.racemonitor.utils.LayoutUtils;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On phones the layout pairs the main results list with a separate names list fed by the same
 * adapter; on tablets only the main list is wired up.
 */
public class ResultsSessionActivity extends RaceMonitorFragmentActivity {

    private Context mCtx;
    private ListView mListView;
    private ListView mNamesListView;
    private SessionAdapter mSessionAdapter;
    private ProgressBar mProgressBar;
    private HttpPostRequest mSectionsRequest;
    /**
     * Null until a successful reply arrives, and set back to null by an unsuccessful one; while
     * null the adapter reports zero rows and no sort menu item is added.
     */
    private JSONObject mSession;
    /**
     * Holds "race" or "qualifying"; stays null until getSortMode first reads it after a session
     * has loaded, then keeps the user's choice.
     */
    private String mSortMode;
    private Drawable mBackgroundDrawable;
    private MenuItem mMenuSort;
    /**
     * Falls back to 0 when the intent carries no "sessionID" extra.
     */
    private int mSessionID;
    private SlidingDrawer mHeadsUpDrawer;
    private ResultsHeadsUpDisplay mHeadsUpDisplay;
    private SectionsListener mSectionsListener;

    /**
     * Menu titles describe the mode currently in effect, not the mode a tap switches to.
     */
    private static final String MENU_SORT_POSITION = "Sorted By Position";
    private static final String MENU_SORT_QUALIFYING = "Sorted By Best Time";

    private MenuItem.OnMenuItemClickListener sortModeClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Toggles between the two modes; any value other than "qualifying" counts as race
            // mode, so the first tap from race gives qualifying.
            if(getSortMode().equals("qualifying")){
                menuItem.setTitle(MENU_SORT_POSITION);
                menuItem.setIcon(R.drawable.racemode);
                mSortMode = "race";
            }else{
                menuItem.setTitle(MENU_SORT_QUALIFYING);
                menuItem.setIcon(R.drawable.qualifyingmode);
                mSortMode = "qualifying";
            }
            // The adapter re-sorts on its next read, and getView swaps in the row class for the
            // new mode.
            mSessionAdapter.notifyDataSetChanged();
            //update HUD with new sort mode
            if(mHeadsUpDrawer.isOpened()){
                // An open HUD keeps showing the same competitor, found by ID in the re-sorted
                // array so its index matches the new order; if the ID is not found, setRacer gets
                // null and -1.
                long currentID = mHeadsUpDisplay.getCompetitorID();
                int newPositionIndex = -1;
                JSONObject newCompetitor = null;
                JSONArray competitors = getSortedCompetitors();
                for(int i = 0; i < competitors.length(); ++i){
                    if(competitors.optJSONObject(i).optLong("ID") == currentID){
                        newCompetitor = competitors.optJSONObject(i);
                        newPositionIndex = i;
                        break;
                    }
                }
                mHeadsUpDisplay.setRacer(newCompetitor, competitors, mSession, newPositionIndex, getSortMode());
            }
            // Returning false leaves the click unconsumed, so it also reaches
            // onOptionsItemSelected, which ignores any item other than home.
            return false;
        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            final JSONObject competitor = mSessionAdapter.getItem(i);
            // trim drops the joining space when one part is empty, e.g. first name "" and last
            // name "Smith" give "Smith".
            final String name = (competitor.optString("FirstName") + " " + competitor.optString("LastName")).trim();
            final String transponder = competitor.optString("Transponder");

            // Nothing is sent unless the user confirms with "Add".
            AlertUtils.showConfirmCancelAlert(mCtx, "Favorite Racer", "Add '" + name + "' to favorites?", "Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String url = SettingsUtils.getAPIHost() + "/v2/Info/AddUpdateFavoriteRacer";
                    // No listener is attached, so the reply to this request is not read here.
                    HttpPostRequest request = new HttpPostRequest(mCtx, url);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("deviceID", SettingsUtils.getDeviceID(mCtx));
                    params.put("transponder", transponder);
                    params.put("favorited", "true");
                    params.put("firstName", competitor.optString("FirstName"));
                    params.put("lastName", competitor.optString("LastName"));
                    request.setPostValues(params);
                    request.executeRequest();
                }
            });

            // Returning true consumes the long press so the item click listener does not also fire
            // for the same touch.
            return true;
        }
    };

    private AdapterView.OnItemClickListener competitorClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Users without Plus get an upgrade prompt whose "Details" button opens
            // UpgradeActivity, and the HUD is never opened for them.
            if(!SettingsUtils.isPlus(mCtx)){
                AlertDialog.Builder disabledBuilder = new AlertDialog.Builder(mCtx);
                disabledBuilder.setTitle("Upgrade Available")
                        .setMessage("View individual lap times by upgrading to Race Monitor Plus")
                        .setCancelable(true)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setPositiveButton("Details", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(mCtx, UpgradeActivity.class);
                                mCtx.startActivity(intent);
                            }
                        });
                AlertDialog disabledAlert = disabledBuilder.create();
                disabledAlert.show();
                return;
            }

            // On phones, taps are ignored while the drawer is open; on tablets a tap replaces the
            // racer shown in the open HUD.
            if(!SettingsUtils.isTabletDevice(getApplicationContext())
                    && mHeadsUpDrawer.isOpened())
            {
                return;
            }

            JSONObject competitor = mSessionAdapter.getItem(i);
            // The adapter position is also the index into getSortedCompetitors, because getItem
            // reads from that same array.
            mHeadsUpDisplay.setRacer(competitor, getSortedCompetitors(), mSession, i, getSortMode());
            if(!mHeadsUpDrawer.isOpened()){
                mHeadsUpDrawer.animateOpen();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        // Picks the phone or tablet layout; the views looked up below must exist in both unless
        // guarded by a device check.
        setContentView(LayoutUtils.GetLayoutForDeviceType(this, R.layout.results_session, R.layout.tablet_results_session));

        //setup actionbar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        //set details
        try{
            // Any failure reading the extras is swallowed, leaving the defaults in place.
            mSessionID = getIntent().getIntExtra("sessionID", 0);
        }catch(Exception e){}
        try{
            // The title is blank when the current style does not display titles.
            String title = Style.getStyle().displayTitle() ? getIntent().getStringExtra("name") : "";
            ab.setTitle(title);
        }catch(Exception e){}

        //setup UI
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mListView = (ListView) findViewById(R.id.sessions_list);

        mSessionAdapter = new SessionAdapter();
        mListView.setAdapter(mSessionAdapter);
        mListView.setOnItemClickListener(competitorClickListener);
        mListView.setDivider(new DividerDrawable());
        mListView.setDividerHeight(1);
        mListView.setOnItemLongClickListener(longClickListener);
        //setup listview for phones
        if(!SettingsUtils.isTabletDevice(mCtx)){
            // A fully transparent selector hides the pressed highlight on the phone's main list.
            mListView.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            //phone names view
            mNamesListView = (ListView) findViewById(R.id.namesview);
            mNamesListView.setAdapter(mSessionAdapter);
            mNamesListView.setDivider(new DividerDrawable());
            mNamesListView.setDividerHeight(1);
            //forward touch events from the regular listview to the names listview
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mNamesListView.dispatchTouchEvent(motionEvent);
                    // Returning false lets the main list still handle the event itself, so both
                    // lists receive the same gestures.
                    return false;
                }
            });
            //names listview done
        }
        mHeadsUpDrawer = (SlidingDrawer) findViewById(R.id.hud_drawer);
        mHeadsUpDisplay = (ResultsHeadsUpDisplay) findViewById(R.id.hud_content);

        //set background
        mBackgroundImage = (ImageView) findViewById(R.id.background);
        IStyle style = Style.getStyle();
        if(SettingsUtils.isTabletDevice(mCtx)){
            // The drawable is built once per activity instance and reused on later assignments.
            if(mBackgroundDrawable == null){
                mBackgroundDrawable = style.tabletBackground(getResources(), this);
            }
            mBackgroundImage.setImageDrawable(mBackgroundDrawable);
        }else{
            if(mBackgroundDrawable == null) {
                mBackgroundDrawable = style.phoneBackground(getResources(), this);
            }
            mBackgroundImage.setImageDrawable(mBackgroundDrawable);
        }

        TextView disclaimer = (TextView) findViewById(R.id.disclaimer);
        disclaimer.setBackgroundColor(style.unofficialBackgroundColor());
        disclaimer.setTextColor(style.unofficialTextColor());

        // Runs last so the list, progress bar and HUD views are already bound when the reply
        // arrives.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only while the activity is in the foreground; a "dismissHeadsUp"
        // broadcast closes the HUD.
        registerReceiver(dismissHeadsUpReceiver, new IntentFilter("dismissHeadsUp"));
    }

    @Override
    public void onPause(){
        try{
            // The catch swallows the exception unregisterReceiver throws when the receiver is not
            // registered.
            unregisterReceiver(dismissHeadsUpReceiver);
        }catch(Exception e){}
        super.onPause();
    }

    @Override
    public void onStop(){
        // Sends an "unregister" action broadcast each time the activity stops.
        sendBroadcast(new Intent("unregister"));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mBackgroundDrawable = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sort item appears only after populateData stores a session and calls
        // invalidateOptionsMenu, which rebuilds the menu.
        if(mSession != null){
            // The item is created once and disabled until it is configured below.
            if(mMenuSort == null){
                mMenuSort = menu.add("sort");
                mMenuSort.setEnabled(false);
            }
            if(getSortMode().equals("qualifying")){
                mMenuSort.setTitle(MENU_SORT_QUALIFYING);
                mMenuSort.setIcon(R.drawable.qualifyingmode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            }else{
                mMenuSort.setTitle(MENU_SORT_POSITION);
                mMenuSort.setIcon(R.drawable.racemode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            mMenuSort.setVisible(true);
            mMenuSort.setEnabled(true);
            mMenuSort.setOnMenuItemClickListener(sortModeClickListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void loadData(){
        // The request and its listener are created on the first call and reused; each call only
        // replaces the POST values.
        if(mSectionsRequest == null){
            String apiModifier = "/v2/Results/SessionDetails";
            String url = SettingsUtils.getAPIHost() + apiModifier;
            mSectionsRequest = new HttpPostRequest(mCtx, url);
            mSectionsListener = new SectionsListener();
            mSectionsRequest.addListener(mSectionsListener);

        }

        HashMap<String, String> params = new HashMap<String, String>();
        Log.e(this.toString(), "sessionID: " + mSessionID);
        params.put("sessionID", String.valueOf(mSessionID));
        mSectionsRequest.setPostValues(params);
        mSectionsRequest.executeRequest();
    }

    private void populateData(JSONObject jsonObject){
        // The progress bar is hidden and the lists shown whether or not the reply succeeded.
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if(mNamesListView != null)
        {
            mNamesListView.setVisibility(View.VISIBLE);
        }

        boolean success = jsonObject.optBoolean("Successful", false);
        // A failed reply clears mSession, so the list empties and the menu is not rebuilt.
        if(!success){
            mSession = null;
            mSessionAdapter.notifyDataSetChanged();
            return;
        }

        mSession = jsonObject.optJSONObject("Session");
        mSessionAdapter.notifyDataSetChanged();
        // Rebuilds the menu so onCreateOptionsMenu can add the sort item now that a session
        // exists.
        invalidateOptionsMenu();
    }

    private class SessionAdapter extends BaseAdapter{
        public int getCount() {
            // Null while no session has loaded, which yields zero rows.
            JSONArray competitors = getSortedCompetitors();
            if(competitors == null)
                return 0;
            return competitors.length();
        }

        public JSONObject getItem(int i) {
            JSONArray competitors = getSortedCompetitors();
            if(competitors == null)
                return null;
            return competitors.optJSONObject(i);
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * A recycled view is reused only if its class exactly matches the row type for the current
         * mode; after a mode toggle, old rows are replaced with new instances.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            IResultsRacerRow retView;
            if(getSortMode().equals("qualifying")){
                //qualifying mode
                if(view != null && view.getClass() == ResultsRacerQualifyingRow.class){
                    retView = (ResultsRacerQualifyingRow) view;
                }else{
                    retView = new ResultsRacerQualifyingRow(mCtx, null);
                    if(!SettingsUtils.isTabletDevice(mCtx)){
                        // On phones each row is told whether it sits in the names list (true) or
                        // the main list (false).
                        retView.updateForStatic(viewGroup == mNamesListView);
                    }
                }
            }else{
                //race mode
                if(view != null && view.getClass() == ResultsRacerRaceRow.class){
                    retView = (ResultsRacerRaceRow) view;
                }else{
                    retView = new ResultsRacerRaceRow(mCtx, null);
                    if(!SettingsUtils.isTabletDevice(mCtx)){
                        retView.updateForStatic(viewGroup == mNamesListView);
                    }
                }
            }

            //set contents
            JSONObject competitor = getItem(i);
            // A missing competitor leaves the row without contents rather than failing.
            if(competitor == null)
                return (View) retView;
            // The row gets the whole sorted array, the session and its index alongside its own
            // competitor.
            retView.setCompetitor(competitor, getSortedCompetitors(), mSession, i, getSortMode());

            return (View) retView;
        }
    }

    /**
     * Returns the server's "SortedCompetitors" array unchanged when the server's "SortMode"
     * (default "race") matches getSortMode; otherwise it copies the entries into a list, sorts
     * them and wraps them in a new array. Nothing is cached, so each call on a mismatched mode
     * sorts again. For example, a server sorted by race and a user in qualifying mode get the
     * array reordered by BestPosition.
     */
    public JSONArray getSortedCompetitors(){
        if(mSession == null) return null;
        JSONArray competitors = mSession.optJSONArray("SortedCompetitors");
        String sortMode = mSession.optString("SortMode", "race");
        if(!sortMode.equals(getSortMode())){
            //sort mode changed. sort new array
            List<JSONObject> list = new ArrayList<JSONObject>();
            for(int i = 0; i < competitors.length(); ++i){
                list.add(competitors.optJSONObject(i));
            }
            if(getSortMode().equals("qualifying")){
                // Collections.sort is stable, so competitors with equal positions keep the
                // server's relative order.
                Collections.sort(list, new QualifyingModeComparator());
            }else{
                Collections.sort(list, new RaceModeComparator());
            }
            competitors = new JSONArray(list);
        }
        return competitors;
    }

    /**
     * Parses the position under key once and caches it back into the competitor as "Integer" +
     * key, so later comparisons skip parsing. For example, Position "5" first finds no
     * "IntegerPosition", parses 5, stores it and returns 5; the next call reads 5 directly.
     */
    private int getIntegerPosition(JSONObject competitor, String key)
    {
        int iPosition = competitor.optInt("Integer" + key, -1);

        if(iPosition == -1)
        {
            try
            {
                iPosition = integerForPositionValue(competitor.optString(key));
                competitor.put("Integer" + key, iPosition);
            }
            catch (JSONException je)
            {
                Log.e(this.toString(), "jsonexception");
            }
        }

        return iPosition;
    }

    /**
     * Maps a position string to its integer, so "3" gives 3, while "" or any text that is not an
     * integer gives 2000, which places that competitor after all numbered ones.
     */
    private int integerForPositionValue(String position)
    {
        //empty or unparsable positions sort last
        if(position.equals(""))
            return 2000;

        try
        {
            return Integer.parseInt(position);
        }
        catch(Exception e)
        {
            return 2000;
        }
    }

    /**
     * Orders competitors ascending by best position, which is used when the mode is "qualifying".
     */
    class QualifyingModeComparator implements Comparator<JSONObject>{

        @Override
        public int compare(JSONObject lhsObject, JSONObject rhsObject) {
            int lhs = getIntegerPosition(lhsObject, "BestPosition");
            int rhs = getIntegerPosition(rhsObject, "BestPosition");

            if(lhs > rhs){
                return 1;
            }
            if(lhs < rhs){
                return -1;
            }
            return 0;
        }
    }

    /**
     * Orders competitors ascending by position, which is used for any mode other than
     * "qualifying".
     */
    class RaceModeComparator implements Comparator<JSONObject>{

        @Override
        public int compare(JSONObject lhsObject, JSONObject rhsObject) {
            int lhs = getIntegerPosition(lhsObject, "Position");
            int rhs = getIntegerPosition(rhsObject, "Position");

            if(lhs > rhs){
                return 1;
            }
            if(lhs < rhs){
                return -1;
            }
            return 0;
        }
    }

    /**
     * Before a session loads this returns "race" without storing it, so the server's mode can
     * still be adopted once mSession is set.
     */
    public String getSortMode(){
        if(mSortMode == null){
            if(mSession == null){
                return "race";
            }
            mSortMode = mSession.optString("SortMode", "race");
        }
        return mSortMode;
    }

    protected BroadcastReceiver dismissHeadsUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissHeadsUp();
        }
    };

    /**
     * Does nothing when the drawer is already closed; otherwise the display's own dismissal runs
     * before the drawer animates shut.
     */
    private void dismissHeadsUp(){
        if(mHeadsUpDrawer.isOpened()){
            mHeadsUpDisplay.dismissHeadsUp();
            //close heads up display
            mHeadsUpDrawer.animateClose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(SettingsUtils.isTabletDevice(getBaseContext())){
            // The Handler is created on the UI thread, so the delayed invalidate also runs there,
            // 100 ms after the change.
            Handler handler = new Handler();
            // redraw the background shortly after the configuration change
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBackgroundImage.invalidate();
                }
            }, 100);
        }
        super.onConfigurationChanged(newConfig);
    }

    /** DataListener for SectionsRequest**/
    private class SectionsListener implements DataListener{
        @Override
        public void dataReceived(JSONObject jsonObject) {
            // Each live reply repopulates the screen, including repeat runs of the reused request.
            populateData(jsonObject);
        }

        @Override
        public void cachedDataRetrieved(JSONObject jsonObject) {
        }

        @Override
        public void notAuthorized(JSONObject jsonObject) {
        }

        @Override
        public void retrievalFailed() {
            // Only the progress bar is hidden; the list visibility and mSession are left
            // unchanged.
            Log.e(this.toString(), "retrieval failed");
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
