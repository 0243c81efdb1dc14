package com.welriza.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatter {

    /**
     * Counter text: below 10000 as is, from 10000 on in 万 with one decimal, e.g. 12345 gives
     * "1.2万" and 20000 gives "2万".
     */
    public static String format(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        BigDecimal wan = new BigDecimal(number).divide(new BigDecimal(10000), 1, RoundingMode.DOWN);
        return wan.stripTrailingZeros().toPlainString() + "万";
    }
}
