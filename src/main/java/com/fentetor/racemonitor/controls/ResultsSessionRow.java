/*
 * Shows a race session's name in a list row, together with an icon and screen-reader description
 * that tell whether the session is sorted by best time or by position. The constructor inflates
 * the layout, looks up the name label and the icon, and colors the name. setSession fills both
 * from a JSON session object, and setText replaces only the name.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

import org.json.JSONObject;

public class ResultsSessionRow extends RowBase {
    private Context mCtx;
    ImageView mSortImage;
    TextView mName;

    public ResultsSessionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.results_session_row, this);

        mName = (TextView)findViewById(R.id.name_label);
        mSortImage = (ImageView)findViewById(R.id.sort_image);

        IStyle style = Style.getStyle();
        mName.setTextColor(style.primaryFontColorStateList());
    }

    /**
     * session must not be null. A missing "Name" shows as an empty label, because optString falls
     * back to an empty string.
     */
    public void setSession(JSONObject session) {
        mName.setText(session.optString("Name"));

        IStyle style = Style.getStyle();
        // Only "qualifying" selects the best-time icon; any other or missing SortMode shows the
        // position icon.
        if (session.optString("SortMode").equals("qualifying")) {
            // The content description gives screen readers text for the icon, which has no visible
            // label of its own.
            mSortImage.setContentDescription("Sorted by best time");
            // The _invert drawable is used on light-background schemes and the plain one
            // otherwise.
            if (style.isLightBackgroundScheme()) {
                mSortImage.setImageResource(R.drawable.qualifyingmode_invert);
            } else {
                mSortImage.setImageResource(R.drawable.qualifyingmode);
            }
        } else {
            mSortImage.setContentDescription("Sorted by position");
            if (style.isLightBackgroundScheme()) {
                mSortImage.setImageResource(R.drawable.racemode_invert);
            } else {
                mSortImage.setImageResource(R.drawable.racemode);
            }
        }
    }

    public void setText(String text) {
        mName.setText(text);
    }
}
