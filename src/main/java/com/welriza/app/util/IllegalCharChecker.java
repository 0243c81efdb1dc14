/*
 * Tests text for any character from a fixed set of ASCII and full-width punctuation.
 */
package com.welriza.app.util;

import java.util.regex.Pattern;

public class IllegalCharChecker {
    private static final Pattern ILLEGAL_CHARS =
            Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]");

    public static boolean hasIllegalChars(String text) {
        // find, not matches: one such character anywhere is enough.
        return text != null && ILLEGAL_CHARS.matcher(text).find();
    }
}
