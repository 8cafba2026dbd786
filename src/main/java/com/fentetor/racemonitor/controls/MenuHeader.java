/*
 * Menu variant of Header that replaces both styling hooks with fixed colors: an opaque black
 * background, with alpha FF in 0xFF000000, and white title text, whatever the current Style is.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

public class MenuHeader extends Header
{
    public MenuHeader(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    @Override
    public void updateBackground()
    {
        setBackgroundDrawable(new ColorDrawable(0xFF000000));
    }
    
    @Override
    public void updateTextStyle()
    {
        mTitle.setTextColor(Color.WHITE);
    }
}
