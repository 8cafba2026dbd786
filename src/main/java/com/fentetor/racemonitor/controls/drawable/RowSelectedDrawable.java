/*
 * Gradient drawable whose top and bottom stops are both the style's selected-cell color, so it
 * draws as a flat fill.
 */
package com.fentetor.racemonitor.controls.drawable;

import android.graphics.drawable.GradientDrawable;

import com.fentetor.racemonitor.styles.Style;

public class RowSelectedDrawable extends GradientDrawable {

    public RowSelectedDrawable(){
        // The gradient constructor needs a color array, so the same color is given twice.
        super(Orientation.TOP_BOTTOM,
                new int[]{Style.getStyle().cellSelectedColor(),
                        Style.getStyle().cellSelectedColor()});
    }
}
