/*
 * A list row showing a notification's message and the local time it was sent. It is always
 * non-selectable, and the parent adapter fills it through setMessage and setSentDate.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RaceInfoNotificationsRow extends RowBase {
	private TextView mMessage;
	private TextView mSent;
	
	/***************************************************************************************
	 * Constructor
	 **************************************************************************************/
	public RaceInfoNotificationsRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.race_info_notifications_row, this);
		
		mMessage = (TextView)this.findViewById(R.id.message_text);
		mSent = (TextView)this.findViewById(R.id.sent_text);
		
		// Disabled here once, so every notification row stays non-selectable however it is reused.
		super.setSelectable(false);
		
		// Set style
		IStyle style = Style.getStyle();
		mMessage.setTextColor(style.primaryFontColor());
		mSent.setTextColor(style.secondaryFontColor());
	}

	/***************************************************************************************
	 * setMessage: Sets associated message
	 **************************************************************************************/
	public void setMessage(String message){
		mMessage.setText(message);
	}
	
	/***************************************************************************************
	 * setSentDate: Sets associated sent date
	 **************************************************************************************/
	public void setSentDate(Date date){
		// A null date clears the text, so a reused row does not keep an old time.
		if (date == null){
			mSent.setText("");
			return;
		}
    	// The pattern has no year. For example, 3 July at 14:05 prints as "7/3 2:05 PM", with the
    	// AM/PM marker taken from the default locale. A new formatter is built on each call.
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d h:mm a");
    	dateFormatter.setTimeZone(TimeZone.getDefault());
    	String sentText = dateFormatter.format(date);
    	mSent.setText(sentText);
	}
}
