/*
 * Parses a trimmed int, returning def for null, blank, malformed or out-of-range text.
 */
package com.selvora.common;

public class StringUtils {
    public static int string2Num(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
