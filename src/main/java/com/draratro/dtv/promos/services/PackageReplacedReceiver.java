/*
 * Runs once after an app update to backfill SessionProvider event records from values kept in
 * PromoPrefsStore. On ACTION_MY_PACKAGE_REPLACED, while the stored DB version is below
 * UPGRADE_VERSION, it records app lifecycle times, offer events for redeemed promotions, and
 * notification events by state. It then stores UPGRADE_VERSION so later updates skip the work.
 * Records use segment, item id and action name, the same keys NotificationTargetConfig looks dates
 * up with.
 */
package com.draratro.dtv.promos.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;

import org.joda.time.DateTime;

import java.util.Date;
import java.util.List;
import java.util.Set;

import logging.Logger;

import session.SessionProvider;

public class PackageReplacedReceiver extends BroadcastReceiver {
    public static final String TAG = PackageReplacedReceiver.class.getSimpleName();
    /**
     * Raising this value makes the backfill run once more on devices whose stored version is
     * lower.
     */
    public static final int UPGRADE_VERSION = 1;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.log(TAG, "onReceive");

        PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);

        int braviaDBVersion = prefs.getBraviaDbVersion();
        // Both the action check and the version gate must pass; the version is written only at the
        // end, so if the work stops midway the next replacement redoes it.
        if (context != null && intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) && braviaDBVersion < UPGRADE_VERSION) {
            SessionProvider sessionProvider = SessionProvider.get(context);

            DateTime appRegistrationDate = null;
            // Falls back to the current time when no first boot date is stored, so the app events
            // always get a time.
            if (prefs.getFirstBootDate() != null) {
                appRegistrationDate = prefs.getFirstBootDate();
            } else {
                appRegistrationDate = DateTime.now();
            }

            long appRegTime = appRegistrationDate.getMillis();
            // app_init, first_isw_launch and first_app_launch all receive the registration time
            // under item id "app", which matches the id isTarged forces onto its app section.
            sessionProvider.record(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.app_init.toString(), appRegTime);
            sessionProvider.record(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.first_isw_launch.toString(), appRegTime);
            sessionProvider.record(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.first_app_launch.toString(), appRegTime);
            // last_app_launch uses the current time rather than the registration time.
            sessionProvider.record(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.last_app_launch.toString(), DateTime.now().getMillis());

            Date sDeviceRegistrationDate = prefs.getDeviceRegDate();
            // registered is recorded only when a device registration date exists; without it, an
            // app condition on registered with a positive day count cannot pass, while a negative
            // one can.
            if (sDeviceRegistrationDate != null) {
                long dvcReg = new DateTime(sDeviceRegistrationDate).getMillis();
                sessionProvider.record(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.registered.toString(), dvcReg);
            }

            List<String> redeemedPromos = prefs.getRedeemedPromotions();
            if (redeemedPromos != null) {
                for (String redeemedPromo : redeemedPromos) {
                    // All four offer actions receive the redemption time, keyed by the promotion
                    // id as item id.
                    long redemptionTime = new DateTime(prefs.getPromotionRedeemedDate(redeemedPromo)).getMillis();
                    sessionProvider.record(NotificationTargetConfig.TargetSegments.offers.toString(), redeemedPromo, NotificationTargetConfig.TargetActions.sent.toString(), redemptionTime);
                    sessionProvider.record(NotificationTargetConfig.TargetSegments.offers.toString(), redeemedPromo, NotificationTargetConfig.TargetActions.received.toString(), redemptionTime);
                    sessionProvider.record(NotificationTargetConfig.TargetSegments.offers.toString(), redeemedPromo, NotificationTargetConfig.TargetActions.hovered.toString(), redemptionTime);
                    sessionProvider.record(NotificationTargetConfig.TargetSegments.offers.toString(), redeemedPromo, NotificationTargetConfig.TargetActions.viewed.toString(), redemptionTime);
                }
            }

            Set<String> mpRawNotifications = prefs.getNotificationKeys();
            for (String mpRawNotification : mpRawNotifications) {
                long insertedDate = -1;
                insertedDate = prefs.getNotificationFirstInsertTime(mpRawNotification);
                NotificationUtil.NotificationState notificationState = prefs.getNotificationState(mpRawNotification);

                // A -1 from the store is treated as missing and replaced by the current time.
                if (insertedDate == -1) {
                    insertedDate = DateTime.now().getMillis();
                }

                if (notificationState != null) {
                    // INSERTED and EXPIRING record only displayed; the _DONE states also record
                    // clicked, both at the insert time. A null or any other state records nothing.
                    switch (notificationState) {
                        case INSERTED:
                        case EXPIRING:
                            sessionProvider.record(NotificationTargetConfig.TargetSegments.notification.toString(), mpRawNotification, NotificationTargetConfig.TargetActions.displayed.toString(), insertedDate);
                            break;
                        case EXPIRING_DONE:
                        case INSERTED_DONE:
                            sessionProvider.record(NotificationTargetConfig.TargetSegments.notification.toString(), mpRawNotification, NotificationTargetConfig.TargetActions.displayed.toString(), insertedDate);
                            sessionProvider.record(NotificationTargetConfig.TargetSegments.notification.toString(), mpRawNotification, NotificationTargetConfig.TargetActions.clicked.toString(), insertedDate);
                            break;
                    }
                }
            }

            // Written last, so later deliveries of this broadcast skip the backfill.
            prefs.setBraviaDbVersion(UPGRADE_VERSION);
        }
    }
}
