/*
 * Full-screen direct-connection page. It inflates the connect layout and sets the action bar
 * title. On phones only, it also fills the background image with the style's phone background,
 * building that drawable once per fragment.
 */
package com.fentetor.racemonitor.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.SettingsUtils;

public class ConnectFragment extends RaceMonitorFragment {
	
	public static final String IP_KEY = "kIPAddress";
	public static final String PORT_KEY = "kPortKey";
	
	private Activity mCtx;
	private Drawable mBackgroundDrawable;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.connect, container, false);

		mCtx = getActivity();
		
		getSherlockActivity().getSupportActionBar().setTitle("Direct Connection");

		// Tablets skip the background image entirely, so the layout's image view keeps whatever it
		// declares.
		if(!SettingsUtils.isTabletDevice(mCtx)){
			ImageView backgroundView = (ImageView)v.findViewById(R.id.background);
			
			// The drawable is cached on the fragment so a recreated view reuses it instead of
			// rebuilding it.
			if(mBackgroundDrawable == null){
				mBackgroundDrawable = Style.getStyle().phoneBackground(getResources(), mCtx);
			}
	        backgroundView.setImageDrawable(mBackgroundDrawable);
		}
		return v;	
	}
}
