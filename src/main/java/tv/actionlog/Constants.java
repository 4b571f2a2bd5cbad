/*
 * Shared string keys and limits: the two connection types that select the path in
 * BaseTracker.sendLog, and the intent extra names under which it puts service info, action and
 * contents list.
 */
package tv.actionlog;

/**
 * @hide
 */
public final class Constants {

    public static final int API_LEVEL = 29;

    /**
     * @hide
     */
    public static final String CONNECTION_TYPE_INTENT = "CONNECTION_TYPE_INTENT";

    /**
     * @hide
     */
    public static final String CONNECTION_TYPE_AIDL = "CONNECTION_TYPE_AIDL";

    /**
     * @hide
     */
    public static final String DEFAULT_LOG_ID_KEY = "SA_DEFAULT_LOG_ID";

    public static final String ACTION_IPL_UPDATED = "com.draratro.dtv.interactivetvutil.logservice.intent.IPL_UPDATED";

    public static final String EXTRA_SERVICE_INFO = "serviceInfo";

    public static final String EXTRA_ACTION = "action";

    public static final String EXTRA_CONTENTS_INFO_LIST = "contentsInfoList";

    public static final int MAX_RETRY_COUNT = 5;
}
