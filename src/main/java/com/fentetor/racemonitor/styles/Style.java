/*
 * Holds the style every screen reads, in a singleton created when the class is first loaded. The
 * starting style is LightStyle or DefaultStyle, depending on the light-style setting read through
 * the application context. setStyleKey switches to a CustomStyle loaded for a non-empty key, or
 * returns to the setting-based style for an empty key. The action bar helpers apply the current
 * style's drawables to an ActionBar.
 */
package com.fentetor.racemonitor.styles;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.fentetor.racemonitor.RaceMonitorApplication;
import com.fentetor.racemonitor.utils.SettingsUtils;

public class Style {

    /**
     * Built eagerly, so the constructor reads the application context and the light-style setting
     * at class load.
     */
    private static final Style mInstance = new Style();
    protected String mStyleKey;
    protected IStyle mCurrentStyle;
    /**
     * Created on the first non-empty key and reused; later keys reload into the same object.
     */
    protected CustomStyle mCustomStyle;
    protected String mPackageName;

    private Style() {
        mStyleKey = "";
        mCurrentStyle = getThemeStyle();
        mPackageName = "";

        Log.e("style","initialize style");
    }

    public static Style getInstance() {
        return mInstance;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public static IStyle getStyle() {
        return getInstance().mCurrentStyle;
    }

    private static IStyle getThemeStyle() {
        Context appContext = RaceMonitorApplication.getAppContext();
        if (SettingsUtils.isLightStyle(appContext)) {
            return new LightStyle();
        } else {
            return new DefaultStyle();
        }
    }

    public static void setStyleKey(Context fContext, String styleKey) {
        if (styleKey == null)
            styleKey = "";

        Style instance = getInstance();
        instance.mStyleKey = styleKey;

        // An empty key re-reads the light-style setting, so this is the path by which a changed
        // setting takes effect.
        if (styleKey == null || styleKey.equals("")) {
            instance.mCurrentStyle = getThemeStyle();
            instance.mStyleKey = "";
        } else {
            if (instance.mCustomStyle == null) {
                instance.mCustomStyle = new CustomStyle();
            }
            // mStyleKey was set before loadStyle runs, so if loadStyle throws, the new key is
            // already stored while the current style is still the old one.
            instance.mCustomStyle.loadStyle(fContext, styleKey);
            instance.mCurrentStyle = instance.mCustomStyle;
        }
    }

    public static String getStyleKey() {
        String styleKey = getInstance().mStyleKey;

        if (styleKey == null)
            styleKey = "";

        return styleKey;
    }


    /**
     * Applies the current style's action bar background, picking the
     * tablet, small tablet or phone variant for the device.
     */
    public static void styleActionBar(Context fContext, ActionBar actionBar, Resources resources) {
        if (actionBar == null) {
            return;
        }

        // The small-tablet check is made only for tablets; a phone always gets the plain
        // actionBarBackground.
        if (SettingsUtils.isTabletDevice(fContext)) {
            if (SettingsUtils.isSmallTabletDevice(fContext)) {
                actionBar.setBackgroundDrawable(getStyle().actionBarBackgroundTabletSmall(resources));
            } else {
                actionBar.setBackgroundDrawable(getStyle().actionBarBackgroundTablet(resources));
            }
        } else {
            actionBar.setBackgroundDrawable(getStyle().actionBarBackground(resources));
        }
    }

    public static void styleActionBarWithoutLogo(ActionBar actionBar, Resources resources) {
        if (actionBar == null) {
            return;
        }

        actionBar.setBackgroundDrawable(getStyle().actionBarBackgroundWithoutLogo(resources));
    }
}
