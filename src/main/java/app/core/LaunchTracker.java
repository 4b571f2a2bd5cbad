/*
 * Records an app-launch analytics event with where the launch came from and which page it was
 * meant to open. The referral is stored in promo preferences as well as sent, and the page
 * location is worked out from notification extras on the launch intent.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import analytics.AnalyticsTracker;
import analytics2.Hit;

import com.draratro.dtv.promos.util.notifications.GeneralAppNotification;

import java.util.ArrayList;

public class LaunchTracker {
    public static void trackLaunch(Activity activity) {
        // Clearing first means a launch without any referral leaves no value from an earlier
        // launch in preferences.
        PromoPrefsStore.getInstance(activity.getApplicationContext()).setReferral(null);

        String referral = null;
        String pageLocation = null;

        Intent launchIntent = activity.getIntent();

        if (launchIntent != null) {
            //Read referral
            referral = launchIntent.getStringExtra("ref");

            // The ref extra wins; the platform referrer is used only when that extra is absent.
            if (null == referral && null != activity.getReferrer()) {
                referral = activity.getReferrer().toString();
            }

            if (null != referral) {
                PromoPrefsStore.getInstance(activity.getApplicationContext()).setReferral(referral);
            }

            //Read location
            String notificationAction = launchIntent.getStringExtra("notification_action");
            if (notificationAction == null) {
                notificationAction = launchIntent.getStringExtra("general_notification");
            }

            if (notificationAction != null && notificationAction.equals("promo_screen")) {
                ArrayList<String> promoList = launchIntent.getStringArrayListExtra("notification_promos_list");

                // Exactly one promo opens its own page, so a list ["abc"] gives BonusOffer/abc; a
                // null, empty or longer list goes to the promo index.
                if (promoList != null && promoList.size() == 1) {
                    String promoId = promoList.get(0);

                    if (promoId.equals("register_promo_id")) {
                        // Registration pages
                        pageLocation = "registration";
                    } else {
                        // Individual promo pages
                        pageLocation = "BonusOffer/" + promoId;
                    }

                } else {
                    // Promo index page
                    pageLocation = "BonusOffer";
                }
            } else if (notificationAction != null && notificationAction.equals("promo_screen_sony_tab")) {
                String promoId = launchIntent.getStringExtra("notification_promo_id");

                pageLocation = "BonusOffer/" + promoId;
            } else {
                // Any other action, or none, falls back to a general notification's section and
                // item, giving sectionId/itemId when one is found.
                GeneralAppNotification.GeneralItemNav item = GeneralAppNotification.getGenenralItemNavIntent(activity);

                if (item != null) {
                    pageLocation = item.sectionId + "/" + item.itemId;
                }
            }
        }

        AnalyticsTracker tracker = new AnalyticsTracker(activity.getApplicationContext());
        Hit hit = new Hit()
                .setType("event")
                .setCategory("app")
                .setAction("launch");

        // Both parameters are optional, so a launch with a null intent still sends a bare launch
        // event.
        if (null != referral) {
            hit.set("ref", referral);
        }

        if (null != pageLocation) {
            hit.set("pl", pageLocation);
        }

        tracker.getTracker().send(hit);
    }
}
