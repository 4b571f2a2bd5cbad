/*
 * Keeps one process-wide manager that owns a logger and a map of trackers keyed by id. getInstance
 * builds the singleton under the class lock, while tracker, default-tracker and logger access lock
 * on the instance. A LegacyTracker is created the first time an id is asked for, and Log2 reaches
 * the logger through peekInstance.
 */
package tv.actionlog;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsManager {
    public static AnalyticsManager instance = null;

    public Context context = null;
    public Logger logger = null;
    public final Map<String, BaseTracker> trackers = new HashMap<>();
    public BaseTracker defaultTracker = null;

    public static final String LOG_PREFIX = "TvAnalytics : ";

    public AnalyticsManager(Context context) {
        // Prefers the application context, whose lifetime matches the process-wide singleton, and
        // falls back to the given context when that returns null.
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        logger = new DefaultLogger();
    }

    /**
     * A null context returns null and creates nothing; otherwise the first non-null context wins
     * and later contexts are ignored.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager(context);
            }
            return instance;
        }
    }

    public static AnalyticsManager peekInstance() {
        synchronized (AnalyticsManager.class) {
            return instance;
        }
    }

    public void setDebug(boolean enable) {
    }

    public void setDefaultTracker(BaseTracker tracker) {
        synchronized (this) {
            defaultTracker = tracker;
        }
    }

    public void removeTracker(String trackerId) {
        synchronized (this) {
            BaseTracker removedTracker = trackers.remove(trackerId);
            // Compares by reference: for an absent id, remove returns null, which only matches
            // when no default is set, so the default is left alone.
            if (removedTracker == defaultTracker) {
                defaultTracker = null;
            }
        }
    }

    public void setEnabled(boolean enable) {
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isDebug() {
        return false;
    }

    public BaseTracker getDefaultTracker() {
        synchronized (this) {
            return defaultTracker;
        }
    }

    public Logger getLogger() {
        synchronized (this) {
            return logger;
        }
    }

    public void setLogger(Logger logger) {
        Log.i("TvAnalytics", "setLogger");
        synchronized (this) {
            this.logger = logger;
        }
    }

    public BaseTracker getTracker(String trackerId) {
        return getOrCreateTracker(trackerId, trackerId);
    }

    public BaseTracker getOrCreateTracker(String trackerId, String resId) {
        synchronized (this) {
            BaseTracker obj = trackers.get(trackerId);
            if (obj != null) {
                return obj;
            }
            obj = new LegacyTracker(context, trackerId);
            trackers.put(trackerId, obj);
            // The first tracker created while no default exists becomes the default, so
            // getTracker("a") and then getTracker("b") leaves "a" as the default.
            if (defaultTracker == null) {
                defaultTracker = obj;
            }
            return obj;
        }
    }
}
