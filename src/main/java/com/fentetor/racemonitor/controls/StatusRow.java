/*
 * A list row holding a single line of status text in the primary font color. It switches itself to
 * the non-selectable background, so it shows no pressed highlight.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.Style;

public class StatusRow extends RowBase {

    private Context mCtx;
    private TextView mStatusText;

    public StatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        LayoutInflater vi = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        (vi).inflate(R.layout.status_row, this);

        mStatusText = (TextView)findViewById(R.id.name_text);
        mStatusText.setTextColor(Style.getStyle().primaryFontColorStateList());
        // This replaces the pressed-state background that RowBase's constructor has already set.
        super.setSelectable(false);
    }

    public void setText(String text) {
        this.mStatusText.setText(text);
    }
}
