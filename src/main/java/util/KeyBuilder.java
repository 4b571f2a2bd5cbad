/*
 * Joins the given parts in order with no separator, and build returns exactly what concat does. A
 * null part is appended as the text "null". No parts give an empty string.
 */
package util;

/**
 * Joins parts into one key or URI string.
 */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String build(String... parts) {
        return concat(parts);
    }
}
