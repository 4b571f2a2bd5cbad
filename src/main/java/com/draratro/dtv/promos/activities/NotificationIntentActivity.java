/*
 * Handles intents sent back from the Notification Center and has no UI of its own. It reads the
 * "notification_action" extra and chooses between a grouped promo delete, a click on a general
 * notification, and a delete of a general notification. It calls finish at the end of onCreate on
 * every path. State comes from the PromoPrefsStore singleton. Changes are reported both through
 * NotificationUtil.trackEvent and through backend logging via SessionProvider.
 */
package com.draratro.dtv.promos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;
import com.draratro.dtv.promos.util.notifications.SonyTabUtil;

import org.joda.time.DateTime;

import java.util.ArrayList;

import tracking.NotificationLogger;

import logging.Logger;

import session.SessionProvider;

public class NotificationIntentActivity extends Activity {

    public static final String TAG = NotificationIntentActivity.class.getSimpleName();

    /**
     * Marks each listed notification inactive and logs the deletion, but only when its stored
     * state is INSERTED or EXPIRING; any other state, including null, is skipped. A one-element
     * list is tracked with the label "single" and longer lists with "grouped". A null list skips
     * all of this, but the status refresh at the end still runs.
     */
    public final void deleteNotifications (ArrayList <String> notificationIds) {
        SessionProvider sessionProvider = SessionProvider.getInstance( getApplicationContext() );
        if (notificationIds != null){
            // An empty list goes to the loop branch and does nothing.
            if (notificationIds.size() == 1) {
                String notificationId = notificationIds.get(0);
                NotificationUtil.NotificationState state = PromoPrefsStore.getInstance (getApplicationContext()).getNotificationState(notificationId);
                // The stored state is read before the item is marked inactive, so only a
                // notification still in one of the two states is counted as deleted.
                if ( state != null && (state == NotificationUtil.NotificationState.INSERTED || state == NotificationUtil.NotificationState.EXPIRING)) {
                    NotificationUtil.markOneNotificationItemNotActive (getApplicationContext(), notificationIds.get(0));

                    NotificationUtil.trackEvent( getApplicationContext(), notificationIds.get(0), "action", "delete", "single", true );
                    // Backend tracking
                    NotificationLogger.logAction( sessionProvider, NotificationTargetConfig.TargetSegments.notification.toString(), notificationIds.get(0), NotificationTargetConfig.TargetActions.deleted.toString());
                }
            } else {
                for (String notificationID: notificationIds) {
                    NotificationUtil.NotificationState state = PromoPrefsStore.getInstance (getApplicationContext()).getNotificationState(notificationID);
                    if ( state != null && (state == NotificationUtil.NotificationState.INSERTED || state == NotificationUtil.NotificationState.EXPIRING)) {
                        NotificationUtil.markOneNotificationItemNotActive (getApplicationContext(), notificationID);
                        NotificationUtil.trackEvent( getApplicationContext(), notificationID, "action", "delete", "grouped", true );
                        // Backend tracking
                        NotificationLogger.logAction( sessionProvider, NotificationTargetConfig.TargetSegments.notification.toString(), notificationID, NotificationTargetConfig.TargetActions.deleted.toString());
                    }
                }
            }
        }
        // Refresh the status after done with one loop
        NotificationUtil.getNotificationStatus(getApplicationContext(), TAG);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receives intents coming back from Notification Center
        // Processing the all the notification action in one activity
        // 1st, the promo notification group delete - promo_delete
        // 2nd, the general notification - click activity or intent - general_notification
        //   2.1 general notification delete - general_notification_delete

        Intent intent = getIntent();

        // Only handle the request when the Notification Center is installed
        if (PromoPrefsStore.getInstance(getApplicationContext()).isNotificationCenterInstalled() && intent != null) {
            String intentAction = intent.getStringExtra("notification_action");
            Logger.log(TAG, "request = " + intentAction);
            // An unknown or missing action does nothing beyond the finish below.
            if (intentAction != null) {
                if (intentAction.equals("promo_delete")) {
                    // Each element of this list is a notification id checked one by one in
                    // deleteNotifications.
                    ArrayList<String> promoIds = intent.getStringArrayListExtra("notification_promos_list");
                    deleteNotifications(promoIds);
                    /*
                     * promo notification. With group deleting, we get a list of items
                     */
                } else if (intentAction.equals("general_notification")) {
                    /*
                     * this one is the general notification click intent action
                     */
                    String notificationId = intent.getStringExtra("general_notification_id");
                    // This string is passed to PromoPrefsStore.launchUri, so the notification's
                    // target is launched before any bookkeeping.
                    String action = intent.getStringExtra("general_notification_intent");
                    // The hash identifies the entry to clear in the notification channel. A
                    // missing extra falls back to 0.
                    int idHash = intent.getIntExtra("general_notification_idhash", 0);

                    // Unlike the delete paths, a click is not gated on the notification's state:
                    // it is always marked inactive, logged as clicked and cleared.
                    Logger.log(TAG, "intent = " + action);

                    // Let the app itself take the intent string action to do the action real
                    PromoPrefsStore.launchUri(getApplicationContext(), action);

                    // Mark this notification as clicked
                    NotificationUtil.markOneNotificationItemNotActive(getApplicationContext(), notificationId);

                    // Report to backend server
                    SessionProvider sessionProvider = SessionProvider.getInstance(getApplicationContext());
                    // Records the click on the backend with the current time in epoch
                    // milliseconds.
                    sessionProvider.logNotificationEvent(NotificationTargetConfig.TargetSegments.notification.toString(),
                            notificationId, NotificationTargetConfig.TargetActions.clicked.toString(),
                            DateTime.now().getMillis());

                    // The "single" label matches what a single delete uses, so analytics tell
                    // clicks and deletes apart by their action only.
                    NotificationUtil.trackEvent(getApplicationContext(), notificationId, "action", "click", "single", true);

                    // Clear this notification from the list
                    NotificationUtil.clearNotificationCenterItem(getApplicationContext(), "general_notification_channel", idHash);

                    //Update the Sony Tab on click
                    new SonyTabUtil().updateSonyTab( getApplicationContext() );
                } else if (intentAction.equals("general_notification_delete")) {
                    /*
                     * Get the delete intent action string as the notification id
                     */
                    String notificationId = intent.getStringExtra("general_notification_id");

                    // But check for last stage first
                    NotificationUtil.NotificationState state = PromoPrefsStore.getInstance(getApplicationContext()).getNotificationState(notificationId);
                    // Same state gate as deleteNotifications: only INSERTED or EXPIRING
                    // notifications are logged and deactivated, so a notification already marked
                    // inactive is not logged again.
                    if (state != null && (state == NotificationUtil.NotificationState.INSERTED || state == NotificationUtil.NotificationState.EXPIRING)) {
                        // Backend Tracking
                        SessionProvider sessionProvider = SessionProvider.getInstance(getApplicationContext());
                        sessionProvider.logNotificationEvent(NotificationTargetConfig.TargetSegments.notification.toString(),
                                notificationId, NotificationTargetConfig.TargetActions.deleted.toString(),
                                DateTime.now().getMillis());

                        NotificationUtil.trackEvent(getApplicationContext(), notificationId, "action", "delete", "single", true);

                        // Runs after both logging calls, which use the same notification id.
                        NotificationUtil.markOneNotificationItemNotActive(getApplicationContext(), notificationId);
                    }

                }
            }
        }
        // Runs on every branch, including when the Notification Center is not installed or the
        // intent is null.
        finish();
    }
}
