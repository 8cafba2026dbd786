/*
 * Theme-specific style that overrides DefaultStyle values with entries read from a bundled JSON
 * asset. loadStyle parses styles.v1.json once per instance, keeps the parsed object, and copies
 * the chosen theme's entries into the mStyle string table. Each override looks up its key in
 * mStyle and parses the value as a color, boolean, float, string or drawable resource name. When
 * the key is absent, it returns the DefaultStyle value. Until loadStyle has run successfully,
 * mStyle is empty and every override falls back to DefaultStyle.
 */
package com.fentetor.racemonitor.styles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.fentetor.racemonitor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomStyle extends DefaultStyle
{
    /**
     * Holds the whole parsed file. It stays null until a load succeeds, and later calls with
     * another theme reuse it without reading the asset again.
     */
    private JSONObject mStyles = null;

    private String mStyleKey = "";
    /**
     * Holds the current theme's values as strings, exactly as optString produced them; the getters
     * parse them on each call.
     */
    public Hashtable<String, String> mStyle = new Hashtable<String, String>();

    public void loadStyle(Context context, String theme)
    {
        // Load the style definitions.
        if (mStyles == null)
        {
            // Any IOException or JSONException is printed and swallowed, which leaves mStyles null
            // and makes the method return early.
            try
            {
                InputStream inputStream = context.getAssets().open("styles.v1.json");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                String receiveString = "";

                // readLine strips line terminators, so the lines are joined without newlines; JSON
                // needs none between tokens.
                while ((line = bufferedReader.readLine()) != null)
                {
                    receiveString += line;
                }
                bufferedReader.close();

                if (receiveString.indexOf("{") > 0)
                    receiveString = receiveString.substring(receiveString.indexOf("{"));

                mStyles = new JSONObject(receiveString.trim());
            }
            catch (IOException e) { e.printStackTrace(); }
            catch (JSONException e) { e.printStackTrace(); }
        }

        // When the file could not be loaded, this returns before mStyleKey or mStyle changes, so
        // the previous theme's values stay in effect.
        if (mStyles == null)
            return;

        mStyleKey = theme;

        // Move the configuration values for this style over.
        mStyle.clear();
        // optJSONObject returns null both when the theme key is missing and when its value is not
        // a JSON object.
        JSONObject jsonObject = mStyles.optJSONObject(mStyleKey);
        // A theme missing from the file leaves mStyle empty, so every value falls back to
        // DefaultStyle.
        if (jsonObject == null)
            return;
        // optString turns non-string values into text, for example true into "true" and 0.5 into
        // "0.5", which the typed getters parse back.
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); )
        {
            String key = it.next();
            mStyle.put(key, jsonObject.optString(key));
        }
    }

    public String getStyleKey()
    {
        return mStyleKey;
    }

    // Property overrides
    public Boolean isCustomStyle() { return true; }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; any other stored value
     * gives false, not the default.
     */
    public Boolean boldBestLap() { return getBooleanForKey("boldBestLap", super.boldBestLap()); }
    public Boolean displayTitle() { return getBooleanForKey("displayTitle", super.displayTitle()); }
    public Boolean displayDirectConnect() { return getBooleanForKey("displayDirectConnect", super.displayDirectConnect()); }
    public Boolean isLightBackgroundScheme() { return getBooleanForKey("isLightBackgroundScheme", super.isLightBackgroundScheme()); }

    /**
     * Only the name "theme_scca", in any letter case, maps to a style resource; any other name
     * falls back to DefaultStyle's -1.
     */
    public int theme(Resources resources)
    {
        if (mStyle.containsKey("theme"))
        {
            String themeName = mStyle.get("theme");

            if (themeName.equalsIgnoreCase("theme_scca"))
                return R.style.Theme_SCCA;
        }

        return super.theme(resources);
    }

    public int highlightColor() { return getColorForKey("highlightColor", super.highlightColor()); }

    public int cellBackgroundColor() { return getColorForKey("cellBackgroundColor", super.cellBackgroundColor()); }
    public int cellSelectedColor() { return getColorForKey("cellSelectedColor", super.cellSelectedColor()); }
    public int tableSeparatorColor() { return getColorForKey("tableSeparatorColor", super.tableSeparatorColor()); }
    /**
     * Looks up the key "headerBackgroundColor", not a key named after this method.
     */
    public int tableHeaderBackgroundColor() { return getColorForKey("headerBackgroundColor", super.tableHeaderBackgroundColor()); }
    public int tableHeaderTextColor() { return getColorForKey("tableHeaderTextColor", super.tableHeaderTextColor()); }
    public int hudHeaderBackgroundColor() { return getColorForKey("hudHeaderBackgroundColor", super.hudHeaderBackgroundColor()); }
    public int lightBackgroundColor() { return getColorForKey("lightBackgroundColor", super.lightBackgroundColor()); }
    public int darkBackgroundColor() { return getColorForKey("darkBackgroundColor", super.darkBackgroundColor()); }
    public int hudBackgroundColor() { return getColorForKey("hudBackgroundColor", super.hudBackgroundColor()); }
    public int primaryFontColor() { return getColorForKey("primaryFontColor", super.primaryFontColor()); }
    public int secondaryFontColor() { return getColorForKey("secondaryFontColor", super.secondaryFontColor()); }
    public int primaryFontColorHighlighted() { return getColorForKey("primaryFontColorHighlighted", super.primaryFontColorHighlighted()); }
    public int secondaryFontColorHighlighted() { return getColorForKey("secondaryFontColorHighlighted", super.secondaryFontColorHighlighted()); }

    public int fontColorForBestTime() { return getColorForKey("fontColorForBestTime", super.fontColorForBestTime()); }
    public int fontColorForAlert() { return getColorForKey("fontColorForAlert", super.fontColorForAlert()); }
    public int yellowFlagOverlayColor() { return getColorForKey("yellowFlagOverlayColor", super.yellowFlagOverlayColor()); }
    /**
     * A value that fails to parse falls back to the default. For example, "0.5" returns 0.5f,
     * while "abc" returns DefaultStyle's 0.3f.
     */
    public float yellowFlagOverlayAlpha()
    {
        if (mStyle.containsKey("yellowFlagOverlayAlpha"))
        {
            try
            {
                return Float.parseFloat(mStyle.get("yellowFlagOverlayAlpha"));
            }
            catch(Exception e) { }
        }

        return super.yellowFlagOverlayAlpha();
    }

    public int redFlagOverlayColor() { return getColorForKey("redFlagOverlayColor", super.redFlagOverlayColor()); }
    public float redFlagOverlayAlpha()
    {
        if (mStyle.containsKey("redFlagOverlayAlpha"))
        {
            try
            {
                return Float.parseFloat(mStyle.get("redFlagOverlayAlpha"));
            }
            catch(Exception e) { }
        }

        return super.redFlagOverlayAlpha();
    }

    public int lapLengthIndicatorGreen() { return getColorForKey("lapLengthIndicatorGreen", super.lapLengthIndicatorGreen()); }
    public int lapLengthIndicatorYellow() { return getColorForKey("lapLengthIndicatorYellow", super.lapLengthIndicatorYellow()); }
    public int lapLengthIndicatorRed() { return getColorForKey("lapLengthIndicatorRed", super.lapLengthIndicatorRed()); }
    public int purpleLapColor() { return getColorForKey("purpleLapColor", super.purpleLapColor()); }
    public int fontColorForFlagYellow() { return getColorForKey("fontColorForFlagYellow", super.fontColorForFlagYellow()); }
    public int fontColorForFlagRed() { return getColorForKey("fontColorForFlagRed", super.fontColorForFlagRed()); }
    public int unofficialBackgroundColor() { return getColorForKey("unofficialBackgroundColor", super.unofficialBackgroundColor()); }
    public int unofficialTextColor() { return getColorForKey("unofficialTextColor", super.unofficialTextColor()); }
    public int tableHeaderButtonColor() { return getColorForKey("tableHeaderButtonColor", super.tableHeaderButtonColor()); }
    public int tableHeaderButtonColorHighlighted() { return getColorForKey("tableHeaderButtonColorHighlighted", super.tableHeaderButtonColorHighlighted()); }

    /**
     * The string is returned as stored, with no check that it is a valid hex color.
     */
    public String raceScheduleWebviewBackgroundHexColor() { return getStringForKey("raceScheduleWebviewBackgroundHexColor", super.raceScheduleWebviewBackgroundHexColor()); }
    public String raceScheduleWebviewTextHexColor() { return getStringForKey("raceScheduleWebviewTextHexColor", super.raceScheduleWebviewTextHexColor()); }

    /**
     * The stored name is resolved through getResourceIdentifier. An unknown name yields id 0,
     * getDrawable then throws, and the catch returns the default drawable.
     */
    public Drawable actionBarBackground(Resources resources)
    {
        if (mStyle.containsKey("actionBarBackgroundName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("actionBarBackgroundName")));
            }
            catch(Exception e) { }
        }

        return super.actionBarBackground(resources);
    }

    public Drawable actionBarBackgroundWithoutLogo(Resources resources)
    {
        if (mStyle.containsKey("actionBarBackgroundWithoutLogoName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("actionBarBackgroundWithoutLogoName")));
            }
            catch(Exception e) { }
        }

        return super.actionBarBackgroundWithoutLogo(resources);
    }

    /**
     * This key has no "Name" suffix, unlike most other drawable keys here.
     */
    public Drawable actionBarBackgroundTablet(Resources resources)
    {
        if (mStyle.containsKey("actionBarBackgroundTablet"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("actionBarBackgroundTablet")));
            }
            catch(Exception e) { }
        }

        return super.actionBarBackgroundTablet(resources);
    }

    public Drawable actionBarBackgroundTabletSmall(Resources resources)
    {
        if (mStyle.containsKey("actionBarBackgroundTabletSmall"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("actionBarBackgroundTabletSmall")));
            }
            catch(Exception e) { }
        }

        return super.actionBarBackgroundTabletSmall(resources);
    }

    public Drawable phoneBackground(Resources resources)
    {
        if (mStyle.containsKey("phoneBackgroundName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("phoneBackgroundName")));
            }
            catch(Exception e) { }
        }

        return super.phoneBackground(resources);
    }

    /**
     * Overriding the two-argument form drops DefaultStyle's section-based image. Phones get
     * "phoneBackgroundName" or else DefaultStyle's random generic background.
     */
    public Drawable phoneBackground(Resources resources, Context context)
    {
        return phoneBackground(resources);
    }

    /**
     * Unlike the phone variant, this falls back to the superclass's section-based image when no
     * name is configured.
     */
    public Drawable tabletBackground(Resources resources, Context context)
    {
        if (mStyle.containsKey("tabletBackgroundName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("tabletBackgroundName")));
            }
            catch(Exception e) { }
        }

        return super.tabletBackground(resources, context);
    }

    public Drawable positionIndicatorUp(Resources resources)
    {
        if (mStyle.containsKey("positionIndicatorUpName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("positionIndicatorUpName")));
            }
            catch(Exception e) { }
        }

        return super.positionIndicatorUp(resources);
    }

    public Drawable positionIndicatorDown(Resources resources)
    {
        if (mStyle.containsKey("positionIndicatorDownName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("positionIndicatorDownName")));
            }
            catch(Exception e) { }
        }

        return super.positionIndicatorDown(resources);
    }

    public Drawable liveImage(Resources resources)
    {
        if (mStyle.containsKey("liveImageName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("liveImageName")));
            }
            catch(Exception e) { }
        }

        return super.liveImage(resources);
    }

    /**
     * Without "hudBackgroundImageName", this returns DefaultStyle's null.
     */
    public Drawable hudBackground(Resources resources)
    {
        if (mStyle.containsKey("hudBackgroundImageName"))
        {
            try
            {
                return resources.getDrawable(getResourceIdentifier(resources, mStyle.get("hudBackgroundImageName")));
            }
            catch(Exception e) { }
        }

        return super.hudBackground(resources);
    }

   /**
    * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some color names; for example,
    * "#80FF0000" gives red at alpha 128. An unparseable value throws IllegalArgumentException
    * here, because this method has no catch, unlike the float and drawable getters.
    */
   private int getColorForKey(String key, int defaultColor)
    {
        if (mStyle.containsKey(key))
        {
            String hexColor = mStyle.get(key);
            return Color.parseColor(hexColor);
        }

        return defaultColor;
    }

    private Boolean getBooleanForKey(String key, Boolean defaultValue)
    {
        if (mStyle.containsKey(key))
        {
            String booleanValue = mStyle.get(key);
            return Boolean.parseBoolean(booleanValue);
        }

        return defaultValue;
    }

    /**
     * Returns the stored text, or the default when the key is absent.
     */
    private String getStringForKey(String key, String defaultValue)
    {
        if (mStyle.containsKey(key))
        {
            return mStyle.get(key);
        }

        return defaultValue;
    }
}
