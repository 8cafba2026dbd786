/*
 * Side menu built as an expandable list with three fixed groups: Main (All Races, Direct
 * Connection), Sections (server-supplied), and Other (Settings, Help). Section data comes first
 * from AppSectionHelper's cache, when marked successful, and then from a POST to
 * /v2/Info/AppSections on every resume. The request's listener hands results to populateMenu,
 * which replaces the adapter's data. Section clicks go through changeSection, which saves the last
 * section, updates the application's style key and section ID, tells HomeFrameActivity, and logs
 * an event. Other items swap the content fragment, or on tablets open a dialog, and broadcast
 * whether the refresh control should show.
 */
package com.fentetor.racemonitor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.flurry.android.FlurryAgent;
import com.fentetor.racemonitor.HomeFrameActivity;
import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.RaceMonitorApplication;
import com.fentetor.racemonitor.controls.MenuHeader;
import com.fentetor.racemonitor.controls.MenuRow;
import com.fentetor.racemonitor.networking.DataListener;
import com.fentetor.racemonitor.networking.HttpPostRequest;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.AppSectionHelper;
import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuFragment extends RaceMonitorFragment {
	
	private ExpandableListView mMenuList;
	private MenuAdapter mMenuAdapter;
	
	private Context mCtx;
	private HttpPostRequest mMenuRequest;
	private MenuListener mMenuListener;
	
	/**
	 * Set only when retrieval fails. While no section data exists, it switches the placeholder row
	 * from "Loading menu..." to "Unable to load menu".
	 */
	private Boolean mHasReceivedResponse = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu, container, false);

		mCtx = getActivity();
		
		mMenuList = (ExpandableListView)v.findViewById(R.id.menu_list);
		
		mMenuAdapter = new MenuAdapter();
		mMenuList.setAdapter(mMenuAdapter);
		mMenuList.setOnChildClickListener(menuListener);
		mMenuList.setOnGroupCollapseListener(groupCollapseListener);
		
		// All three groups start expanded; groupCollapseListener keeps them that way.
		for(int i=0;i<mMenuAdapter.getGroupCount();i++){
			mMenuList.expandGroup(i);
		}
		
		JSONObject cached = AppSectionHelper.getInstance().getCachedAppSectionData(mCtx);
		
		// A cached copy is used only when its "Successful" flag is true, so the menu can fill
		// before the network request returns.
		if(cached != null && (cached.optBoolean("Successful", false))){
			populateMenu(cached);
		}
		
		return v;	
	}
	
	// Keeps every menu group expanded
	private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		@Override
    	public void onGroupCollapse(int groupPosition)
    	{
     		// Re-expanding inside the collapse callback undoes the collapse at once.
     		mMenuList.expandGroup(groupPosition);
    	}
	};
	
	@Override
	public void onResume(){
		super.onResume();

		// The menu is requested again on every resume.
		loadMenu();
	}
	
	public void loadMenu(){
		// Plain loads allow the response to be cached.
		loadMenu(true);
	}
	
	public void loadMenu(Boolean cacheValue){
		// The request and its listener are created once and reused, so repeated loads never attach
		// extra listeners.
		if(mMenuRequest == null){
			mMenuRequest = new HttpPostRequest(mCtx, SettingsUtils.getAPIHost() + "/v2/Info/AppSections");
	    	mMenuListener = new MenuListener();
	    	mMenuRequest.executeAlways = true;
	        mMenuRequest.addListener(mMenuListener);
		}
        
        // The cache flag is reassigned on every call, so each load sets it explicitly.
        mMenuRequest.isCacheable = cacheValue;
        
        // The endpoint is posted with an empty set of values.
        HashMap<String, String> postValues = new HashMap<String, String>();
        mMenuRequest.setPostValues(postValues);
        mMenuRequest.executeRequest();
	}
	
	private class MenuListener implements DataListener {

		@Override
		public void dataReceived(JSONObject result) {
			populateMenu(result);
			
			 // Only fresh network data triggers this cache notification; cachedDataRetrieved does
			 // not.
			 AppSectionHelper.getInstance().notifyAppSectionDataCached(mCtx);
		}

		@Override
		public void notAuthorized(JSONObject result) {
		}

		@Override
		public void retrievalFailed() {
			
			// Existing section data is not cleared, so cached or earlier sections stay visible;
			// the flag only changes the placeholder text when no data exists.
			mHasReceivedResponse = true;
			
			mMenuAdapter.notifyDataSetChanged();
		}

		@Override
		public void cachedDataRetrieved(JSONObject result) {
			populateMenu(result);
		}	
	}
	
	/**
	 * Replaces the data wholesale; passing null brings back the single placeholder row.
	 */
	public void populateMenu(JSONObject menuData){
		mMenuAdapter.setSectionData(menuData);
		mMenuAdapter.notifyDataSetChanged();
	}
	
	private class MenuAdapter extends BaseExpandableListAdapter{

		/**
		 * Null until the first populate. When set, it must hold a "Sections" array, because group
		 * 1 calls methods on optJSONArray's result without checking it.
		 */
		JSONObject mData;
		
		public void setSectionData(JSONObject data){
			mData = data;
			
			notifyDataSetChanged();
		}
		
		@Override
		public JSONObject getChild(int groupPosition, int childPosition) {
			// Only Sections children are backed by JSON; the fixed rows in groups 0 and 2 return
			// null.
			if(groupPosition == 1 && mData != null){
				return mData.optJSONArray("Sections").optJSONObject(childPosition);
			}
			
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every id is 0, which matches hasStableIds returning false.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean arg2, View convertView, ViewGroup arg4) {
			
			MenuRow row;

			// A recycled view is reused only if it is exactly a MenuRow, because SCCA entries
			// return a different inflated view that may come back as convertView.
			if(convertView != null && convertView.getClass() == MenuRow.class){
				row = (MenuRow)convertView;
			}
			else{
				row = new MenuRow(getActivity(), null);
			} 
			
			if(groupPosition == 0){
				if(childPosition == 0){
					// Group 0 has two children: 0 is All Races and any other position is Direct
					// Connection.
					row.setText("All Races");	
				}
				else{
					row.setText("Direct Connection");
				}
				
			}
			else if(groupPosition == 2){
				if(childPosition == 0){
					row.setText("Settings");	
				}
				else{
					row.setText("Help");
				}
			}
			else{
				if(mData==null && groupPosition == 1){
					
					if(mHasReceivedResponse){
						row.setText("Unable to load menu");
					}
					else{
						row.setText("Loading menu...");
					}
				}
				else if(mData != null && groupPosition == 1){
					// The SCCA section uses its own row layout
					if(mData.optJSONArray("Sections").optJSONObject(childPosition).optString("Name").toLowerCase().equals("scca")){
						// The match ignores case, so "SCCA" or "Scca" both get the special layout.
						// It is inflated fresh each time and carries no section data.
						return getActivity().getLayoutInflater().inflate(R.layout.scca_menu_row, arg4, false);
					}
					
					row.setSection(mData.optJSONArray("Sections").optJSONObject(childPosition));
				}
			}
			
			return row;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Child counts are 2, n, 2 once data with n sections is loaded (e.g. 5 sections gives
			// 2, 5, 2). Before that they are 2, 1, 2, where the single row is the placeholder.
			if(groupPosition == 0){
				return 2;
			}
			if(groupPosition == 1 && mData == null){
				return 1;
			}
			if(groupPosition == 1){
				return mData.optJSONArray("Sections").length();
			}
			
			if(groupPosition == 2){
				return 2;
			}
			
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup arg3) {
			
			MenuHeader row;
			
			// The cast is safe because this method only ever returns MenuHeader views.
			if (convertView == null) {
				row = new MenuHeader(mCtx, null);
			} 
			else {
				row = (MenuHeader)convertView;
			}
			
			
			if(groupPosition == 0){
				row.setTitle("Main");
			}
			else if (groupPosition == 1){
				row.setTitle("Sections");
			}
			else if(groupPosition == 2){
				row.setTitle("Other");
			}
			
			return row;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			// The placeholder row cannot be selected, so menuListener never reaches getChild for
			// group 1 while no data exists.
			if(groupPosition == 1 && mData==null){
				return false;
			}
			
			return true;
		}
		
	}
	
	private ExpandableListView.OnChildClickListener menuListener = new ExpandableListView.OnChildClickListener(){

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			if(groupPosition == 0){
				if(childPosition == 0){
					// Section 0 titled "Race Monitor" with no style key is the all-races
					// directory.
					changeSection(0, "Race Monitor", null);
					
					showRefresh();
				}
				// On tablets Direct Connection opens a dialog. On phones it replaces the content
				// with ConnectFragment, clears the style key, and restyles the action bar.
				if(childPosition == 1 && SettingsUtils.isTabletDevice(mCtx)){
					displayDirectConnectDialog();
				}
				else if(childPosition == 1){
					
					ConnectFragment fragment = new ConnectFragment();
					switchFragment(fragment);
					
					hideRefresh();
					
					((RaceMonitorApplication)getActivity().getApplication()).setStyleKey(null);
					
					// The action bar is restyled after the style key is cleared, so it picks up
					// the default style.
					Style.styleActionBar(mCtx, getSherlockActivity().getSupportActionBar(), getResources());
				}
			}
			else if(groupPosition == 2){
				if(childPosition == 0){
					
					SettingsFragment fragment = new SettingsFragment();
					switchFragment(fragment);
					
					hideRefresh();
					
					((RaceMonitorApplication)getActivity().getApplication()).setStyleKey(null);

					Style.styleActionBar(mCtx, getSherlockActivity().getSupportActionBar(), getResources());
				}
				else if(childPosition == 1){
					if(SettingsUtils.isTabletDevice(mCtx)){
						displayHelpDialog();
					}
					else{
						HelpFragment fragment = new HelpFragment();
						switchFragment(fragment);
						
						hideRefresh();
						
						((RaceMonitorApplication)getActivity().getApplication()).setStyleKey(null);

						Style.styleActionBar(mCtx, getSherlockActivity().getSupportActionBar(), getResources());
					}
				}
				
			}
			else{
				// Any other group is Sections; the click only reaches here when data exists,
				// because the placeholder row is not selectable.
				JSONObject section = mMenuAdapter.getChild(1, childPosition);
				
				String styleKey = null;
				
				String tempKey = section.optString("Style");
				
				// A JSON null Style comes back from optString as the text "null", which is treated
				// here as no style. A missing key yields "", which changeSection also treats as no
				// style.
				if(!tempKey.equals("null")){
					styleKey = tempKey;
				}
				
				changeSection(section.optInt("ID"), section.optString("Name"), styleKey);
				
				showRefresh();
			}
			
			// The click is always reported as handled.
			return true;
		}
	};
	
	private void hideRefresh(){
		// Sent as an app-wide broadcast with the plain action "hideRefresh", paired with
		// showRefresh below.
		Intent hideRefresh = new Intent("hideRefresh");
		mCtx.sendBroadcast(hideRefresh);
	}
	
	private void showRefresh(){
		Intent showRefresh = new Intent("showRefresh");
		mCtx.sendBroadcast(showRefresh);
	}
	
	private void displayHelpDialog(){
		if(getActivity() == null){
			return;
		}
		
			if(getActivity() instanceof HomeFrameActivity){
				((HomeFrameActivity)getActivity()).displayHelpDialog();
			}
	}
	
	private void displayDirectConnectDialog(){
		if(getActivity() == null){
			return;
		}
		
		// If a section style is active, it is cleared and the menu switches to section 0 with a
		// forced style change before the connect dialog opens. The dialog therefore appears over
		// the default style.
		if(Style.getStyleKey()!= null && !Style.getStyleKey().equals("")){
			Style.setStyleKey(getActivity(), "");
			
			changeSection(0, "Race Monitor", "", true);
		}
		
		if(getActivity() instanceof HomeFrameActivity){
	    	((HomeFrameActivity)getActivity()).displayConnectDialog();
	    }
	}
	
	private void changeSection(int sectionID, String sectionTitle, String styleKey){
		// A null style is normalized to "". A style change is flagged only when the new key
		// differs from Style.getStyleKey(): current "" with null gives no change, while current
		// "abc" with null gives a change.
		if(styleKey == null){
			styleKey="";
		}
		
		changeSection(sectionID, sectionTitle, styleKey, (!Style.getStyleKey().equals(styleKey)));
	}
	
	private void changeSection(int sectionID, String sectionTitle, String styleKey, Boolean styleChange){
		
		// If the fragment is detached, nothing is saved or changed.
		if(getActivity() == null){
			return;
		}
		
		// Order: save the last section, update the application state, tell the activity, then log.
		SettingsUtils.setLastSection(mCtx, sectionID, sectionTitle, styleKey);
	    
	    RaceMonitorApplication app = (RaceMonitorApplication)getActivity().getApplication();
	    
	    app.setStyleKey(styleKey);
	    app.setSectionID(sectionID);
	    
	    if(getActivity() instanceof HomeFrameActivity){
	    	((HomeFrameActivity)getActivity()).changeSection(sectionID, sectionTitle, styleChange);
	    }
	    
	    logSectionChanged(sectionID);
	}
	
	private void switchFragment(Fragment fragment){
		if(getActivity() == null){
			return;
		}
			
			if(getActivity() instanceof HomeFrameActivity){
				((HomeFrameActivity)getActivity()).switchContent(fragment);
			}
	}
	
	private void logSectionChanged(int id){
		Map<String, String> bundle = new HashMap<String, String>();
		// The section ID is logged as a string under the key "SectionID".
		bundle.put("SectionID", "" + id);
		FlurryAgent.logEvent("Changed_Section", bundle);
	}
}
