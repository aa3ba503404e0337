package com.abc.sdk.common.util;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Turns a notice text from the server into display text: the written escape "\n" becomes a
     * line break. null gives "".
     */
    public static String format(String s) {
        return s == null ? "" : s.replace("\\n", "\n");
    }
}
