/*
 * Dialog version of the direct-connection screen. It inflates the connect layout, titles the
 * dialog, lets a touch outside dismiss it, and fills the background image view with the current
 * style's phone background.
 */
package com.fentetor.racemonitor.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.Style;

public class ConnectDialogFragment extends SherlockDialogFragment {

    private Drawable mBackgroundDrawable;
	
    /**
     * Takes no arguments; the dialog carries no state from its caller.
     */
    public static ConnectDialogFragment newInstance() {
    	return new ConnectDialogFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connect, container, false);
        
        getDialog().setTitle("Direct Connection");
        getDialog().setCanceledOnTouchOutside(true);
        
        ImageView backgroundView = (ImageView)view.findViewById(R.id.background);
        
	        // The drawable lives on the fragment rather than the view, so it is built once and
	        // reused each time the view is recreated.
	        if(mBackgroundDrawable == null){
	        	mBackgroundDrawable = Style.getStyle().phoneBackground(getResources(), getActivity());
	        }
        
	        backgroundView.setImageDrawable(mBackgroundDrawable);
       
        return view;
    }
}
