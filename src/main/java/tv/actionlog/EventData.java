/*
 * Mutable holder for one event's fields. The string setters ignore null, so each string field
 * stays non-null from its empty default; the long setters and setContentsList assign whatever they
 * are given, so contentsList alone may be null.
 */
package tv.actionlog;

import androidx.annotation.Nullable;
import guide.metadata.Genre;

import java.util.List;

public final class EventData {
    public String action = "";
    public String label = "";
    /**
     * Read and written through getSection and setSection, not through accessors named after the
     * field.
     */
    public String category = "";
    public String pageName = "";
    public String referrer = "";
    public String sessionId = "";
    public String version = "";
    public long startTime = 0;
    public long duration = 0L;
    public long timestamp = 0L;
    public String deviceId = "";
    /**
     * With no setter called, every string getter returns the empty string and every long getter
     * returns 0.
     */
    public String userId = "";
    public List<Genre> contentsList = null;

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getPageName() {
        return pageName;
    }

    public long getDuration() {
        return duration;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public @Nullable
    List<Genre> getContentsList() {
        return contentsList;
    }

    public String getSection() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public String getReferrer() {
        return referrer;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * A null argument leaves the previous value, so a field can be reset to empty only by passing
     * "".
     */
    public void setAction(String action) {
        if (action != null) {
            this.action = action;
        }
    }

    public void setLabel(String label) {
        if (label != null) {
            this.label = label;
        }
    }

    public void setPageName(String pageName) {
        if (pageName != null) {
            this.pageName = pageName;
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSessionId(String sessionId) {
        if (sessionId != null) {
            this.sessionId = sessionId;
        }
    }

    public void setUserId(String userId) {
        if (userId != null) {
            this.userId = userId;
        }
    }

    public void setDeviceId(String deviceId) {
        if (deviceId != null) {
            this.deviceId = deviceId;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Unlike the string setters, null is stored here and clears the list.
     */
    public void setContentsList(@Nullable List<Genre> contentsList) {
        this.contentsList = contentsList;
    }

    public void setSection(String category) {
        if (category != null) {
            this.category = category;
        }
    }

    public void setVersion(String version) {
        if (version != null) {
            this.version = version;
        }
    }

    public void setReferrer(String referrer) {
        if (referrer != null) {
            this.referrer = referrer;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
