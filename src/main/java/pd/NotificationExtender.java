package pd;

import android.app.Notification;
import android.os.Bundle;

/**
 * Adds what the TV's notification center reads beside the standard fields: the category, the
 * priority (0 history only, 2 pop up) and the popup duration (0 short, 1 long), as extras of the
 * notification.
 */
public class NotificationExtender implements Notification.Extender {
    public static final String EXTRA_CATEGORY = "notificationcenter.category";
    public static final String EXTRA_PRIORITY = "notificationcenter.priority";
    public static final String EXTRA_POPUP_DURATION = "notificationcenter.popup_duration";

    private String category;
    private int priority;
    private int popupDuration;

    public NotificationExtender setCategory(String category) {
        this.category = category;
        return this;
    }

    public NotificationExtender setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationExtender setPopupDuration(int popupDuration) {
        this.popupDuration = popupDuration;
        return this;
    }

    @Override
    public Notification.Builder extend(Notification.Builder builder) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_CATEGORY, category);
        extras.putInt(EXTRA_PRIORITY, priority);
        extras.putInt(EXTRA_POPUP_DURATION, popupDuration);
        return builder.addExtras(extras);
    }
}
