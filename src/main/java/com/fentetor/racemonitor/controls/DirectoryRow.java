/*
 * Directory list row that inflates directory_row and fills its name, track, times, live badge and
 * race image from a race JSON object. It can also show a single plain text line instead. Colours
 * and the live badge image are read from Style once, in the constructor. setRace sets the state of
 * every view on each call, and setText blanks the other fields for rows that are not races.
 */
package com.fentetor.racemonitor.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.RemoteImageView;

import org.json.JSONObject;

public class DirectoryRow extends RowBase {

    TextView mName;
    TextView mTrack;
    TextView mTimes;
    ImageView mLiveImage;
    RemoteImageView mRaceImage;
    /**
     * Kept so setRace can pass it to RemoteImageView.setImageURI; the cast there requires the row
     * to have been built with an Activity context.
     */
    private Context mCtx;

    public DirectoryRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;

        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.directory_row, this, true);

        mName = (TextView) findViewById(R.id.name_label);
        mTrack = (TextView) findViewById(R.id.track_label);
        mTimes = (TextView) findViewById(R.id.times_label);
        mLiveImage = (ImageView) findViewById(R.id.live_image);
        mRaceImage = (RemoteImageView) findViewById(R.id.race_image);
        // The row starts with no race image until setRace loads one.
        mRaceImage.setImageDrawable(null);

        IStyle st = Style.getStyle();

        mName.setTextColor(st.primaryFontColorStateList());
        mTrack.setTextColor(st.secondaryFontColorStateList());
        mTimes.setTextColor(st.secondaryFontColorStateList());
        mLiveImage.setImageDrawable(st.liveImage(getResources()));

    }

    public void hideImage() {
        mRaceImage.setVisibility(View.INVISIBLE);
        mRaceImage.setImageDrawable(null);
    }

    public void setRace(JSONObject item, Boolean active) {
        mRaceImage.setImageURI(null);

        // The live badge shows only when active is true and the item's ReceivingData is true. A
        // missing ReceivingData counts as false, so active true with no key hides the badge.
        // active must not be null, because unboxing it would throw.
        if (active) {
            if (item.optBoolean("ReceivingData", false))
                mLiveImage.setVisibility(View.VISIBLE);
            else
                mLiveImage.setVisibility(View.INVISIBLE);
        } else {
            mLiveImage.setVisibility(View.INVISIBLE);
        }

        mName.setText(item.optString("Name"));

        String track = item.optString("Track");

        // optString returns "" for a missing Track, and GONE then hides the label and frees its
        // space. Otherwise a Track of "Oval" shows as "@ Oval".
        if (!track.equals("")) {
            mTrack.setText("@ " + item.optString("Track"));
            mTrack.setVisibility(View.VISIBLE);
        } else {
            mTrack.setVisibility(View.GONE);
        }

        String url = item.optString("ImageUrl");

        // The image loads only when ImageUrl is not the literal text "null". Otherwise it is
        // hidden with INVISIBLE, so the row layout keeps its space.
        if (!url.equals("null")) {
            mRaceImage.setImageURI((Activity) mCtx, url);
            mRaceImage.setVisibility(View.VISIBLE);
        } else {
            mRaceImage.setVisibility(View.INVISIBLE);
        }

        // A missing genTimes leaves the times label empty.
        mTimes.setText(item.optString("genTimes", ""));
    }

    /**
     * Reuses the row for a plain message: the name label shows the text, the badge and the image
     * are hidden, and track and times are blanked.
     */
    public void setText(String text) {
        mName.setText(text);
        mLiveImage.setVisibility(View.INVISIBLE);
        mRaceImage.setVisibility(View.INVISIBLE);
        mTrack.setText("");
        mTimes.setText("");
    }
}
