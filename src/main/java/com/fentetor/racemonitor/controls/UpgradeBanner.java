/*
 * A banner that inflates upgrade_banner and draws all its children rotated 45 degrees
 * counterclockwise about a fixed point, giving a diagonal strip; only drawing is rotated, while
 * layout and touch areas are left unrotated.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fentetor.racemonitor.R;

public class UpgradeBanner extends RelativeLayout {
    private Context mCtx;

    public UpgradeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCtx = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.upgrade_banner, this);
    }

    @Override
    protected void dispatchDraw(Canvas c) {
        DisplayMetrics metrics = mCtx.getResources().getDisplayMetrics();

        c.save();
        // The pivot is given in dp and scaled to pixels: at density 2.0 it lies at (110, 160) px;
        // save and restore keep the rotation from leaking into later drawing on the canvas.
        c.rotate(-45, 55 * metrics.density, 80 * metrics.density);
        super.dispatchDraw(c);
        c.restore();
    }
}
