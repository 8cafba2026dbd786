/*
 * Heads-up panel that inflates heads_up_ahead_behind and drives two AheadBehind views, only one of
 * them flagged as ahead. Its two public methods forward their arguments unchanged to both views,
 * ahead first. Its background colour is read from Style once, at construction.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.models.Competitor;
import com.fentetor.racemonitor.models.Session;
import com.fentetor.racemonitor.styles.Style;

public class HeadsUpAheadBehind extends RelativeLayout {
    private Context mCtx;
    private AheadBehind mAhead;
    private AheadBehind mBehind;

    public HeadsUpAheadBehind(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;

        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.heads_up_ahead_behind, this, true);

        mAhead = (AheadBehind) findViewById(R.id.ahead);
        // Only the ahead view has isAhead set true here; the behind view keeps that field's
        // default.
        mAhead.isAhead = true;

        mBehind = (AheadBehind) findViewById(R.id.behind);

        // Set only here, so a later change of Style does not recolour this panel.
        setBackgroundColor(Style.getStyle().darkBackgroundColor());

    }

    public void setCompetitor(Competitor competitor, Session session) {
        mAhead.setCompetitor(competitor, session);
        mBehind.setCompetitor(competitor, session);
    }

    public void updateDisplay(Session session) {
        mAhead.updateDisplay(session);
        mBehind.updateDisplay(session);
    }

}
