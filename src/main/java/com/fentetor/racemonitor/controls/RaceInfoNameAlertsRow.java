/*
 * A one-line list row that shows a single name. Its highlightable flag is passed straight to
 * RowBase's selectable state, which the alerts adapter switches off for its placeholder row.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

public class RaceInfoNameAlertsRow extends RowBase {
	private Context mCtx;
	private TextView mNameText;
	
	/**
	 * Holds the last value given to setName so getName can return it.
	 */
	private String mName;
	
	public RaceInfoNameAlertsRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.race_info_name_alerts_row, this);
		
		// Configure highlighting
		setHighlightable(true);
		
		mNameText = (TextView)findViewById(R.id.name_text);
		
		// Set style
		IStyle style = Style.getStyle();
		mNameText.setTextColor(style.primaryFontColorStateList());
	}
	
	public void setName(String name){
		mName = name;
		mNameText.setText(name);
	}
	
	public String getName(){
		return mName;
	}
	
	/**
	 * Applies the flag through RowBase.setSelectable.
	 */
	public void setHighlightable(Boolean highlightable) {
		super.setSelectable(highlightable);
	}
}
