/*
 * Solid color drawable filled with the current style's table separator color, read once when it is
 * constructed.
 */
package com.fentetor.racemonitor.controls.drawable;

import android.graphics.drawable.ColorDrawable;

import com.fentetor.racemonitor.styles.Style;

public class DividerDrawable extends ColorDrawable {

    public DividerDrawable(){
        super(Style.getStyle().tableSeparatorColor());
    }
}
