/*
 * Paints the header background as a solid colour from the current style's HUD header colour
 * instead of the Header default.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.fentetor.racemonitor.styles.IStyle;
import com.fentetor.racemonitor.styles.Style;

/**
 * Header background view with Style colors
 */
public class HeadsUpDisplayHeader extends Header{

    public HeadsUpDisplayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateBackground(){
        // Style is read on each call, so the colour follows whichever style is current then.
        IStyle style = Style.getStyle();
        setBackgroundDrawable(new ColorDrawable(style.hudHeaderBackgroundColor()));
    }
}
