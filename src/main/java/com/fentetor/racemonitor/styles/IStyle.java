/*
 * Defines the look a screen can ask for: colors as packed ARGB ints, color state lists, drawables
 * loaded from the given Resources, boolean switches, overlay alphas and hex color strings. Style
 * holds one implementation as the current style, chosen from LightStyle, DefaultStyle and
 * CustomStyle. Callers read it through Style.getStyle(), so every value here comes from whichever
 * style was selected last.
 */
package com.fentetor.racemonitor.styles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public interface IStyle {

    int theme(Resources resources);

    Boolean isCustomStyle();
    Boolean isLightBackgroundScheme();
    Boolean boldBestLap();
    Boolean displayTitle();
    Boolean displayDirectConnect();

    /**
     * Alpha values for the flag overlays, kept apart from the alpha inside the overlay colors;
     * LightStyle gives 0.4 for red and 0.6 for yellow.
     */
    float redFlagOverlayAlpha();
    float yellowFlagOverlayAlpha();
    /**
     * These two return colors as "#RRGGBB" strings, as LightStyle does with "#FFFFFF" and
     * "#000000", rather than packed ints.
     */
    String raceScheduleWebviewBackgroundHexColor();
    String raceScheduleWebviewTextHexColor();
    Drawable actionBarBackground(Resources resources);
    Drawable actionBarBackgroundWithoutLogo(Resources resources);
    Drawable actionBarBackgroundTablet(Resources resources);
    Drawable actionBarBackgroundTabletSmall(Resources resources);
    Drawable tabletBackground(Resources resources, Context fContext);
    Drawable phoneBackground(Resources resources);
    Drawable phoneBackground(Resources resources, Context fContext);

    Drawable liveImage(Resources resources);

    Drawable positionIndicatorDown(Resources resources);
    Drawable positionIndicatorUp(Resources resources);

    ColorStateList primaryFontColorStateList();
    ColorStateList secondaryFontColorStateList();
    ColorStateList tableHeaderButtonColorStateList();
    ColorStateList fontColorStateListForBestTime();

    int primaryFontColor();
    int primaryFontColorHighlighted();

    int secondaryFontColor();
    int secondaryFontColorHighlighted();

    int fontColorForBestTime();
    int fontColorForFlagRed();
    int fontColorForFlagYellow();

    int fontColorForAlert();

    int fontColorForHeaderFlagRed();
    int fontColorForHeaderFlagGreen();
    int fontColorForHeaderFlagYellow();

    int headerBackgroundColor();
    int headerTextColor();

    int hudBackgroundColor();
    int hudHeaderBackgroundColor();
    Drawable hudBackground(Resources resources);

    int subscriptionUpsellBackgroundColor();

    int lightBackgroundColor();
    int darkBackgroundColor();

    int redFlagOverlayColor();
    int yellowFlagOverlayColor();

    int purpleLapColor();

    int tableSeparatorColor();
    int tableHeaderBackgroundColor();
    int tableHeaderTextColor();
    int tableHeaderButtonColor();
    int tableHeaderButtonColorHighlighted();

    int cellBackgroundColor();
    int cellSelectedColor();
    int highlightColor();

    int lapLengthIndicatorGreen();
    int lapLengthIndicatorYellow();
    int lapLengthIndicatorRed();

    int unofficialBackgroundColor();
    int unofficialTextColor();

    /**
     * Maps a resource name to its id; AppSectionHelper treats a result of 0 as no bundled resource
     * by that name and then looks for a downloaded file instead.
     */
    public int getResourceIdentifier(Resources resources, String resourceName);
}
