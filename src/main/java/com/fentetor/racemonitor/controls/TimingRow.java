/*
 * A race timing row view that inflates a phone or tablet layout and colours its text from the
 * shared style in the constructor, then fills its fields from a Competitor and its Session on each
 * setCompetitor call. updateForStatic picks one of two modes: static shows only name, position and
 * category and keeps only the purple overlay current, while non-static shows laps, times, diff and
 * gap. setCompetitor reads the mode stored by updateForStatic, so that call decides how later
 * refreshes behave. A refresh can also replay a short fade on fadeView when the competitor is
 * flagged as updated, and it clears that flag.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.TimingActivity;
import com.fentetor.racemonitor.models.Category;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.models.Session;
import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;
import com.fentetor.racemonitor.utils.LayoutUtils;
import com.fentetor.racemonitor.utils.SettingsUtils;
import com.fentetor.racemonitor.utils.TimeUtils;

public class TimingRow extends RowBase {
    private Context mCtx;
    /**
     * Defaults to false, so a row never passed to updateForStatic takes the non-static path in
     * setCompetitor and fills all stats.
     */
    private Boolean mIsStatic = false;

    public View fadeView;
    public View purpleOverlay;
    public TextView name;
    public TextView category;
    public TextView laps;
    public TextView lapsLabel;
    public TextView lastLapTime;
    public TextView lastLapTimeLabel;
    public TextView bestLap;
    public TextView bestLapLabel;
    public TextView bestTime;
    public TextView bestTimeLabel;
    public TextView diff;
    public TextView diffLabel;
    public TextView gap;
    public TextView gapLabel;
    public TextView tabletAdditionalData;
    public TextView additionalData;
    public TextView nationality;
    public TextView racePosition;

    public TimingRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // LayoutUtils chooses between the phone and tablet layouts; only tabletAdditionalData,
        // additionalData and nationality are null-checked, so every other id looked up below must
        // exist in both layouts or the casts and setTextColor calls throw.
        inflater.inflate(LayoutUtils.GetLayoutForDeviceType(getContext(), R.layout.timing_row, R.layout.tablet_timing_row), this);

        fadeView = findViewById(R.id.fadeView);
        purpleOverlay = findViewById(R.id.purpleOverlay);
        name = (TextView) findViewById(R.id.txtName);
        category = (TextView) findViewById(R.id.txtCategory);
        racePosition = (TextView) findViewById(R.id.txtPosition);
        laps = (TextView) findViewById(R.id.txtLaps);
        lapsLabel = (TextView) findViewById(R.id.lblLaps);
        lastLapTime = (TextView) findViewById(R.id.txtLastTime);
        lastLapTimeLabel = (TextView) findViewById(R.id.lblLastTime);
        bestLap = (TextView) findViewById(R.id.txtBestLap);
        bestLapLabel = (TextView) findViewById(R.id.lblBestLap);
        bestTime = (TextView) findViewById(R.id.txtBestTime);
        bestTimeLabel = (TextView) findViewById(R.id.lblBestTime);
        diff = (TextView) findViewById(R.id.txtDiff);
        diffLabel = (TextView) findViewById(R.id.lblDiff);
        gap = (TextView) findViewById(R.id.txtGap);
        gapLabel = (TextView) findViewById(R.id.lblGap);
        tabletAdditionalData = (TextView) findViewById(R.id.txtTabletAdditionalData);
        additionalData = (TextView) findViewById(R.id.txtAdditionalData);
        nationality = (TextView) findViewById(R.id.txtNationality);

        // Values use the primary colour list and labels plus category use the secondary one;
        // setCompetitor later switches the four lap fields between primary and best-time colours.
        IStyle style = Style.getStyle();

        name.setTextColor(style.primaryFontColorStateList());
        racePosition.setTextColor(style.primaryFontColorStateList());
        laps.setTextColor(style.primaryFontColorStateList());
        lastLapTime.setTextColor(style.primaryFontColorStateList());
        bestLap.setTextColor(style.primaryFontColorStateList());
        bestTime.setTextColor(style.primaryFontColorStateList());
        diff.setTextColor(style.primaryFontColorStateList());
        gap.setTextColor(style.primaryFontColorStateList());
        if(tabletAdditionalData != null)
            tabletAdditionalData.setTextColor(style.primaryFontColorStateList());
        if(additionalData != null)
            additionalData.setTextColor(style.primaryFontColorStateList());
        if(nationality != null)
            nationality.setTextColor(style.primaryFontColorStateList());

        category.setTextColor(style.secondaryFontColorStateList());
        lapsLabel.setTextColor(style.secondaryFontColorStateList());
        lastLapTimeLabel.setTextColor(style.secondaryFontColorStateList());
        bestLapLabel.setTextColor(style.secondaryFontColorStateList());
        bestTimeLabel.setTextColor(style.secondaryFontColorStateList());
        diffLabel.setTextColor(style.secondaryFontColorStateList());
        gapLabel.setTextColor(style.secondaryFontColorStateList());
    }

    /**
     * Only delegates to the superclass and swallows any Throwable it throws.
     */
    protected void finalize() {
        try {
            super.finalize();
        }
        catch (Throwable e) { }
    }

    /**
     * Stores the mode for later setCompetitor calls and flips two groups of views in opposite
     * directions.
     */
    public void updateForStatic(boolean isStatic) {
        mIsStatic = isStatic;

        // INVISIBLE rather than GONE keeps each view's space, so the row keeps its layout when the
        // mode changes.
        int visibilityForName = isStatic ? View.VISIBLE : View.INVISIBLE;
        int visibilityForStats = isStatic ? View.INVISIBLE : View.VISIBLE;

        name.setVisibility(visibilityForName);
        racePosition.setVisibility(visibilityForName);
        category.setVisibility(visibilityForName);

        lapsLabel.setVisibility(visibilityForStats);
        laps.setVisibility(visibilityForStats);
        lastLapTimeLabel.setVisibility(visibilityForStats);
        lastLapTime.setVisibility(visibilityForStats);
        bestLapLabel.setVisibility(visibilityForStats);
        bestLap.setVisibility(visibilityForStats);
        bestTimeLabel.setVisibility(visibilityForStats);
        bestTime.setVisibility(visibilityForStats);
        diffLabel.setVisibility(visibilityForStats);
        diff.setVisibility(visibilityForStats);
        gapLabel.setVisibility(visibilityForStats);
        gap.setVisibility(visibilityForStats);

        // Only the non-static mode resets the background to fully transparent; static mode keeps
        // whatever background the row already has.
        if(!isStatic)
            setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
    }

    public void setCompetitor(Competitor competitor, Session session) {
        // sort mode 2 ranks by best lap
        if(session.sortMode == TimingActivity.SORT_MODE_QUALIFYING)
            racePosition.setText(competitor.bestPosition);
        else
            racePosition.setText(competitor.position);

        // Position uses bestPosition in qualifying sort mode and position otherwise, then name
        // follows; both run in either mode.
        name.setText(competitor.getFullName());

        // A category label appears only when the id is non-empty, the session has more than one
        // category and knows this id; with a single category, or an unknown id, the label is
        // blanked so a reused row shows no stale text.
        if(!competitor.category.equals("") && session.getSizeOfCategories() > 1 && session.categoriesContainsID(competitor.category)) {
            Category c = session.getCategoryForId(competitor.category);
            if(c != null)
                category.setText(c.description);
            else
                category.setText("");
        }
        else {
            category.setText("");
        }

        // Laps, times, colours, extra data, diff and gap are refreshed only in non-static mode.
        if(!mIsStatic) {
            laps.setText(competitor.laps);

            lastLapTime.setText(TimeUtils.formatLapTime(competitor.lastLapTime));
            // A best lap of "0" is shown as an empty field rather than a lap number.
            if(competitor.bestLap.equals("0"))
                bestLap.setText("");
            else
                bestLap.setText(competitor.bestLap);
            bestTime.setText(TimeUtils.formatLapTime(competitor.bestTime));

            IStyle style = Style.getStyle();
            Boolean inBestTimeMode = false;

            // Best-time mode means the best lap number equals the lap count, so the latest lap was
            // the best: laps "12" with bestLap "12" turns on the highlight, while bestLap "9" or
            // "0" does not.
            if(!competitor.bestLap.equals("0") && competitor.bestLap.equals(competitor.laps)) {
                inBestTimeMode = true;
                laps.setTextColor(style.fontColorStateListForBestTime());
                lastLapTime.setTextColor(style.fontColorStateListForBestTime());
                bestLap.setTextColor(style.fontColorStateListForBestTime());
                bestTime.setTextColor(style.fontColorStateListForBestTime());

                if(SettingsUtils.isTabletDevice(mCtx)) {
                    // On tablets the overlay marks only the competitor whose best position is "1";
                    // any other best-time row hides it.
                    if(competitor.bestPosition.equals("1")) {
                        purpleOverlay.setBackgroundColor(style.purpleLapColor());
                        purpleOverlay.setVisibility(View.VISIBLE);
                    } else {
                        purpleOverlay.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else {
                // Because the same row is refreshed repeatedly, this branch restores the overlay
                // and primary colours that an earlier best-time refresh may have changed.
                if(SettingsUtils.isTabletDevice(mCtx)) {
                    purpleOverlay.setVisibility(View.INVISIBLE);
                }
                laps.setTextColor(style.primaryFontColorStateList());
                lastLapTime.setTextColor(style.primaryFontColorStateList());
                bestLap.setTextColor(style.primaryFontColorStateList());
                bestTime.setTextColor(style.primaryFontColorStateList());
            }

            // Only bestLap's typeface is checked, by identity against DEFAULT_BOLD, and the four
            // fields always change together, so the typefaces are set only when the state actually
            // changes.
            if(style.boldBestLap()) {
                Boolean isBold = bestLap.getTypeface() == Typeface.DEFAULT_BOLD;
                if(inBestTimeMode && !isBold) {
                    bestLap.setTypeface(Typeface.DEFAULT_BOLD);
                    bestTime.setTypeface(Typeface.DEFAULT_BOLD);
                    laps.setTypeface(Typeface.DEFAULT_BOLD);
                    lastLapTime.setTypeface(Typeface.DEFAULT_BOLD);
                }
                else if(!inBestTimeMode && isBold) {
                    bestLap.setTypeface(Typeface.DEFAULT);
                    bestTime.setTypeface(Typeface.DEFAULT);
                    laps.setTypeface(Typeface.DEFAULT);
                    lastLapTime.setTypeface(Typeface.DEFAULT);
                }
            }

            // On tablets nationality and additional data share one field: both present gives "A /
            // B", one present gives that one alone, and neither gives an empty string.
            if(SettingsUtils.isTabletDevice(mCtx) && tabletAdditionalData != null) {
                if(!competitor.nationality.equals("") && !competitor.additionalData.equals(""))
                    tabletAdditionalData.setText(competitor.nationality + " / " + competitor.additionalData);
                else if(!competitor.nationality.equals(""))
                    tabletAdditionalData.setText(competitor.nationality);
                else if(!competitor.additionalData.equals(""))
                    tabletAdditionalData.setText(competitor.additionalData);
                else
                    tabletAdditionalData.setText("");
            } else {
                // Other devices, or a tablet layout without the combined field, fill the separate
                // views where the layout has them.
                if(additionalData != null)
                    additionalData.setText(competitor.additionalData);
                if(nationality != null)
                    nationality.setText(competitor.nationality);
            }

            // Diff and gap are made visible again on every non-static refresh and take their text
            // from the session.
            diffLabel.setVisibility(View.VISIBLE);
            diff.setVisibility(View.VISIBLE);
            diff.setText(session.getDiffForCompetitor(competitor));

            gapLabel.setVisibility(View.VISIBLE);
            gap.setVisibility(View.VISIBLE);
            gap.setText(session.getGapForCompetitor(competitor));
        } else {
            // Static mode uses the same best-lap test as above but shows the purple overlay
            // without checking the device type.
            IStyle style = Style.getStyle();
            if(!competitor.bestLap.equals("0") && competitor.bestLap.equals(competitor.laps)) {
                if(competitor.bestPosition.equals("1")) {
                    purpleOverlay.setBackgroundColor(style.purpleLapColor());
                    purpleOverlay.setVisibility(View.VISIBLE);
                } else {
                    purpleOverlay.setVisibility(View.INVISIBLE);
                }
            } else {
                purpleOverlay.setVisibility(View.INVISIBLE);
            }
        }

        // The fade runs for an updated competitor when the row is static or the device is a
        // tablet; on other devices the flag is left set.
        if((mIsStatic && competitor.dataUpdated) || (SettingsUtils.isTabletDevice(mCtx) && competitor.dataUpdated)) {
            AnimationSet animSet = new AnimationSet(true);
            // Fades from fully opaque to transparent over 500 ms.
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animSet.addAnimation(animation);

            fadeView.setAnimation(animation);

            // Clearing the flag stops the same update from fading again on the next refresh.
            competitor.dataUpdated = false;
        }
    }
}
