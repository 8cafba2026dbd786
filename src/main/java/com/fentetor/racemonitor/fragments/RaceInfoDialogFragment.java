/*
 * Shows one race's details in a dialog. newInstance stores the race ID in the fragment arguments,
 * and onCreate reads it back, choosing a title-less style when a custom style is active.
 * onCreateView inflates the layout, sets the dialog title and passes the ID to the RaceInfo
 * control. onResume then asks that control to load its data, so the control found in onCreateView
 * must exist before resume, which the fragment lifecycle ensures.
 */
package com.fentetor.racemonitor.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.controls.DialogTitle;
import com.fentetor.racemonitor.controls.RaceInfo;
import com.fentetor.racemonitor.styles.Style;

public class RaceInfoDialogFragment extends DialogFragment {
	
	private RaceInfo mRaceInfo;
	
	private int mRaceID = 0;
	
	public static RaceInfoDialogFragment newInstance(int raceID) {
		return new RaceInfoDialogFragment(raceID);
	}
	
	/**
	 * The platform recreates fragments through this empty constructor, so the race ID must come
	 * from the arguments, not from a field set by a constructor.
	 */
	public RaceInfoDialogFragment() {
	}
	
	protected RaceInfoDialogFragment(int raceID) {
		Bundle args = new Bundle();
		args.putInt("raceID", raceID);
		setArguments(args);
	}
    public void onCreate(Bundle savedInstanceState) {
    	// The race ID is kept in the arguments, so a dialog made anew after a rotation or a restore
    	// shows the same race.
    	mRaceID = getArguments().getInt("raceID");
    	// With a custom style the platform title bar is dropped, and onCreateView fills the
    	// layout's own DialogTitle instead.
    	if(Style.getStyle().isCustomStyle())
    		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View infoView = inflater.inflate(R.layout.race_info_activity, container, false);
		getDialog().setTitle("Race Information");
		getDialog().setCanceledOnTouchOutside(true);

		mRaceInfo = (RaceInfo)infoView.findViewById(R.id.race_info);
		mRaceInfo.setRaceID(mRaceID);
		
		if(Style.getStyle().isCustomStyle()) {
			DialogTitle title = (DialogTitle)infoView.findViewById(R.id.dialog_title);
			title.Configure("Race Information");
		}
		
		return infoView;
	}
	
	@Override
	public void onResume() {
		// Loads on every resume, so the details are fetched again whenever the dialog returns to
		// the front.
		mRaceInfo.loadRaceInfo();
		super.onResume();
	}
}
