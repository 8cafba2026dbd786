/*
 * Solid color drawable using the current style's highlight color, captured once when the drawable
 * is constructed.
 */
package com.fentetor.racemonitor.controls.drawable;

import android.graphics.drawable.ColorDrawable;

import com.fentetor.racemonitor.styles.Style;

public class HighlightDrawable extends ColorDrawable {

    public HighlightDrawable(){
        super(Style.getStyle().highlightColor());
    }
}
