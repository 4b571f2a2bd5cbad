package tv.actionlog;

/**
 * This class defines predefined category string to be used when sending events.
 */
public final class EventCategory {
    /**
     * Description: Any user event that doesn't fall into other categories.
     */
    public static final String EVENT = "event";

    /**
     * Description: Any email or social network event of sharing, text message, facebook like
     */
    public static final String SOCIAL = "social";

    /**
     * Description: Any user event related to time or duration or delay
     */
    public static final String TIMING = "timing";

    /**
     * Description: Any user event related to transaction completion, failure, etc
     */
    public static final String TRANSACTION = "transaction";

    /**
     * Description: Record item impressions such as banners or promoted items (similar to appview)
     */
    public static final String ITEM = "item";

    /**
     * Description: Record an exception and its fatalness
     */
    public static final String EXCEPTION = "exception";

    /**
     * Description: Record screen transitions
     */
    public static final String APP_VIEW = "appview";
}
