/*
 * Baseline IStyle values for the app's dark scheme: fixed booleans, packed color ints, overlay
 * alphas and bundled drawables. CustomStyle extends this class and replaces values key by key. The
 * state-list methods build their colors by calling the overridable getters, so a subclass's colors
 * flow into them too. Backgrounds come either from two generic phone images picked at random or
 * from the app's current section through AppSectionHelper.
 */
package com.fentetor.racemonitor.styles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.fentetor.racemonitor.R;
import com.fentetor.racemonitor.RaceMonitorApplication;
import com.fentetor.racemonitor.utils.AppSectionHelper;

import java.util.Random;

public class DefaultStyle implements IStyle
{
    // Property overrides
    public Boolean isCustomStyle() { return false; }
    public Boolean boldBestLap() { return false; }
    public Boolean displayTitle() { return true; }
    public Boolean displayDirectConnect() { return true; }
    public Boolean isLightBackgroundScheme() { return false; }

    /**
     * Returns -1 rather than a style resource ID; CustomStyle returns a real style only for a
     * recognized theme name.
     */
    public int theme(Resources resources) { return -1; }
    public int highlightColor() { return Color.rgb(41, 147, 207); }

    public int cellBackgroundColor() { return Color.BLACK; }
    public int cellSelectedColor() { return Color.rgb(41, 147, 207); }
    public int tableSeparatorColor() { return Color.rgb(100, 100, 100); }
    /**
     * An alpha of 244 out of 255 makes the header almost opaque.
     */
    public int tableHeaderBackgroundColor() { return Color.argb(244, 46, 49, 51); }
    /**
     * CustomStyle does not override this method or headerTextColor, so these two values stay fixed
     * for every theme.
     */
    public int headerBackgroundColor() { return Color.BLACK; }
    public int headerTextColor() { return Color.WHITE; }
    public int tableHeaderTextColor() { return Color.WHITE; }
    public int hudHeaderBackgroundColor() { return Color.BLACK; }
    public int lightBackgroundColor() { return Color.rgb(51, 51, 51); }
    public int darkBackgroundColor() { return Color.rgb(32, 32, 32); }
    public int hudBackgroundColor() { return Color.rgb(32, 32, 32); }
    public int primaryFontColor() { return Color.WHITE; }
    public int secondaryFontColor() { return Color.rgb(204, 204, 204); }
    public int primaryFontColorHighlighted() { return Color.WHITE; }
    public int secondaryFontColorHighlighted() { return Color.rgb(204, 204, 204); }

    public int fontColorForBestTime() { return Color.GREEN; }
    public int fontColorForAlert() { return Color.YELLOW; }
    public int yellowFlagOverlayColor() { return Color.YELLOW; }
    public float yellowFlagOverlayAlpha() { return 0.3f; }

    public int redFlagOverlayColor() { return Color.RED; }
    public float redFlagOverlayAlpha() { return 0.4f; }

    /**
     * An alpha of 128 draws each indicator at about half opacity.
     */
    public int lapLengthIndicatorGreen() { return Color.argb(128, 0, 255, 0); }
    public int lapLengthIndicatorYellow() { return Color.argb(128, 255, 255, 0); }
    public int lapLengthIndicatorRed() { return Color.argb(128, 255, 0, 0); }

    public int fontColorForHeaderFlagGreen() { return Color.GREEN; }
    public int fontColorForHeaderFlagYellow() { return Color.YELLOW; }
    public int fontColorForHeaderFlagRed() { return Color.RED; }

    public int purpleLapColor() { return Color.argb(127, 127, 0, 127); }
    public int fontColorForFlagYellow() { return Color.YELLOW; }
    public int fontColorForFlagRed() { return Color.RED; }

    public int unofficialBackgroundColor() { return Color.BLACK; }
    public int unofficialTextColor() { return Color.YELLOW; }

    public int tableHeaderButtonColor() { return Color.argb(255, 255, 199, 3); }
    /**
     * Same color as the normal state, at alpha 204 (80%) instead of 255.
     */
    public int tableHeaderButtonColorHighlighted() { return Color.argb(204, 255, 199, 3); }

    /**
     * These are hex strings rather than packed ints, unlike the other colors.
     */
    public String raceScheduleWebviewBackgroundHexColor() { return "#262626"; }
    public String raceScheduleWebviewTextHexColor() { return "#FFFFFF"; }

    public int subscriptionUpsellBackgroundColor() { return Color.argb(255, 255, 199, 3); }

    public ColorStateList primaryFontColorStateList()
    {
        // ColorStateList uses the first state set that matches. The empty set matches any state,
        // so it must stay last as the fallback. For example, a pressed view gets the first,
        // highlighted color.
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed },
            new int[] { android.R.attr.state_selected },
            new int[] { android.R.attr.state_hovered },
            new int[] { android.R.attr.state_focused },
            new int[] { }
        };

        // Each color pairs by index with the state set above it, so the two arrays must keep the
        // same length and order.
        int[] colors = new int[] {
            primaryFontColorHighlighted(),
            primaryFontColorHighlighted(),
            primaryFontColorHighlighted(),
            primaryFontColorHighlighted(),
            primaryFontColor()
        };

        return new ColorStateList(states, colors);
    }

    public ColorStateList secondaryFontColorStateList()
    {
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed },
            new int[] { android.R.attr.state_selected },
            new int[] { android.R.attr.state_hovered },
            new int[] { android.R.attr.state_focused },
            new int[] { }
        };

        int[] colors = new int[] {
            secondaryFontColorHighlighted(),
            secondaryFontColorHighlighted(),
            secondaryFontColorHighlighted(),
            secondaryFontColorHighlighted(),
            secondaryFontColor()
        };

        return new ColorStateList(states, colors);
    }

    /**
     * A view in any interactive state shows the highlighted primary color; otherwise it shows the
     * best-time color.
     */
    public ColorStateList fontColorStateListForBestTime()
    {
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed },
            new int[] { android.R.attr.state_selected },
            new int[] { android.R.attr.state_hovered },
            new int[] { android.R.attr.state_focused },
            new int[] { }
        };

        int[] colors = new int[] {
            primaryFontColorHighlighted(),
            primaryFontColorHighlighted(),
            primaryFontColorHighlighted(),
            primaryFontColorHighlighted(),
            fontColorForBestTime()
        };

        return new ColorStateList(states, colors);
    }

    public ColorStateList tableHeaderButtonColorStateList()
    {
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_pressed },
            new int[] { android.R.attr.state_selected },
            new int[] { android.R.attr.state_hovered },
            new int[] { android.R.attr.state_focused },
            new int[] { }
        };

        int[] colors = new int[] {
            tableHeaderButtonColorHighlighted(),
            tableHeaderButtonColorHighlighted(),
            tableHeaderButtonColorHighlighted(),
            tableHeaderButtonColorHighlighted(),
            tableHeaderButtonColor()
        };

        return new ColorStateList(states, colors);
    }

    /**
     * All four action bar variants return the same bundled drawable.
     */
    public Drawable actionBarBackground(Resources resources)
    {
        return resources.getDrawable(R.drawable.abs__ab_transparent_dark_holo);
    }

    public Drawable actionBarBackgroundWithoutLogo(Resources resources)
    {
        return resources.getDrawable(R.drawable.abs__ab_transparent_dark_holo);
    }

    public Drawable actionBarBackgroundTablet(Resources resources)
    {
        return resources.getDrawable(R.drawable.abs__ab_transparent_dark_holo);
    }

    public Drawable actionBarBackgroundTabletSmall(Resources resources)
    {
        return resources.getDrawable(R.drawable.abs__ab_transparent_dark_holo);
    }

    public Drawable phoneBackground(Resources resources)
    {
        // nextInt(2) yields 0 or 1, so each call picks one of two images with about even odds;
        // repeated calls may return different images.
        int image = new Random().nextInt(2);

        if (image == 1)
            return resources.getDrawable(R.drawable.bg_generic_2_phone);

        return resources.getDrawable(R.drawable.bg_generic_1_phone);
    }

    /**
     * Any failure, such as a context whose application is not RaceMonitorApplication, leaves
     * sectionID at 0, and that value is passed to imageForSection.
     */
    public Drawable phoneBackground(Resources resources, Context context)
    {
        int sectionID = 0;

        try
        {
            RaceMonitorApplication app = (RaceMonitorApplication)context.getApplicationContext();
            sectionID = app.getSectionID();
        }
        catch(Exception e) { }

        return AppSectionHelper.getInstance().imageForSection(context, sectionID);
    }

    public Drawable tabletBackground(Resources resources, Context context)
    {
        int sectionID = 0;

        try
        {
            RaceMonitorApplication app = (RaceMonitorApplication)context.getApplicationContext();
            sectionID = app.getSectionID();
        }
        catch(Exception e) { }

        return AppSectionHelper.getInstance().imageForSection(context, sectionID);
    }

    public Drawable positionIndicatorUp(Resources resources) { return resources.getDrawable(R.drawable.position_indicator_up); }
    public Drawable positionIndicatorDown(Resources resources) { return resources.getDrawable(R.drawable.position_indicator_down); }

    public Drawable liveImage(Resources resources) { return resources.getDrawable(R.drawable.live); }

    /**
     * Returns null, so any caller that draws the HUD background must handle the case of no
     * drawable.
     */
    public Drawable hudBackground(Resources resources) { return null; }

    /**
     * Resolves a drawable by name in the package reported by the Style singleton.
     * Resources.getIdentifier returns 0 when no drawable has that name.
     */
    public int getResourceIdentifier(Resources resources, String imageName)
    {
        return resources.getIdentifier(imageName, "drawable", Style.getInstance().getPackageName());
    }
}
