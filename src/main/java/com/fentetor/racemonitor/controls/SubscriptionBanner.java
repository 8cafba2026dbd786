/*
 * A banner layout whose child views are all drawn rotated 45 degrees counterclockwise about a
 * fixed point, giving a diagonal banner. Only drawing is rotated: layout and measurement still use
 * the unrotated bounds.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;

public class SubscriptionBanner extends RelativeLayout {
    private Context mCtx;

    public SubscriptionBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        LayoutInflater vi = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        (vi).inflate(R.layout.subscription_banner, this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        DisplayMetrics metrics = mCtx.getResources().getDisplayMetrics();

        // The canvas is saved first so that restore() removes the rotation once the children are
        // drawn, keeping it from affecting later drawing.
        canvas.save();
        // The pivot is given in dp and scaled by screen density, so at density 2.0 it lands at
        // (110, 160) pixels; a negative angle turns the canvas counterclockwise.
        canvas.rotate(-45, 55 * metrics.density, 80 * metrics.density);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
