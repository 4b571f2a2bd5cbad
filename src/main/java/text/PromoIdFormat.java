package text;

/**
 * Builds the id of a notification that stands for a dated item, so that a newer date gives a new id.
 */
public final class PromoIdFormat {

    private PromoIdFormat() {
    }

    public static String format(String prefix, long millis) {
        return prefix + "_" + millis;
    }
}
