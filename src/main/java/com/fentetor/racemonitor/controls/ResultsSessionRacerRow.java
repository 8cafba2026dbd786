/*
 * Shows one competitor's result within a race session as a list row, filled from a JSON object
 * that holds a "RaceSession" and a "Competitor" object. The constructor inflates the row layout,
 * keeps references to its icon and labels, and colors the labels from the current Style. setResult
 * then fills every label, using the session's "SortMode" to choose between best-lap fields and
 * total-time fields. getFullName and getDisplayPosition turn the raw competitor strings into
 * display text, and setText overwrites just the name label.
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
import com.fentetor.racemonitor.utils.TimeUtils;

import org.json.JSONObject;

public class ResultsSessionRacerRow extends RowBase {
    private Context mCtx;

    ImageView mSortImage;
    TextView mPosition;
    TextView mSessionName;
    TextView mName;
    TextView mTimeTitle;
    TextView mTime;
    TextView mLapTitle;
    TextView mLap;
    TextView mCategory;

    public ResultsSessionRacerRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;

        // Inflating with this row as the root attaches the layout's views to the row, which is why
        // the findViewById calls below can find them.
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.results_session_racer_row, this);

        mSortImage = (ImageView)findViewById(R.id.sort_image);
        mPosition = (TextView)findViewById(R.id.position_label);
        mSessionName = (TextView)findViewById(R.id.session_name_label);
        mName = (TextView)findViewById(R.id.name_label);
        mTimeTitle = (TextView)findViewById(R.id.time_title_label);
        mTime = (TextView)findViewById(R.id.time_label);
        mLapTitle = (TextView)findViewById(R.id.lap_title_label);
        mLap = (TextView)findViewById(R.id.lap_label);
        mCategory = (TextView)findViewById(R.id.category_label);

        // Text colors are set only here; setResult reads the style again only to pick the sort
        // icon.
        IStyle style = Style.getStyle();
        mPosition.setTextColor(style.primaryFontColorStateList());
        mSessionName.setTextColor(style.primaryFontColorStateList());
        mName.setTextColor(style.primaryFontColorStateList());
        mTimeTitle.setTextColor(style.primaryFontColorStateList());
        mTime.setTextColor(style.primaryFontColorStateList());
        mLapTitle.setTextColor(style.primaryFontColorStateList());
        mLap.setTextColor(style.primaryFontColorStateList());
        // The category label alone uses the secondary color, so it reads as a sub-line under the
        // primary fields.
        mCategory.setTextColor(style.secondaryFontColorStateList());
    }

    /**
     * Both "RaceSession" and "Competitor" must be present in result, because their fields are read
     * below without a null check.
     */
    public void setResult(JSONObject result) {
        JSONObject session = result.optJSONObject("RaceSession");
        JSONObject racer = result.optJSONObject("Competitor");

        mSessionName.setText(session.optString("Name"));
        mName.setText(getFullName(racer));

        // The label is cleared first so that a reused row does not keep the previous racer's
        // category when this racer has none.
        mCategory.setText("");
        JSONObject categories = session.optJSONObject("Categories");
        if (categories != null) {
            // Categories is looked up by the racer's "Category" string, so Category "2" shows
            // Categories["2"].Name; an unmatched key leaves the label empty.
            JSONObject category = categories.optJSONObject(racer.optString("Category"));
            if (category != null) {
                mCategory.setText(category.optString("Name"));
            }
        }

        IStyle style = Style.getStyle();
        // Only the exact value "qualifying" takes this branch; a missing or different SortMode
        // shows race ordering.
        if (session.optString("SortMode").equals("qualifying")) {
            mSortImage.setContentDescription("Sorted by best time");
            // The _invert icon is used on light-background schemes and the plain icon otherwise;
            // the same choice is made in the race branch below.
            if (style.isLightBackgroundScheme()) {
                mSortImage.setImageResource(R.drawable.qualifyingmode_invert);
            } else {
                mSortImage.setImageResource(R.drawable.qualifyingmode);
            }
            // In qualifying mode the position, time and lap shown are the racer's best, not their
            // running totals.
            mPosition.setText(getDisplayPosition(racer.optString("BestPosition")));
            mTimeTitle.setText("Best Time:");
            mTime.setText(TimeUtils.formatLapTime(racer.optString("BestLapTime")));
            mLapTitle.setText("Best Lap:");
            mLap.setText(racer.optString("BestLap"));
        } else {
            mSortImage.setContentDescription("Sorted by position");
            if (style.isLightBackgroundScheme()) {
                mSortImage.setImageResource(R.drawable.racemode_invert);
            } else {
                mSortImage.setImageResource(R.drawable.racemode);
            }
            mPosition.setText(getDisplayPosition(racer.optString("Position")));
            mTimeTitle.setText("Total Time:");
            mTime.setText(TimeUtils.formatLapTime(racer.optString("TotalTime")));
            mLapTitle.setText("Laps:");
            mLap.setText(racer.optString("Laps"));
        }
    }

    /**
     * Replaces only the name label and leaves every other field as it was.
     */
    public void setText(String text) {
        mName.setText(text);
    }

    /**
     * Builds "#Number FirstName LastName", so Number "7", FirstName "Ann", LastName "Lee" gives
     * "#7 Ann Lee". Without a number it gives "Ann Lee", and with all three fields empty it
     * returns "Data unavailable".
     */
    private String getFullName(JSONObject racer) {
        String firstName = racer.optString("FirstName");
        String lastName = racer.optString("LastName");
        String number = racer.optString("Number");

        if (firstName.equals("") && lastName.equals("") && number.equals("")) {
            return "Data unavailable";
        }

        if (number.equals("")) {
            return firstName + " " + lastName;
        } else {
            return "#" + number + " " + firstName + " " + lastName;
        }
    }

    /**
     * Appends an English ordinal suffix chosen by the last character, so "1" gives "1st", "22"
     * gives "22nd", "13" gives "13th" and "4" gives "4th". An empty position returns an empty
     * string.
     */
    private String getDisplayPosition(String position) {
        // Returning early here also keeps the substring below from running on an empty string,
        // where length() - 1 would be -1.
        if (position.equals("")) {
            return "";
        }

        String lastDigit = position.substring(position.length() - 1, position.length());
        // The teens 11, 12 and 13 end in 1, 2 and 3 but take "th", so they are excluded from the
        // st, nd and rd cases.
        if (lastDigit.equals("1") && !position.equals("11")) {
            return position + "st";
        } else if (lastDigit.equals("2") && !position.equals("12")) {
            return position + "nd";
        } else if (lastDigit.equals("3") && !position.equals("13")) {
            return position + "rd";
        } else {
            return position + "th";
        }
    }
}
