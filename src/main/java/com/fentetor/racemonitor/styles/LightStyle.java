/*
 * Gives a light color scheme: it overrides DefaultStyle's colors, switches and a few drawables
 * with dark text on white or light grey, and inherits everything else. Some values are derived
 * from others, so changing tableHeaderBackgroundColor also changes the HUD header, and changing
 * darkBackgroundColor also changes the unofficial background.
 */
package com.fentetor.racemonitor.styles;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.fentetor.racemonitor.R;

public class LightStyle extends DefaultStyle implements IStyle {

    public Boolean isLightBackgroundScheme() { return true; }

    public Boolean boldBestLap() { return true; }

    public int primaryFontColor() { return Color.BLACK; }
    public int primaryFontColorHighlighted() { return Color.BLACK; }

    public int secondaryFontColor() { return Color.rgb(38, 38, 38); }
    public int secondaryFontColorHighlighted() { return Color.rgb(38, 38, 38); }

    public int highlightColor() { return Color.rgb(120, 192, 253); } // table cell background highlighted color

    public int cellSelectedColor() { return Color.rgb(186, 218, 253); }

    public int cellBackgroundColor() { return Color.WHITE; }

    public int hudBackgroundColor() { return Color.WHITE; }

    public int headerBackgroundColor() { return Color.WHITE; }

    public int headerTextColor() { return Color.BLACK; }

    /**
     * Alpha 204 of 255 is 80% opaque, over a light grey of 229 in each channel.
     */
    public int tableHeaderBackgroundColor() { return Color.argb(204, 229, 229, 229); }

    public int hudHeaderBackgroundColor() { return tableHeaderBackgroundColor(); }

    public int tableHeaderButtonColor() { return Color.RED; }

    public int tableHeaderTextColor() { return Color.BLACK; }

    public int lightBackgroundColor() { return Color.WHITE; }

    public int darkBackgroundColor() { return Color.rgb(242, 242, 242); }

    public String raceScheduleWebviewBackgroundHexColor() {
        return "#FFFFFF";
    }

    public String raceScheduleWebviewTextHexColor() { return "#000000"; }

    public int fontColorForBestTime() { return Color.rgb(0, 144, 0); }

    public int fontColorForFlagRed() { return Color.RED; }

    /**
     * Alpha 26 of 255 is about 10% opaque, a faint yellow; the red overlay color below has full
     * alpha, while redFlagOverlayAlpha supplies 0.4 separately.
     */
    public int yellowFlagOverlayColor() { return Color.argb(26, 255, 255, 0); }

    public int redFlagOverlayColor() { return Color.rgb(208, 0, 0); }

    /**
     * Alpha 179 of 255 is about 70% opaque and 230 below is about 90%; the green uses the same 0,
     * 144, 0 as fontColorForBestTime.
     */
    public int lapLengthIndicatorGreen() { return Color.argb(179, 0, 144, 0); }

    public int lapLengthIndicatorYellow() { return Color.argb(230, 255, 234, 0); }

    public int lapLengthIndicatorRed() { return Color.argb(179, 255, 0, 0); }

    /**
     * Alpha 89 of 255 is about 35% opaque, so the lilac mixes with whatever is drawn beneath it.
     */
    public int purpleLapColor() { return Color.argb(89, 176, 171, 253); }

    public float redFlagOverlayAlpha() { return 0.4f; }

    public float yellowFlagOverlayAlpha() { return 0.6f; }

    /**
     * Only the up indicator is overridden; positionIndicatorDown, the action bar drawables and the
     * backgrounds are inherited.
     */
    public Drawable positionIndicatorUp(Resources resources) {
        // light style uses the dark green indicator image
        return resources.getDrawable(R.drawable.position_indicator_up_dark_green);
    }

    public int fontColorForFlagYellow() { return Color.rgb(229, 216, 0); }

    public int fontColorForHeaderFlagRed() { return Color.RED; }

    public int fontColorForHeaderFlagGreen() { return Color.rgb(0, 144, 0); }

    public int fontColorForHeaderFlagYellow() { return Color.rgb(255, 234, 0); }

    public int fontColorForAlert() { return Color.RED; }

    public int unofficialBackgroundColor() { return darkBackgroundColor(); }

    public int unofficialTextColor() { return Color.rgb(26, 26, 26); }

    public int tableHeaderButtonColorHighlighted() { return Color.argb(179, 255, 0, 0); }

    public Drawable liveImage(Resources resources) { return resources.getDrawable(R.drawable.live_red); }
}
