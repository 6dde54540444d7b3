package org.telegram.util;

public class NumberUtils {

    /** The number in the text, or 0 when the text is null or not a whole number. */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
