/*
 * A RelativeLayout whose background is set to a new HighlightDrawable when it is constructed, so
 * child views draw over it.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.controls.drawable.HighlightDrawable;

public class HighlightLayout extends RelativeLayout {

	public HighlightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundDrawable(new HighlightDrawable()); 
	}
}
