/*
 * Checks a password against one anchored pattern; null is rejected.
 */
package com.welriza.app.util;

import java.util.regex.Pattern;

public class PasswordValidator {
    /**
     * 6 to 16 printable ASCII characters, no spaces.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    public static boolean isValid(String password) {
        // The whole string must match, e.g. "abc 12345" fails because the space, 0x20, lies
        // outside 0x21-0x7E.
        return password != null && PASSWORD.matcher(password).matches();
    }
}
