package tv.actionlog;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The app's entry to the TV's action log: sends BI logs through the default tracker of the
 * {@link AnalyticsManager}.
 */
public final class ActionLogClient {

    public static final String TRACKER_ID = Constants.DEFAULT_LOG_ID_KEY;

    public final BaseTracker tracker;

    public ActionLogClient(BaseTracker tracker) {
        this.tracker = tracker;
    }

    public static ActionLogClient getInstance(Context context) {
        return new ActionLogClient(AnalyticsManager.getInstance(context).getTracker(TRACKER_ID));
    }

    /**
     * @param connectionType {@link Constants#CONNECTION_TYPE_INTENT} or {@link Constants#CONNECTION_TYPE_AIDL}
     */
    @SuppressWarnings("unchecked")
    public void sendLog(String connectionType, Map<String, ?> serviceInfo, Map<String, ?> action,
                        List<Map<String, Object>> contentsInfoList) {
        tracker.handleLog(connectionType, (Map<String, Object>) serviceInfo,
                (Map<String, Object>) action, contentsInfoList);
    }
}
