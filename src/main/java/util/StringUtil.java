/*
 * Treats both null and zero-length text as empty; isNullOrEmpty gives the same answer as isEmpty.
 */
package util;

/**
 * String checks used across the app.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }
}
