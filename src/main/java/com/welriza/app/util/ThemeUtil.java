/*
 * Turns theme attributes into color ints, with a color resource as the fallback. A single lookup
 * method does the work, and every other getter passes it one fixed attribute and resource pair.
 * Several getters share a pair, e.g. the accent, price and price highlight colors all read
 * brandColorOrange. A change to a theme attribute therefore affects every role that reads it.
 */
package com.welriza.app.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.welriza.app.R;

/**
 * Colors from the context's theme attributes; where the theme does not set the attribute, the
 * fallback color resource is used. The named getters are the app's palette roles.
 */
public class ThemeUtil {

    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr, @ColorRes int fallbackColor) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references, so an attribute that points at a plain color
        // resource yields its color int. A value of any other type, such as a color state list or
        // a drawable, uses the fallback resource instead.
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // The fallback is resolved through the context, so resource qualifiers such as night mode
        // apply.
        return ContextCompat.getColor(context, fallbackColor);
    }

    /**
     * The brand color.
     */
    @ColorInt
    public static int getThemeColor(Context context) {
        // The same green pair as getGreenColor and getTextColorSelected.
        return getThemeColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
    }

    public static Integer[] getIndicatorColors(Context context) {
        // A one-element array holding only the brand color, boxed for callers that take Integer[].
        return new Integer[]{getThemeColor(context)};
    }

    @ColorInt
    public static int getAccentColor(Context context) {
        return getThemeColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
    }

    @ColorInt
    public static int getPriceColor(Context context) {
        return getThemeColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
    }

    @ColorInt
    public static int getPriceHighlightColor(Context context) {
        return getThemeColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);
    }

    @ColorInt
    public static int getGroupPriceColor(Context context) {
        // The group price, error and wrong colors all read the brandDanger pair.
        return getThemeColor(context, R.attr.brandDanger, R.color.brandDanger);
    }

    @ColorInt
    public static int getErrorColor(Context context) {
        return getThemeColor(context, R.attr.brandDanger, R.color.brandDanger);
    }

    @ColorInt
    public static int getWrongColor(Context context) {
        return getThemeColor(context, R.attr.brandDanger, R.color.brandDanger);
    }

    @ColorInt
    public static int getStatusColor(Context context) {
        // The status green has its own attribute, separate from the brand green.
        return getThemeColor(context, R.attr.statusColorGreen, R.color.statusColorGreen);
    }

    @ColorInt
    public static int getGreenColor(Context context) {
        return getThemeColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
    }

    @ColorInt
    public static int getBlueColor(Context context) {
        // The fallback resource here is themeColor, not a resource named after the attribute, so a
        // theme without brandColorBlue gets themeColor.
        return getThemeColor(context, R.attr.brandColorBlue, R.color.themeColor);
    }

    @ColorInt
    public static int getLightColor(Context context) {
        return getThemeColor(context, R.attr.greenLight, R.color.greenLight);
    }

    @ColorInt
    public static int getDisabledColor(Context context) {
        // The disabled color reads the button's disabled-text attribute, with disabledColor as the
        // fallback.
        return getThemeColor(context, R.attr.primaryButtonDisableText, R.color.disabledColor);
    }

    @ColorInt
    public static int getDividerColor(Context context) {
        return getThemeColor(context, R.attr.borderColor, R.color.borderColor);
    }

    @ColorInt
    public static int getTitleColor(Context context) {
        // The same pair as getIndicatorSelectedColor.
        return getThemeColor(context, R.attr.textColorTitle, R.color.textColorTitle);
    }

    @ColorInt
    public static int getTextColor(Context context) {
        // The same pair as getTextColorNormal.
        return getThemeColor(context, R.attr.textColorPrimary, R.color.textColorPrimary);
    }

    @ColorInt
    public static int getSubTextColor(Context context) {
        // The sub-text, secondary text, gray and normal indicator colors all read textColorThird.
        return getThemeColor(context, R.attr.textColorThird, R.color.textColorThird);
    }

    @ColorInt
    public static int getSecondaryTextColor(Context context) {
        return getThemeColor(context, R.attr.textColorThird, R.color.textColorThird);
    }

    @ColorInt
    public static int getGrayColor(Context context) {
        return getThemeColor(context, R.attr.textColorThird, R.color.textColorThird);
    }

    @ColorInt
    public static int getTextColorLight(Context context) {
        return getThemeColor(context, R.attr.textColorLight, R.color.textColorLight);
    }

    @ColorInt
    public static int getTextColorNormal(Context context) {
        return getThemeColor(context, R.attr.textColorPrimary, R.color.textColorPrimary);
    }

    @ColorInt
    public static int getTextColorSelected(Context context) {
        return getThemeColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
    }

    @ColorInt
    public static int getBgColorNormal(Context context) {
        // The normal background reads backgroundColorSecond, and the selected one reads the same
        // greenLight pair as getLightColor.
        return getThemeColor(context, R.attr.backgroundColorSecond, R.color.backgroundColorSecond);
    }

    @ColorInt
    public static int getBgColorSelected(Context context) {
        return getThemeColor(context, R.attr.greenLight, R.color.greenLight);
    }

    @ColorInt
    public static int getIndicatorNormalColor(Context context) {
        return getThemeColor(context, R.attr.textColorThird, R.color.textColorThird);
    }

    @ColorInt
    public static int getIndicatorSelectedColor(Context context) {
        // The selected indicator uses the title color, so it follows any change to textColorTitle.
        return getThemeColor(context, R.attr.textColorTitle, R.color.textColorTitle);
    }
}
