package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

import org.json.JSONObject;

/**
 * A list row showing a favorite racer's name with the transponder number below it. setRacer fills
 * both lines from a racer JSON object, and setText puts a custom message in the name line and
 * blanks the second line.
 */
public class ResultsFavoriteRacerRow extends RowBase {
	private Context mCtx;
	TextView mName;
	TextView mTransponder;
	
	public ResultsFavoriteRacerRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.results_favorite_racer_row, this);
		
		mName = (TextView)this.findViewById(R.id.name_label);
		mTransponder = (TextView)this.findViewById(R.id.transponder_label);
		
		// Set style
		IStyle style = Style.getStyle();
		mName.setTextColor(style.primaryFontColorStateList());
		mTransponder.setTextColor(style.secondaryFontColorStateList());
	}	
	
	/***************************************************************************************
	 * setRacer
	 **************************************************************************************/
	public void setRacer(JSONObject racer){
		// Trimming removes the joining space when one part is missing. For example, a FirstName of
		// "Sam" with no LastName gives "Sam " and then "Sam".
		String name = (racer.optString("FirstName") + " " + racer.optString("LastName")).trim();
		mName.setText(name);
		// A missing "Transponder" value leaves just "Transponder #".
		mTransponder.setText("Transponder #" + racer.optString("Transponder"));
	}
	
	/***************************************************************************************
	 * setText: Allows for custom text to be set, such as error text
	 **************************************************************************************/
	public void setText(String text){
		mName.setText(text);
		// Clearing the second line keeps a previous racer's transponder from showing under the
		// custom text.
		mTransponder.setText("");
	}
}
