/*
 * On devices that are not tablets, hides the status bar in landscape by setting FLAG_FULLSCREEN
 * and clears that flag in other orientations; tablets are left unchanged.
 */
package com.fentetor.racemonitor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

public class WindowUtils {
	public static void showHideStatusBarForOrientation(Context ctx, Window window) {
		if (!SettingsUtils.isTabletDevice(ctx)) {
			if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			} else {
				window.clearFlags(LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}
}
