package com.welriza.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price text: the currency symbol and amounts shown with at most two decimals and no trailing
 * zeros, e.g. 99 gives "99", 99.5 gives "99.5" and 12.345 gives "12.35". The amount is shown in
 * the unit it is given in (no conversion), and the result parses back with Float.valueOf.
 */
public class PriceFormatter {

    public static final String CURRENCY_SYMBOL = "￥";

    public static String format(double price) {
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
