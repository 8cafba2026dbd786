/*
 * Dialog version of the help screen. With a custom style the platform title bar is removed, and
 * the layout's own DialogTitle control shows the heading instead. Touching outside the dialog
 * dismisses it.
 */
package com.fentetor.racemonitor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.controls.DialogTitle;
import com.fentetor.racemonitor.styles.Style;

public class HelpDialogFragment extends SherlockDialogFragment {
	
    public static HelpDialogFragment newInstance() {
    	return new HelpDialogFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	// The style must be chosen before super.onCreate and before the dialog is built, or the
    	// title bar would still appear.
    	if(Style.getStyle().isCustomStyle()){
    		setStyle(SherlockDialogFragment.STYLE_NO_TITLE, 0);
        }

    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help, container, false);
        
        // Also set when the title bar was removed; in that case this title is simply not shown.
        getDialog().setTitle("Race Monitor Help");
        getDialog().setCanceledOnTouchOutside(true);
        
        if(Style.getStyle().isCustomStyle()){
            ((DialogTitle)view.findViewById(R.id.dialog_title)).Configure("Race Monitor Help");
        }

        return view;
    }
}
