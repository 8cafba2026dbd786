/*
 * Hands every message this Handler receives straight to the TimingActivity given at construction.
 */
package com.fentetor.racemonitor;

import android.os.Handler;
import android.os.Message;

public class TimingHandler extends Handler {

	private TimingActivity mTiming;

	public TimingHandler(TimingActivity timing) {
		mTiming = timing;
	}
	
   @Override
   public void handleMessage(Message msg) {
	   mTiming.handleMessage(msg);
   }
}
