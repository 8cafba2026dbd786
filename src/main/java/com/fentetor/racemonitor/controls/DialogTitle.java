/*
 * A title bar for dialogs made of a text label and a divider line; it is laid out from
 * dialog_title and filled in through Configure.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.Style;

public class DialogTitle extends RelativeLayout {
	private TextView mTitleText;
	private RelativeLayout mDivider;

	public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_title, this);

        mTitleText = (TextView)findViewById(R.id.title);
        mDivider = (RelativeLayout)findViewById(R.id.title_divider);
    }     
    
    /**
     * Makes the bar visible, sets the title text and colors the divider with the current style's
     * cell selection color.
     */
    public void Configure(String title) {
    	this.setVisibility(View.VISIBLE);
        mTitleText.setText(title);
        
        mDivider.setBackgroundColor(Style.getStyle().cellSelectedColor());
    }
}
