/*
 * Base class for the list rows, managing their background. By default the row shows
 * RowSelectedDrawable while pressed and RowDrawable at all other times; setSelectable(false) swaps
 * this for a plain RowDrawable that gives no pressed feedback.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.controls.drawable.RowDrawable;
import com.fentetor.racemonitor.controls.drawable.RowSelectedDrawable;

public class RowBase extends RelativeLayout {

    private Boolean mSelectable;

    public RowBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every subclass runs this through its super call, so rows start out selectable until
        // setSelectable(false) is called.
        setSelectableBackground();
    }

    /**
     * selectable is unboxed for the test, so passing null throws a NullPointerException.
     */
    public void setSelectable(Boolean selectable) {
        mSelectable = selectable;

        if (selectable) {
            setSelectableBackground();
        } else {
            setNonSelectableBackground();
        }
    }

    private void setSelectableBackground() {
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last, or the pressed drawable would never be shown.
        states.addState(new int[] { android.R.attr.state_pressed }, new RowSelectedDrawable());
        states.addState(new int[] { }, new RowDrawable());
        setBackgroundDrawable(states);
    }

    private void setNonSelectableBackground() {
        setBackgroundDrawable(new RowDrawable());
    }
}
