/*
 * Solid color drawable using the current style's cell background color, which stays fixed after
 * construction.
 */
package com.fentetor.racemonitor.controls.drawable;

import android.graphics.drawable.ColorDrawable;

import com.fentetor.racemonitor.styles.Style;

public class RowDrawable extends ColorDrawable {

    public RowDrawable(){
        super(Style.getStyle().cellBackgroundColor());
    }
}
