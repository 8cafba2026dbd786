/*
 * Plain header bar that inflates the header layout into itself and shows one title. Its background
 * and title colour come from the current Style. It is the same as DirectoryHeader without the
 * subscription button.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

public class Header extends RelativeLayout {

    protected TextView mTitle;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.header, this, true);
        mTitle = ((TextView) findViewById(R.id.title_text));

        // Runs after mTitle is found, since updateTextStyle uses it; both methods can be called
        // again later to reapply the current Style.
        updateBackground();
        updateTextStyle();
    }

    public void updateBackground() {
        // Reads Style.getStyle() on each call, so a repeat call picks up a changed style.
        setBackgroundDrawable(new ColorDrawable(Style.getStyle().tableHeaderBackgroundColor()));
    }

    public void updateTextStyle() {
        IStyle st = Style.getStyle();
        mTitle.setTextColor(st.tableHeaderTextColor());
    }

    public void setTitle(String value) {
        mTitle.setText(value);
    }

}
