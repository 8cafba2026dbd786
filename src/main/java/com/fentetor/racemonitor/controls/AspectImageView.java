/*
 * An ImageView that crops an oversized drawable by giving itself negative left or top padding.
 * onDraw computes that padding from the drawable's intrinsic size and the view's current size,
 * then runs the normal ImageView drawing.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectImageView extends ImageView {

	public AspectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    // FIT_END aligns the scaled image to the end edges of the padded area.
	    setScaleType(ScaleType.FIT_END);

	    int width = this.getWidth();
	    int height = this.getHeight();

	    int x = 0;
	    int y = 0;
	    
	    if (width < height)
	    {
	        x = (height - width) * (-1);
	    }
	    else if (width > height)
	    {
	        y = (width - height) * (-1);
	    }

	    this.setPadding(x, y, 0, 0);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
	    if (this.getDrawable() == null) {
	        super.onDraw(canvas);
	        return;
	    }

	    int intrinsicWidth = this.getDrawable().getIntrinsicWidth();
	    int intrinsicHeight = this.getDrawable().getIntrinsicHeight();
	    int width = this.getWidth();
	    int height = this.getHeight();
	    int x=0;
	    int y=0;

	    double ai = (double)intrinsicWidth/(double)intrinsicHeight;
	    double av = (double)width/(double)height;
	    
	    // Shift the image with negative padding so its overflow is cropped
	    if (intrinsicWidth > width && intrinsicHeight > height) {
	        // Both dimensions are larger here. For example, an 800x600 drawable in a 400x300 view
	        // has equal ratios, so av > ai fails and x becomes -400.
	        if (av > ai)
	        {
	            // scale to width
	            y = (intrinsicHeight - height) * (-1);
	        }
	        else
	        {
	            // scale to height
	            x = (intrinsicWidth - width) * (-1);
	        }

	    }
	    else if (intrinsicWidth >= width && intrinsicHeight <= height) {
	        if (intrinsicHeight < height || intrinsicWidth > width)
	        {
	            x = (intrinsicWidth - width + (height - intrinsicHeight)) * (-1);

	            if (x > 0)
	            {
	                y = x * (-1);
	                x = 0;
	            }
	        }
	    }
	    else {
	        // Traced example: a 350x50 drawable in a 400x300 view gives y = -(50 - 300 + 400 -
	        // 350) = 200. That value is positive, so it moves to x = -200 and y becomes 0.
	        y = (intrinsicHeight - height + (width - intrinsicWidth)) * (-1);

	        if (y > 0)
	        {
	            x = y * (-1);
	            y = 0;
	        }
	    }

	    this.setPadding(x, y, 0, 0);
	    
	    super.onDraw(canvas);
	}
}
