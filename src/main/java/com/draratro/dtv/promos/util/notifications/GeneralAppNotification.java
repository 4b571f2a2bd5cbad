/*
 * Reads and clears the navigation target carried in an activity's launch intent for a general
 * notification, and decides from stored timestamps whether a notification is due to pop up again.
 * getGenenralItemNavIntent builds a GeneralItemNav only when the action extra is
 * "general_notification" and both section extras are present. clearGenenralItemNavIntent removes
 * only the section extra, so a later read returns null. shouldRepopup reads per-key state and
 * times from PromoPrefsStore.
 */
package com.draratro.dtv.promos.util.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.PromoPrefsStore;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;

public class GeneralAppNotification {

    public static void clearGenenralItemNavIntent(Activity activity) {

        Intent intent = activity.getIntent();
        // Removing just the section extra is enough, because getGenenralItemNavIntent needs both
        // extras and returns null once either is missing.
        if (intent != null && intent.getStringExtra("general_notification_menu_section") != null)
            intent.removeExtra("general_notification_menu_section");
    }

    public static GeneralItemNav getGenenralItemNavIntent(Activity activity) {

        if (activity != null) {

            Intent intent = activity.getIntent();

            if (intent != null) {
                String action = intent.getStringExtra("notification_action");

                if (action != null && action.equals("general_notification")) {

                    String nav_section = intent.getStringExtra("general_notification_menu_section");
                    String nav_section_item = intent.getStringExtra("general_notification_menu_section_item");

                    // Both extras must be non-null; a section without an item still yields null.
                    if (nav_section != null && nav_section_item != null)
                        return new GeneralItemNav(nav_section, nav_section_item);
                }
            }
        }

        return null;
    }

    public static boolean shouldRepopup(Context context, String key, long delay) {

        PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);
        ReadableInstant clock = new DateTime(DateTimeZone.UTC);

        // With no stored state for the key, there is no insert time to measure from, so it never
        // repopups whatever the delay.
        if (prefs.getNotificationState(key) == null) {
            // No previous insert recorded
            return false;
        }

        long re_timestamp = prefs.getNotificationRepopupTime(key);
        long ts_timestamp = prefs.getNotificationFirstInsertTime(key);
        // A stored repopup time wins over the first-insert time, and -1 means none is stored.
        // Example: repopup -1, first insert 1000, delay 500 gives base 1000, so this returns true
        // only once now exceeds 1500.
        long base_timestamp = re_timestamp > -1 ? re_timestamp : ts_timestamp;

        return ((base_timestamp+delay) < clock.getMillis());
    }

    public static class GeneralItemNav  {
        public String sectionId;
        public String itemId;

        public GeneralItemNav (String nSection, String nItem) {
            sectionId = nSection;
            itemId = nItem;
        }
    }

}
