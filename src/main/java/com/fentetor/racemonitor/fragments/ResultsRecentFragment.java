/*
 * Narrows the results list to recent results. It sets mUrl before the base onCreateView, since
 * loadData refuses to run without it, and posts only the app section ID.
 */
package com.fentetor.racemonitor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentetor.racemonitor.utils.SettingsUtils;

import java.util.HashMap;

public class ResultsRecentFragment extends ResultsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		// This must run before super.onCreateView, which logs the URL and builds the list that
		// loadData later fills.
		mUrl = SettingsUtils.getAPIHost() + "/v2/Results/RecentResults";
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void applyPostParameters() {
		HashMap<String, String> parms = new HashMap<String, String>();
		
		// Calls the base method, which returns "0" when the host isn't a ResultsActivity.
		parms.put("appSectionID", super.getAppSectionID());
		
		mResultsRequest.setPostValues(parms);
	}
}
