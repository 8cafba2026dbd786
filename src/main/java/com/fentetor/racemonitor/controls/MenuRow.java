/*
 * One-label menu row. It inflates menu_row into itself and shows either a section's name from JSON
 * or plain text that the caller passes in.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;

import org.json.JSONObject;

public class MenuRow extends RelativeLayout
{
    private Context mCtx;

    TextView mName;
    
    public MenuRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        mCtx = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_row, this);

        mName = (TextView)findViewById(R.id.name_label);
    }

    /**
     * optString returns an empty string when the "Name" key is missing, so such a section gets a
     * blank label instead of throwing.
     */
    public void setSection(JSONObject section)
    {
        mName.setText(section.optString("Name"));
    }

    public void setText(String text)
    {
        mName.setText(text);
    }
}
