/*
 * Full-screen help page: it inflates the help layout and sets the action bar title.
 */
package com.fentetor.racemonitor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentetor.racemonitor.R;

public class HelpFragment extends RaceMonitorFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.help, container, false);
		
		super.onCreate(savedInstanceState);
		
		getSherlockActivity().getSupportActionBar().setTitle("Race Monitor Help");
		
		return v;	
	}
}
