/*
 * Picks one of two layout ids: the tablet one only for a tablet on an Android version below 14
 * (ICS), otherwise the phone one.
 */
package com.fentetor.racemonitor.utils;

import android.content.Context;
import android.os.Build;

public class LayoutUtils {

    public static int GetLayoutForDeviceType(Context fContext, int phoneLayout, int tabletLayout) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) && SettingsUtils.isTabletDevice(fContext)) {
            // pre-ICS tablets use the tablet layout
        } else {
                return phoneLayout;
        }

        return tabletLayout;
    }
}
