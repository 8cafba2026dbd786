/*
 * A RelativeLayout subclass that adds nothing beyond a constructor taking only a Context.
 */
package com.fentetor.racemonitor;

import android.content.Context;
import android.widget.RelativeLayout;

public class DetailLayout extends RelativeLayout {

	public DetailLayout(Context context) {
		super(context);
	}
}
