/*
 * isEmpty counts only null and "" as empty, while isBlank also counts text made only of trimmed
 * whitespace.
 */
package com.ixlefen.meeting.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
