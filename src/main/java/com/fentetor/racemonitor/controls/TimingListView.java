/*
 * A ListView whose measuring never lets an exception escape. If the normal measure pass throws,
 * the view reports its suggested minimum width and height instead.
 */
package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TimingListView extends ListView {
    public TimingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch(Exception ex){
            // onMeasure must call setMeasuredDimension before it returns, or Android throws
            // IllegalStateException, so the fallback path sets the minimum size here.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }
}
