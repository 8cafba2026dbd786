package com.fentetor.racemonitor.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The timing screen's header: child 0 is the race status, child 1 the sponsor. The activity flips
 * between them; it never flips on its own.
 */
public class TimingHeaderViewFlipper extends ViewFlipper {
	public TimingHeaderViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
