/*
 * The tracker type AnalyticsManager creates for each id; each handle method passes its arguments
 * straight to the matching final helper in BaseTracker.
 */
package tv.actionlog;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * A subclass of {@link BaseTracker} that implement additional methods for internal use.
 */
public final class LegacyTracker extends BaseTracker {
    public LegacyTracker(Context context, String trackerId) {
        super(context, trackerId);
    }

    @Override
    public void handleClearProperty(String key, String value) {
        // A null value removes the key outright, a non-null one only when it matches the stored
        // value.
        this.removePropertyIfEqual(key, value);
    }

    @Override
    public void handleLog(String connectionType,
                          Map<String, Object> serviceInfo,
                          Map<String, Object> action,
                          List<Map<String, Object>> contentsInfoList) {
        this.sendLog(connectionType, serviceInfo, action, contentsInfoList);
    }

    @Override
    @Deprecated
    public void handleLegacyLog(Map<String, String> content) {
        this.sendLegacyLog(content);
    }
}
