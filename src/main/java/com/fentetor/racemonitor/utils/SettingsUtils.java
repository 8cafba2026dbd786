/*
 * Stores and reads app settings in one private SharedPreferences file named by PREFS_NAME, and
 * answers a few device questions from Build constants and resources. Each getter opens that file
 * and returns the stored value or a fixed default. Each setter writes through an Editor and calls
 * commit(), so the value is on disk before the method returns. Hint counters live under
 * HINT_PREFIX plus the caller's key, and shouldHint both reads and advances them. setIsPlus also
 * sends a package-scoped broadcast when the flag becomes true.
 */
package com.fentetor.racemonitor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.fentetor.racemonitor.R;

import java.lang.reflect.Method;
import java.util.UUID;

public class SettingsUtils {
	/**
	 * Keys for the last section shown; setLastSection writes all three together, and three
	 * separate getters read them back.
	 */
	private static final String LAST_SECTION_ID = "lastsectionid";
	private static final String LAST_SECTION_TITLE = "lastsectiontitle";
	private static final String LAST_SECTION_STYLE = "lastsectionstyle";

	private static final String DEVICEID_KEY = "deviceid";
	private static final String APID_KEY = "apid";
	private static final String LIGHT_STYLE_KEY = "islightstyle";
	private static final String ALWAYS_DISPLAY_FREE_KEY = "alwaysdisplayfree";
	private static final String RMPLUS_KEY = "rmplus";

	/**
	 * Prepended to each hint key, so the key "showMenu" is stored as "shouldHint_showMenu".
	 */
	private static final String HINT_PREFIX = "shouldHint_";

	public static String getAPIHost() {
		// The system property points the app at another API server, such as a local one.
		return System.getProperty("racemonitor.apiHost", "https://"+"api.service.example");
	}

    public static Boolean supportsC2DM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static Boolean supportsAlpha() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
	
	private static final String PREFS_NAME = "com.fentetor.racemonitor.prefs";
	
	public static String getAPIToken() {
		return "YOUR_API_TOKEN";
	}
	
	/**
	 * Returns an ID that stays the same for this install: the first call, or any call after a
	 * blank value was stored, generates a random UUID and commits it, and later calls return that
	 * stored string.
	 */
	public static String getDeviceID(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		String deviceID = prefs.getString(DEVICEID_KEY, null);
		if (deviceID == null || deviceID.trim().equals("")) {
			deviceID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(DEVICEID_KEY, deviceID);
			editor.commit();
		}
		return deviceID;
	}
	
	/**
	 * Returns null both when nothing was stored and when the stored value is empty or only
	 * whitespace, so callers test for null alone.
	 */
	public static String getAPID(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		String apID = prefs.getString(APID_KEY, null);
		if (apID != null && apID.trim().equals("")) {
			apID = null;
		}
		return apID;
	}
	
	/**
	 * Stores the value as given; under the SharedPreferences.Editor contract a null value removes
	 * the key, and getAPID then returns null.
	 */
	public static void setAPID(Context ctx, String apID) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APID_KEY, apID);
		editor.commit();
	}

    /**
     * Defaults to false until setIsLightStyle stores true.
     */
    public static Boolean isLightStyle(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Boolean lightTheme = prefs.getBoolean(LIGHT_STYLE_KEY, false);
        return lightTheme;
    }

	public static void setIsLightStyle(Context ctx, boolean isLight) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(LIGHT_STYLE_KEY, isLight);
		editor.commit();
	}

    /**
     * A device is a tablet when the isTablet resource is true. Otherwise, on API 11 and above, it
     * asks Configuration.isLayoutSizeAtLeast whether the screen is at least xlarge. Below API 11
     * it returns false.
     */
    public static boolean isTabletDevice(Context ctx) {
        if (ctx.getResources().getBoolean(R.bool.isTablet)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Configuration config = ctx.getResources().getConfiguration();
            try {
                // Looked up by reflection; fail gracefully if it is not available
                Method method = config.getClass().getMethod("isLayoutSizeAtLeast", int.class);
                return (Boolean)method.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * isSmallTablet is read only after isTabletDevice returns true, so a device that fails the
     * tablet test returns false whatever isSmallTablet says.
     */
    public static boolean isSmallTabletDevice(Context ctx) {
        if (!isTabletDevice(ctx)) {
            return false;
        }
        return ctx.getResources().getBoolean(R.bool.isSmallTablet);
    }
	
	public static boolean alwaysDisplayFreeRaces(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Boolean alwaysDisplayFree = prefs.getBoolean(ALWAYS_DISPLAY_FREE_KEY, false);		
		return alwaysDisplayFree;
	}
	
	public static void setAlwaysDisplayFreeRaces(Context ctx, Boolean alwaysDisplayFree) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ALWAYS_DISPLAY_FREE_KEY, alwaysDisplayFree);
        editor.commit();
	}
	
	public static boolean isPlus(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		Boolean isPlus = prefs.getBoolean(RMPLUS_KEY, false);
		return isPlus;
	}
	
	/**
	 * Commits the flag first and only then broadcasts, so receivers that call isPlus see the new
	 * value; storing false sends no broadcast.
	 */
	public static void setIsPlus(Context ctx, Boolean isPlus) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RMPLUS_KEY, isPlus);
        editor.commit();
		if (isPlus) {
			Intent i = new Intent("com.fentetor.racemonitor.upgradeSuccessful");
			i.setPackage("com.fentetor.racemonitor");
			ctx.sendBroadcast(i);
		}
	}

	/**
	 * Returns true and records one more showing while the hint is under its limit: "showMenu"
	 * shows once (count 0 only), and any other key five times (counts 0 to 4). Example: a stored
	 * count of 4 returns true and becomes 5, and the next call sees 5 and returns false. key must
	 * not be null, since it is compared with equals.
	 */
	public static boolean shouldHint(Context ctx, String key) {
		int numPrevious = getHintCount(ctx, key);
		if (key.equals("showMenu")) {
			if (numPrevious < 1) {
				incrementHintCount(ctx, key);
				return true;
			}
		} else if (numPrevious <= 4) {
			incrementHintCount(ctx, key);
			return true;
		}
		return false;
	}
	
	public static int getHintCount(Context ctx, String key) {
		String _key = HINT_PREFIX+ key;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		int numPrevious = prefs.getInt(_key, 0);
		return numPrevious;
	}
	
	/**
	 * Reads the count and writes count plus one in two separate steps; a missing key reads as 0,
	 * so the first increment stores 1.
	 */
	public static void incrementHintCount(Context ctx, String key) {
		String _key = HINT_PREFIX+ key;
		
		int newCount = getHintCount(ctx, key) + 1;
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(_key, newCount);
        editor.commit();
	}
	
	/**
	 * The prefix test is case-sensitive and keeps the maker from appearing twice: maker "maker"
	 * with model "maker M1" gives "Maker M1", and with model "M1" gives "Maker M1".
	 */
	public static String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Upper-cases only the first character and leaves the rest unchanged; null or empty input
	 * gives an empty string.
	 */
	private static String capitalize(String str) {
	    if (str == null || str.length() == 0) {
            return "";
        }
	    char first = str.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return str;
	    } else {
	        return Character.toUpperCase(first) + str.substring(1);
	    }
	}
	
	/**
	 * With no prior setLastSection call, the three getters return ID 0, a fixed title and an empty
	 * style.
	 */
	public static int getLastSectionID(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int lastSectionID = prefs.getInt(LAST_SECTION_ID, 0);
		
		return lastSectionID;
	}
	
	public static String getLastSectionTitle(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String lastSectionTitle = prefs.getString(LAST_SECTION_TITLE, "Race Monitor");
		
		return lastSectionTitle;
	}
	
	public static String getLastSectionStyle(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String lastSectionStyle = prefs.getString(LAST_SECTION_STYLE, "");
		
		return lastSectionStyle;
	}
	
	/**
	 * All three values go into one Editor and one commit, so they are stored together.
	 */
	public static void setLastSection(Context ctx, int lastSectionID, String lastSectionTitle, String lastSectionStyle) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(LAST_SECTION_ID, lastSectionID);
		editor.putString(LAST_SECTION_TITLE, lastSectionTitle);
		editor.putString(LAST_SECTION_STYLE, lastSectionStyle);
        editor.commit();
	}
}
